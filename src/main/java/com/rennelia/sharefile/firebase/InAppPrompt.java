package com.rennelia.sharefile.firebase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennelia.sharefile.R;

/**
 * A message pushed to the app (FireBase's "type3" extra), shown in a dialog-like window until the
 * user closes it.
 */
public class InAppPrompt extends AppCompatActivity {

    public static final String KEY_TEXT = "prompt_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_prompt);

        TextView text = findViewById(R.id.txt_prompt);
        text.setText(getIntent().getStringExtra(KEY_TEXT));

        findViewById(R.id.btn_prompt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
