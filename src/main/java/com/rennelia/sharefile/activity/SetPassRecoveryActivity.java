/*
 * Lets the user set a security question and answer for password recovery, with the fields
 * prefilled from any values already saved. Done checks both fields, stores them, sets the
 * recovery-enabled flag to true and closes the screen; up closes it without saving. Both paths
 * hide the keyboard before finishing.
 */
package com.rennelia.sharefile.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.share.activity.BaseActivity;
import com.app.share.util.Prefs;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import engine.app.adshandler.AHandler;

public class SetPassRecoveryActivity extends BaseActivity {

    private EditText etQuestion;
    private EditText etAnswer;
    private AHandler aHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Status bar colouring needs API 21; on older versions the window keeps its default flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        etQuestion = findViewById(R.id.etv_pin);
        etAnswer = findViewById(R.id.etv_pin_ans);
        TextView tvMsg = findViewById(R.id.tv_msg);
        TextView tvMsgAns = findViewById(R.id.tv_msg_ans);
        // Missing preferences default to empty strings, which leave the fields blank.
        String question = Prefs.getStringPref(this, "PREF_SECURITY_QUESTION", "");
        String answer = Prefs.getStringPref(this, "PREF_SECURITY_ANSWER", "");
        if (!TextUtils.isEmpty(question)) {
            etQuestion.setText(question);
            // Puts the cursor after the saved question so typing continues at its end.
            etQuestion.setSelection(question.length());
        }
        if (!TextUtils.isEmpty(answer))
            etAnswer.setText(answer);

        doEngineWork();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager inputManager = (InputMethodManager) SetPassRecoveryActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the answer field's window token, which belongs to
                // the same window as the question field.
                inputManager.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
                // Finishing here leaves the saved values as they were; nothing typed is stored.
                finish();
                return true;
            case R.id.menu_next:
                onNext();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the question, then the answer, and stops at the first failure with an error and focus
     * on that field. Both are trimmed first, so "  ab  " counts as 2 characters and fails the
     * 4-character minimum.
     */
    private void onNext() {
        String question = etQuestion.getText().toString().trim();
        if (TextUtils.isEmpty(question)) {
            etQuestion.setError(getResources().getString(R.string.enter_password_question));
            etQuestion.requestFocus();
            return;
        }
        if (question.length() < 4) {
            etQuestion.setError(getResources().getString(R.string.question_minimum_characters));
            etQuestion.requestFocus();
            return;
        }

        String answer = etAnswer.getText().toString().trim();
        if (TextUtils.isEmpty(answer)) {
            etAnswer.setError(getResources().getString(R.string.enter_password_answer));
            etAnswer.requestFocus();
            return;
        }
        if (answer.length() < 4) {
            etAnswer.setError(getResources().getString(R.string.answer_minimum_characters));
            etAnswer.requestFocus();
            return;
        }

        // Question and answer are saved before the enable flag, overwriting any earlier pair.
        Prefs.setStringPref(SetPassRecoveryActivity.this, "PREF_SECURITY_QUESTION", question);
        Prefs.setStringPref(SetPassRecoveryActivity.this, "PREF_SECURITY_ANSWER", answer);
        Prefs.setBooleanPref(SetPassRecoveryActivity.this, "PREF_PASSWORD_RECOVERY_ENABLE", true);
        InputMethodManager inputManager = (InputMethodManager) SetPassRecoveryActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        // Relabels the shared menu's next item as done for this screen.
        menu.findItem(R.id.menu_next).setTitle(getResources().getString(R.string.done));
        return true;
    }

    private void doEngineWork() {
        // Adds the banner only when ads are on, a network is connected and the layout has an
        // adsbanner container.
        if (!Constants.IS_ADS_FILE)
            return;
        aHandler = AHandler.getInstance();
        LinearLayout bannerAd = findViewById(R.id.adsbanner);
        if (FileUtils.isNetworkConnected(this) && bannerAd != null) {
            bannerAd.setVisibility(View.VISIBLE);
            bannerAd.addView(aHandler.getAdaptiveBanner(SetPassRecoveryActivity.this));
        }
    }

    private void showFullAd() {
        if (!Constants.IS_ADS_FILE)
            return;
        if (FileUtils.isNetworkConnected(this) && aHandler != null)
            aHandler.showFullAds(SetPassRecoveryActivity.this, false);
    }
}
