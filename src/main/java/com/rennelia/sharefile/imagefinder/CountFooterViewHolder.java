/*
 * Holds the text view of a footer row in the duplicate image grid and sets its text in render.
 */
package com.rennelia.sharefile.imagefinder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennelia.sharefile.R;

public class CountFooterViewHolder extends RecyclerView.ViewHolder {

    TextView textView;

    public CountFooterViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text);
    }

    public void render(String header) {
        textView.setText(header);
    }

}
