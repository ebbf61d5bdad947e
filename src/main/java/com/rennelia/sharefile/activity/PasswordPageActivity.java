/*
 * Locks a screen behind a saved numeric PIN that the user types on an on-screen keypad. Each
 * keypad press rewrites the entry field, which fires onTextChanged to compare the entry with the
 * saved PIN. A match, or having no saved PIN at all, clears MainActivity.isMainMenuPassword and
 * closes this screen, first opening MainActivity when launched from the splash. A recovery
 * fragment can replace the keypad container, and Back from the keypad sends the user to the
 * launcher. When the ads flag is on, a banner is added at startup.
 */
package com.rennelia.sharefile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.share.util.Prefs;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fragments.PassRecoveryFragment;

import engine.app.adshandler.AHandler;

public class PasswordPageActivity extends AppCompatActivity implements TextWatcher {

    private FrameLayout frameLayout;
    public EditText etPin;
    /**
     * The saved PIN read in onCreate; an empty value means no lock has been set.
     */
    private String password;

    private AHandler aHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_password_page);

        etPin = findViewById(R.id.etv_pin);
        frameLayout = findViewById(R.id.container);
        etPin.addTextChangedListener(this);
        password = Prefs.getStringPref(this, "PREF_SAVE_PASSWORD", "");
        if (Prefs.getBooleanPref(this, "PREF_PASSWORD_RECOVERY_ENABLE", false)) {
            findViewById(R.id.ibtn_forget_password).setVisibility(View.VISIBLE);
        }
        // With no saved PIN, the screen unlocks at once the same way a correct entry does.
        // onCreate still goes on into the ad setup below, because there is no return.
        if (TextUtils.isEmpty(password)) {
            MainActivity.isMainMenuPassword = false;
            if (getIntent().getBooleanExtra("from_splash", false)) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }

        startAds();
        doEngineWork();
    }

    public void onClickPasswordRecovery(View view) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The recovery fragment replaces the keypad container. The back-stack entry is what lets
        // onBackPressed pop it instead of leaving for the launcher.
        ft.replace(R.id.container, new PassRecoveryFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Appends the pressed view's text, so the view must be a Button whose label is the digit.
     * Entry is capped at 6 characters: "12345" plus "6" gives "123456", and a seventh press is
     * ignored.
     */
    public void onClickKeyPadButton(View view) {
        if (etPin.length() < 6) {
            StringBuffer buffer = new StringBuffer()
                    .append(etPin.getText().toString())
                    .append(((Button) view).getText().toString());
            etPin.setText(buffer.toString());
        }
    }

    /**
     * Deletes the last character and clears any wrong-PIN error; Cross below empties the whole
     * entry.
     */
    public void onClickKeyPadButtonBack(View view) {
        if (etPin.length() > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(etPin.getText().toString());
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
                etPin.setText(buffer);
            }
        }
        etPin.setError(null);
    }

    public void onClickKeyPadButtonCross(View view) {
        etPin.setText("");
        etPin.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No check below 4 characters. With saved "1234", typing "1234" unlocks. With saved
        // "123456", a wrong "1234" shows no error, but a wrong sixth digit shows wrong_pin.
        String pin = etPin.getText().toString();
        if (pin.length() >= 4) {
            if (pin.equals(password)) {
                MainActivity.isMainMenuPassword = false;
                if (getIntent().getBooleanExtra("from_splash", false)) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
            } else if (pin.length() >= password.length()) {
                etPin.setError(getResources().getString(R.string.wrong_pin));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * super pops the recovery fragment if one is shown, back to the keypad. Otherwise it finishes
     * this screen and the home screen is launched, so Back never lands on the protected screen.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        super.onBackPressed();
        // Go to Home screen
        Intent start = new Intent(Intent.ACTION_MAIN);
        start.addCategory(Intent.CATEGORY_HOME);
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(start);
    }

    private void startAds() {
        boolean isPurchased = Constants.IS_ADS_FILE;
    }

    private void doEngineWork() {
        if (Constants.IS_ADS_FILE) {
            // aHandler is assigned only here, under the ads flag; showFullAd depends on it being
            // set.
            aHandler = AHandler.getInstance();

            LinearLayout adsLayout = findViewById(R.id.adsbanner);
            boolean isAvailableInternet = FileUtils.isNetworkConnected(this);
            if (isAvailableInternet && adsLayout != null) {
                adsLayout.setVisibility(View.VISIBLE);
                // The banner is added only when online and the layout has an adsbanner view;
                // otherwise that area stays as the layout defines it.
                adsLayout.addView(aHandler.getAdaptiveBanner(this));
            }
        }
    }

    /**
     * Requests an interstitial only when the ads flag is on, the device is online and doEngineWork
     * has already set aHandler.
     */
    private void showFullAd() {
        if (Constants.IS_ADS_FILE) {
            boolean isAvailableInternet = FileUtils.isNetworkConnected(this);
            if (isAvailableInternet) {
                if (aHandler != null) {
                    aHandler.showFullAds(this, false);
                }
            }
        }
    }
}
