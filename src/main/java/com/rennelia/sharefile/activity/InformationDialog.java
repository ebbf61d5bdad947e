package com.rennelia.sharefile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.rennelia.sharefile.R;

/**
 * Explains the dashboard's storage tiles: what the text and the bar show, when a tile is marked
 * full, and what tapping each tile opens.
 */
public class InformationDialog extends Dialog {

    public InformationDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_dialog);
        findViewById(R.id.btn_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
