package com.rennelia.sharefile.notification;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.rennelia.sharefile.R;

import java.util.Locale;

/**
 * Quiet hours: while the switch is on, the background check posts no alert between the start
 * and the end time. Both times are kept in NotificationPreference as "H:M" on the 24-hour clock,
 * the form NotificationAlarmReceiver.getDNDDiffTime reads; every change is saved at once.
 */
public class DNDActivity extends AppCompatActivity implements View.OnClickListener {

    private NotificationPreference preferences;
    private SwitchCompat dndSwitch;
    private TextView startTimeTV, endTimeTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dnd);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.updates_dnd_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = new NotificationPreference(this);
        dndSwitch = findViewById(R.id.dnd_switch);
        startTimeTV = findViewById(R.id.txt_start_time);
        endTimeTV = findViewById(R.id.txt_end_time);

        dndSwitch.setChecked(preferences.getDNDService());
        startTimeTV.setText(preferences.getStartTime());
        endTimeTV.setText(preferences.getEndTime());

        dndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setDNDService(isChecked);
            }
        });
        findViewById(R.id.start_time_layout).setOnClickListener(this);
        findViewById(R.id.end_time_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_time_layout) {
            pickTime(preferences.getStartTime(), true);
        } else if (v.getId() == R.id.end_time_layout) {
            pickTime(preferences.getEndTime(), false);
        }
    }

    /**
     * Opens a 24-hour time picker on the stored time and saves the chosen one as the start or the
     * end of the window.
     */
    private void pickTime(String time, final boolean isStart) {
        String[] parts = time.split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String value = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                if (isStart) {
                    preferences.setStartTime(value);
                    startTimeTV.setText(value);
                } else {
                    preferences.setEndTime(value);
                    endTimeTV.setText(value);
                }
            }
        }, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), true).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
