/*
 * Collects a new PIN from an on-screen keypad in two rounds, entry then confirmation, and stores
 * it once both match. The keypad handlers edit etPin directly, and the Next menu item runs onNext,
 * which keeps the first entry in pin_1 and switches the prompt and item title for the confirm
 * round. After saving, the user is sent to SetPassRecoveryActivity, straight away if no recovery
 * question and answer are stored, otherwise through a dialog. The cross key resets to the first
 * round and uses menuNext, which onCreateOptionsMenu sets.
 */
package com.rennelia.sharefile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.share.activity.BaseActivity;
import com.app.share.interfaces.DialogActionListner;
import com.app.share.util.Prefs;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import engine.app.adshandler.AHandler;

public class ChangePasswordActivity extends BaseActivity {
    private EditText etPin;
    private TextView tv_msg;
    /**
     * Null during the first round; holds the first entry while the user confirms it.
     */
    private String pin_1 = null;
    private MenuItem menuNext;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        etPin = findViewById(R.id.etv_pin);

        tv_msg = findViewById(R.id.tv_msg);
        doEngineWork();
    }

    public void onClickKeyPadButton(View v) {
        // Caps the PIN at six digits: at six, further presses are ignored but any error is still
        // cleared.
        if (etPin.length() < 6) {
            StringBuffer pin = new StringBuffer(etPin.getText().toString());
            Button b = (Button) v;
            pin.append(b.getText().toString());
            etPin.setText(pin.toString());
        }
        etPin.setError(null);
    }

    public void onClickKeyPadButtonBack(View v) {
        // Drops the last digit; on an empty field only the error is cleared.
        if (etPin.length() > 0) {
            StringBuffer pin = new StringBuffer();
            pin.append(etPin.getText().toString());
            if (pin.length() > 0) {
                pin.deleteCharAt(pin.length() - 1);
                etPin.setText(pin);
            }
        }
        etPin.setError(null);
    }

    /**
     * Returns to the first round: clears the field and pin_1 and restores the entry prompt and the
     * Next title.
     */
    public void onClickKeyPadButtonCross(View v) {
        etPin.setText("");
        tv_msg.setText(getResources().getString(R.string.enter_password));
        pin_1 = null;
        menuNext.setTitle(getResources().getString(R.string.next));
        etPin.setError(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            // Next is handled here but not consumed, so the item still goes on to super.
            case R.id.menu_next:
                onNext(item);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void onNext(MenuItem item) {
        String pin = etPin.getText().toString();
        if (TextUtils.isEmpty(pin)) {
            etPin.setError(getResources().getString(R.string.please_enter_pin));
            return;
        }

        // Accepted lengths are 4 to 6, the upper bound coming from the keypad: "12" is rejected
        // here, "1234" passes.
        if (pin.length() < 4) {
            etPin.setError(getResources().getString(R.string.password_minimum_characters));
            return;
        }
        // First round: "1234" is stored, the field cleared and the item renamed Done; the confirm
        // round then compares the new entry against it.
        if (pin_1 == null) {
            pin_1 = pin;
            tv_msg.setText(getResources().getString(R.string.confirm_password));
            item.setTitle(getResources().getString(R.string.done));
            etPin.setText("");
        } else {
            if (pin_1.equals(pin)) {
                // The PIN is saved before any recovery check, so cancelling the dialog below still
                // keeps the new PIN together with the stored question.
                Prefs.setStringPref(ChangePasswordActivity.this,
                        "PREF_SAVE_PASSWORD", pin);
                final String question = Prefs.getStringPref(this, "PREF_SECURITY_QUESTION", "");
                final String answer = Prefs.getStringPref(this, "PREF_SECURITY_ANSWER", "");
                // A missing question or answer sends the user straight to recovery setup with no
                // prompt.
                if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
                    Intent intent = new Intent(this, SetPassRecoveryActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    showAlertErrorString(R.string.change_recovery_quest, R.string.next, android.R.string.cancel, new DialogActionListner() {
                        @Override
                        public void onPositiveButton() {

                            Intent intent = new Intent(ChangePasswordActivity.this, SetPassRecoveryActivity.class);
                            startActivity(intent);
                            ChangePasswordActivity.this.finish();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                }
            } else {
                // On a mismatch pin_1 stays, so the user retries the confirmation rather than
                // starting over.
                etPin.setError(getResources().getString(R.string.password_not_matched));
                return;
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        // Kept so the cross key can set its title back to Next.
        menuNext = menu.findItem(R.id.menu_next);

        return true;
    }


    private AHandler aHandler;

    /**
     * Sets aHandler whenever ads are on; the banner is added only with a network and an adsbanner
     * container in the layout.
     */
    private void doEngineWork() {
        if (Constants.IS_ADS_FILE) {
            aHandler = AHandler.getInstance();
            LinearLayout amainLayoutSmall = findViewById(R.id.adsbanner);
            if (FileUtils.isNetworkConnected(ChangePasswordActivity.this)) {
                if (amainLayoutSmall != null) {
                    amainLayoutSmall.setVisibility(View.VISIBLE);
                    LinearLayout addslayout = aHandler.getAdaptiveBanner(ChangePasswordActivity.this);
                    amainLayoutSmall.addView(addslayout);
                }
            }
        }
    }

    /**
     * Gated on the ad flag, a network, and aHandler having been set by doEngineWork.
     */
    private void showFullAd() {
        if (Constants.IS_ADS_FILE) {
            if (FileUtils.isNetworkConnected(ChangePasswordActivity.this)) {
                if (aHandler != null) {
                    aHandler.showFullAds(ChangePasswordActivity.this, false);
                }
            }
        }
    }
}
