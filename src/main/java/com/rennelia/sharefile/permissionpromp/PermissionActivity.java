package com.rennelia.sharefile.permissionpromp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennelia.sharefile.R;

/**
 * Small prompt that tells the user which permission to allow, with the title passed by
 * PermissionUtils.showPermission. The button closes it.
 */
public class PermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        TextView title = findViewById(R.id.txt_permission_title);
        title.setText(getIntent().getStringExtra(PermissionUtils.TAG_PERMISSION_TITLE));
        findViewById(R.id.btn_permission_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
