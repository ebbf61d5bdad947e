/*
 * Holds a header row of the duplicate image grid: the title text plus two icons whose click
 * handlers CountSectionAdapter attaches, one that hides the group and one that deletes its
 * selected images.
 */
package com.rennelia.sharefile.imagefinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;

public class CountHeaderViewHolder extends RecyclerView.ViewHolder {

    TextView textView;
    ImageView close_current_section;
    ImageView delete_current_section;

    public CountHeaderViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text);
        close_current_section = itemView.findViewById(R.id.close_current_section);
        delete_current_section = itemView.findViewById(R.id.del_current_section);
    }

    public void render(String title) {
        textView.setText(title);
    }
}
