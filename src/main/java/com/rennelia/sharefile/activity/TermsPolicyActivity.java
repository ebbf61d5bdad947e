/*
 * Shows the terms-and-policy message with two tappable links that open web pages. If the terms
 * were already accepted, the accept button is hidden and MainActivity opens after a 3 second
 * delay, passing on the "key" extra. Otherwise, pressing the start button saves the acceptance and
 * opens FireBase.
 */
package com.rennelia.sharefile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.share.activity.BaseActivity;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.firebase.FireBase;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;

public class TermsPolicyActivity extends BaseActivity {

    /**
     * Both URLs are opened in an external viewer through ACTION_VIEW intents from the clickable
     * spans.
     */
    public static final String URL_POLICY = "http://publisher.example/privacy-policy.php";
    public static final String URL_TERMS_CONDTNS = "http://publisher.example/terms-conditions.php";

    RelativeLayout buttonlayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_policy);
        buttonlayout = findViewById(R.id.buttonlayout);

        // The rest of onCreate still runs during the 3 second wait, so the message and status bar
        // are set up either way.
        if (AppPreference.getInstance(TermsPolicyActivity.this).getKeyTermsAccepted()) {
            buttonlayout.setVisibility(View.GONE);
            callMain();
        }
        // Setting the status bar colour needs API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        TextView textView = findViewById(R.id.txt_post_message);
        if (textView != null) {
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(addClickablePart(getString(R.string.terms_policy_message_filled)), TextView.BufferType.SPANNABLE);
        }

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreference.getInstance(TermsPolicyActivity.this).setKeyTermsAccepted(
                        true);
                startActivity(new Intent(TermsPolicyActivity.this, FireBase.class));
                finish();
            }
        });
    }

    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        // These fixed offsets mark the first link as characters 33 up to 47 (end exclusive), which
        // is 14 characters of the string resource. The offsets must be updated whenever that text
        // changes.
        int idx1 = 33;
        int idx2 = 47;


        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_POLICY));
                startActivity(browserIntent);
            }
        }, idx1, idx2 , 0);

        // The second link runs from offset 52 to the end of the string.
        int idx3 = 52;
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TERMS_CONDTNS));
                startActivity(browserIntent);
            }
        }, idx3, str.length(), 0);
        // White colour is applied over the whole text after the click spans are set.
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ssb.length(), 0);
        return ssb;
    }
    private void callMain()  {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(TermsPolicyActivity.this, MainActivity.class).putExtra("key",getIntent().getStringExtra("key")));
                finish();
            }
        }, 3000);
    }
}
