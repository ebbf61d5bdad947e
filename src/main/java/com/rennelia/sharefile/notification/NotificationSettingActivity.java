/*
 * Shows the notification settings screen with a banner, three alert switches and a Do Not Disturb
 * row. The switch states are read from NotificationPreference once in onCreate and written back on
 * each click. The DND row opens DNDActivity, and showTime redraws its summary in both onCreate and
 * onResume, so changes made there appear on return.
 */
package com.rennelia.sharefile.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.rennelia.sharefile.R;

import engine.app.adshandler.AHandler;

import java.util.Calendar;
import java.util.Locale;

public class NotificationSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private SwitchCompat highJunkSwitch, highCacheSwitch, dupImageSwitch;
    private RelativeLayout dndLayout;
    private NotificationPreference preferences;
    private Locale myLocale;
    private Calendar calendar;
    private int hour, mint;
    private String AM_PM;
    private TextView startTimeTV, endTimeTV;
    private TextView text;

    private LinearLayout adsbannersetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.notification_setting));
        toolbar.setTitleTextColor(getResources().getColor(R.color.deep_white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adsbannersetting = findViewById(R.id.adsbannersetting);
        adsbannersetting.addView(AHandler.getInstance().getAdaptiveBanner(NotificationSettingActivity.this));
        // init must run before showTime and the setChecked calls, because it assigns preferences
        // and the views they use; in any other order these calls throw NullPointerException.
        init();
        System.out.println("SettingActivity savein preferences :" + preferences.loadLocale());
        showTime();
        System.out.println("starttime " + preferences.getenableService());

        // setChecked does not invoke the click listener, so loading the saved states here writes
        // nothing back.
        highJunkSwitch.setChecked(preferences.getHighJunkSwitch());
        highCacheSwitch.setChecked(preferences.getHighCacheSwitch());
        dupImageSwitch.setChecked(preferences.getImageDupSwitch());
    }

    private void init() {
        highJunkSwitch = findViewById(R.id.high_junk_switch);
        highCacheSwitch = findViewById(R.id.high_cache_switch);
        dupImageSwitch = findViewById(R.id.duplicate_image_switch);
        dndLayout = findViewById(R.id.dnd_layout);
        startTimeTV = findViewById(R.id.startTime);
        endTimeTV = findViewById(R.id.endTime);
        text = findViewById(R.id.text);
        preferences = new NotificationPreference(this);
        highJunkSwitch.setOnClickListener(this);
        highCacheSwitch.setOnClickListener(this);
        dupImageSwitch.setOnClickListener(this);
        dndLayout.setOnClickListener(this);
    }

    private void showTime() {
        // endTimeTV shows the stored end time when DND is on and the "off" label when it is off,
        // while the start time and its label are hidden.
        if (preferences.getDNDService()) {
            startTimeTV.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            startTimeTV.setText(preferences.getStartTime());
            endTimeTV.setText(preferences.getEndTime());
        } else if (!preferences.getDNDService()) {
            startTimeTV.setVisibility(View.INVISIBLE);
            text.setVisibility(View.INVISIBLE);
            endTimeTV.setText(getResources().getString(R.string.off));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so showTime runs twice on first launch; this call is
        // what refreshes the row after returning from DNDActivity.
        showTime();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // After finishing, the event is still passed to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.high_junk_switch) {
            // The switch has already toggled when the click listener fires, so isChecked gives the
            // new state to store.
            if (highJunkSwitch.isChecked()) {
                preferences.setHighJunkSwitch(true);
            } else {
                preferences.setHighJunkSwitch(false);
            }
        }
        if (v.getId() == R.id.high_cache_switch) {
            if (highCacheSwitch.isChecked()) {
                preferences.setHighCacheSwitch(true);
            } else {
                preferences.setHighCacheSwitch(false);
            }
        }
        if (v.getId() == R.id.duplicate_image_switch) {
            if (dupImageSwitch.isChecked()) {
                preferences.setImageDupSwitch(true);
            } else {
                preferences.setImageDupSwitch(false);
            }
        } else if (v.getId() == R.id.dnd_layout) {
            startActivity(new Intent(getApplicationContext(), DNDActivity.class));
        }
    }


}
