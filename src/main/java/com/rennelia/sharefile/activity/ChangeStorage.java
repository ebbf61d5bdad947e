/*
 * Lets the user browse for a folder and returns the chosen one to the caller. A
 * FilesBrowseFragment is opened at the "directory" extra, and the set-path button finishes with
 * RESULT_OK and the public path field as the "path" extra.
 */
package com.rennelia.sharefile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.browse.FontApplicator;
import com.rennelia.sharefile.fragments.FilesBrowseFragment;

public class ChangeStorage extends AppCompatActivity {

    /**
     * Public and read only at the button click; nothing in this class assigns it.
     */
    public String path;
    private FontApplicator fontApplicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);

        // The Roboto Light font is applied to the whole window, and the applicator is kept for
        // getFontApplicator.
        fontApplicator = new FontApplicator(getApplicationContext(), "Roboto_Light.ttf").applyFont(this.getWindow().getDecorView());

        FilesBrowseFragment f = new FilesBrowseFragment();
        Bundle args = new Bundle();
        args.putString("directory", getIntent().getStringExtra("directory"));
        f.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
        findViewById(R.id.btn_setpath).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("<<<checking ChangeStorage.onClick "+path);
                Intent i = new Intent();
                // Returns whatever path holds at the click, null if it was never set.
                i.putExtra("path", path);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    public FontApplicator getFontApplicator() {
        return fontApplicator;
    }
}
