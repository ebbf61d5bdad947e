/*
 * Holds one image tile of the duplicate grid, with public views the adapter binds directly. The
 * tile is a square sized to fit three per row.
 */
package com.rennelia.sharefile.imagefinder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;

public class CountItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public CheckBox checkBox;
    public TextView txt_size;

    private View containerView;
    public int size;
    private RelativeLayout rl_item;

    public CountItemViewHolder(View itemView) {
        super(itemView);
        // Integer division, as in CountSectionAdapter; a 1080-pixel-wide screen gives 1080 / 3 -
        // 10 = 350 for both width and height.
        size = PlatformUtils.getScreenWidth(itemView.getContext()) / 3 - 10;
        rl_item = itemView.findViewById(R.id.rl_item);
        rl_item.getLayoutParams().height = size;
        rl_item.getLayoutParams().width = size;
        containerView = itemView;
        txt_size = itemView.findViewById(R.id.txt_size);
        imageView = itemView.findViewById(R.id.image);
        checkBox = itemView.findViewById(R.id.checkBox);
    }
}
