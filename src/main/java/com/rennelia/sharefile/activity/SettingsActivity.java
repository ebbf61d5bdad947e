/*
 * Shows a settings screen that loads stored values from AppPreference, MediaPreferences,
 * NotificationPreference and Prefs into switches, labels and a radio group, and writes each change
 * straight back. Row taps go through onClick. Most rows flip their switch so that onCheckedChanged
 * does the saving, and the rest open a dialog or another screen. Choosing a new storage folder
 * comes back through onActivityResult, which starts a CopyFile task. That task moves .apk files
 * from the old folder to the new one with moveFile, while the shared progress dialog shows each
 * file name. The notification toggle shows the interval radio group, and each radio button stores
 * both its index and an interval in milliseconds.
 */
package com.rennelia.sharefile.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.pnd.mediatracker.MediaPreferences;

import com.app.share.activity.BaseActivity;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.notification.DNDActivity;
import com.rennelia.sharefile.notification.NotificationPreference;

import engine.app.adshandler.AHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The language chooser is kept in a field so that the OK button of the follow-up warning in
     * showLanguageAlert can close both dialogs.
     */
    private AlertDialog pre_dialog;
    private SwitchCompat highJunkSwitch,highCacheSwitch,dupImageSwitch;
    private TextView txt_storage_path, txt_protection_status;
    private AppPreference appPreference;
    private Switch switch_hidden, switch_pass_protect, switch_image_alert,
            switch_video_alert, switch_audio_alert, switch_app_alert;
    /**
     * Indexed directly by the stored app language, so that stored index must lie within the
     * array's bounds.
     */
    private String[] languages_arr;
    private MediaPreferences mediaPreferences;
    /**
     * Set just before a CopyFile task starts. The task's onProgressUpdate and onPostExecute use
     * whatever dialog this field holds at that moment.
     */
    private ProgressDialog progress;

    private SwitchCompat toggleButton;
    private RadioButton radioButton1,radioButton2,radioButton3,radioButton4,radioButton;
    private RadioGroup radioGroup;
    private NotificationPreference preferences;
    /**
     * Interval index read from NotificationPreference in updateNotificationInit or when the toggle
     * is turned on. onStop reselects the matching radio button from it.
     */
    private int valRadio;
    /**
     * Set only in doEngineWork and only when Constants.IS_ADS_FILE is true. Otherwise it stays
     * null, which showFullAd checks for.
     */
    private AHandler aHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. languages_arr, appPreference and mediaPreferences must exist
        // before initViews reads them. storageNotificationInit creates preferences, which
        // updateNotificationInit then uses. doEngineWork sets aHandler, which showFullAd needs.
        super.onCreate(savedInstanceState);
        languages_arr = getResources().getStringArray(R.array.languages_arr);
        appPreference = AppPreference.getInstance(this);
        mediaPreferences = new MediaPreferences(this);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        initViews();
        storageNotificationInit();
        updateNotificationInit();
        doEngineWork();
        // Goes through the AHandler singleton directly, so unlike showFullAd it is not gated by
        // IS_ADS_FILE or by network state.
        AHandler.getInstance().showFullAds(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume because ChangePasswordActivity, started from processProtection,
        // may have saved a password in the meantime. A missing or empty stored password counts as
        // not protected.
        boolean isPassProtected = false;
        String passPassword = Prefs.getStringPref(this, "PREF_SAVE_PASSWORD", "");
        if (!TextUtils.isEmpty(passPassword)) {
            isPassProtected = true;
        }
        txt_protection_status.setText(isPassProtected
                ? getString(R.string.pass_protected) : getString(R.string.pass_not_protected));
        // The listener is already attached, so if the state changes this calls onCheckedChanged
        // and then processProtection. With a stored password, that sets PREF_SHOW_PASSWORD to
        // true.
        switch_pass_protect.setChecked(isPassProtected);
    }

    private void initViews() {
        txt_protection_status = findViewById(R.id.txt_protection_status);

        txt_storage_path = findViewById(R.id.txt_storage_path);
        // Shows the stored storage path as it is, the same string that onActivityResult saves.
        txt_storage_path.setText(appPreference.getAppStorage());

        TextView txt_app_language = findViewById(R.id.txt_app_language);
        if (txt_app_language != null) {
            // The stored index picks the label straight from languages_arr, with no range check.
            txt_app_language.setText(languages_arr[appPreference.getAppLanguage()]);
        }

        TextView txt_app_version = findViewById(R.id.txt_app_version);
        // Looks up this app's own package for its version name. A lookup failure is only logged,
        // and the label keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (txt_app_version != null)
                txt_app_version.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        RelativeLayout rl_location = findViewById(R.id.rl_location);
        RelativeLayout rl_image_alert = findViewById(R.id.rl_image_alert);
        RelativeLayout rl_video_alert = findViewById(R.id.rl_video_alert);
        RelativeLayout rl_audio_alert = findViewById(R.id.rl_audio_alert);
        RelativeLayout rl_app_alert = findViewById(R.id.rl_app_alert);
        RelativeLayout rl_language = findViewById(R.id.rl_language);
        RelativeLayout rl_show_hidden = findViewById(R.id.rl_show_hidden);
        RelativeLayout rl_pass_protect = findViewById(R.id.rl_pass_protect);
        RelativeLayout rl_about_us = findViewById(R.id.rl_about_us);
        RelativeLayout rl_notification_setting = findViewById(R.id.rl_notification_setting);

        switch_hidden = findViewById(R.id.switch_hidden);
        // Each switch gets its stored value before its listener is attached, so loading the screen
        // does not write the values back.
        switch_hidden.setChecked(appPreference.getFilesHiddenStatus());
        switch_hidden.setOnCheckedChangeListener(this);

        switch_image_alert = findViewById(R.id.switch_image_alert);
        switch_image_alert.setChecked(mediaPreferences.getSettingImage());
        switch_image_alert.setOnCheckedChangeListener(this);

        switch_video_alert = findViewById(R.id.switch_video_alert);
        switch_video_alert.setChecked(mediaPreferences.getSettingVideo());
        switch_video_alert.setOnCheckedChangeListener(this);

        switch_audio_alert = findViewById(R.id.switch_audio_alert);
        switch_audio_alert.setChecked(mediaPreferences.getSettingAudio());
        switch_audio_alert.setOnCheckedChangeListener(this);

        switch_app_alert = findViewById(R.id.switch_app_alert);
        switch_app_alert.setChecked(mediaPreferences.getSettingAPK());
        switch_app_alert.setOnCheckedChangeListener(this);

        // This switch gets no initial state here. onResume sets it right after onCreate, by which
        // time the listener below is already in place.
        switch_pass_protect = findViewById(R.id.switch_pass_protect);
        if (switch_pass_protect != null) {
            switch_pass_protect.setOnCheckedChangeListener(this);
        }

        // Each row is null-checked, so a row that findViewById does not find simply gets no click
        // handler.
        if (rl_location != null)
            rl_location.setOnClickListener(this);
        if (rl_image_alert != null)
            rl_image_alert.setOnClickListener(this);
        if (rl_video_alert != null)
            rl_video_alert.setOnClickListener(this);
        if (rl_audio_alert != null)
            rl_audio_alert.setOnClickListener(this);
        if (rl_app_alert != null)
            rl_app_alert.setOnClickListener(this);
        if (rl_language != null)
            rl_language.setOnClickListener(this);
        if (rl_show_hidden != null)
            rl_show_hidden.setOnClickListener(this);
        if (rl_pass_protect != null)
            rl_pass_protect.setOnClickListener(this);
        if (rl_about_us != null)
            rl_about_us.setOnClickListener(this);
        if (rl_notification_setting != null)
            rl_notification_setting.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break here, but the switch ends anyway. The up arrow closes the screen
            // and the item is still passed to super.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showLanguagePrompt() {
        pre_dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.language))
                .setSingleChoiceItems(languages_arr, appPreference.getAppLanguage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showLanguageAlert(i);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .create();
        pre_dialog.show();
    }

    private void showLanguageAlert(final int pos) {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.app_restart_alert))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The language is saved before the restart so that the restarted app reads
                        // the new index. Cancel on this alert closes only the alert, leaving the
                        // language list open.
                        appPreference.setAppLanguage(pos);
                        pre_dialog.dismiss();
                        dialogInterface.dismiss();
                        Utils.restartPackage(SettingsActivity.this);

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onClick(View view) {
        // The full-screen ad attempt runs before every row action, whichever row was tapped.
        showFullAd();
        switch (view.getId()) {
            case R.id.rl_location:
                Intent intent = new Intent(this, ChangeStorage.class);
                // ChangeStorage starts at the external storage root. Request code 101 is sent, but
                // onActivityResult does not check it.
                intent.putExtra("directory", Environment.getExternalStorageDirectory().getAbsolutePath());
                startActivityForResult(intent, 101);
                break;
            case R.id.rl_image_alert:
                // Flipping the switch, rather than saving here, leaves onCheckedChanged as the one
                // place that stores these settings.
                switch_image_alert.setChecked(!switch_image_alert.isChecked());
                break;
            case R.id.rl_video_alert:
                switch_video_alert.setChecked(!switch_video_alert.isChecked());
                break;
            case R.id.rl_audio_alert:
                switch_audio_alert.setChecked(!switch_audio_alert.isChecked());
                break;
            case R.id.rl_app_alert:
                switch_app_alert.setChecked(!switch_app_alert.isChecked());
                break;
            case R.id.rl_language:
                showLanguagePrompt();
                break;
            case R.id.rl_show_hidden:
                switch_hidden.setChecked(!switch_hidden.isChecked());
                break;
            case R.id.rl_pass_protect:
                // Flipping this switch leads, through onCheckedChanged, to processProtection,
                // which may undo the flip.
                switch_pass_protect.setChecked(!switch_pass_protect.isChecked());
                break;
            case R.id.rl_about_us:
                // These two rows try a full-screen ad again directly through the singleton, on top
                // of the showFullAd call at the top of this method.
                AHandler.getInstance().showFullAds(this, false);
                AHandler.getInstance().showAboutUs(this);
                break;
            case R.id.rl_notification_setting:
                AHandler.getInstance().showFullAds(this, false);
                startActivity(new Intent(this, DNDActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any RESULT_OK with a non-empty "path" extra is taken as the new storage location,
        // whatever the request code. The copy only starts if the old storage still exists and is
        // another folder. The preference, BackupActivity.APK_PATH and the label are updated at
        // once, before the background move finishes.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            String path = intent.getStringExtra("path");
            if (path != null && path.length() > 0) {
                try {
                    // The dialog cannot be cancelled, so it stays up until CopyFile's
                    // onPostExecute dismisses it, or until the else branch or the catch below
                    // does.
                    progress = new ProgressDialog(SettingsActivity.this);
                    progress.setCancelable(false);
                    progress.setTitle(getString(R.string.moving_backups));
                    progress.setIndeterminate(true);
                    progress.show();
                    // The old path must be read before setAppStorage below overwrites it. CopyFile
                    // gets its File objects now, so the later overwrite does not change the move.
                    File fileApkSrc = new File(appPreference.getAppStorage());
                    // The folder already in use keeps its backups where they are.
                    if (fileApkSrc.exists() && !fileApkSrc.getCanonicalFile().equals(new File(path).getCanonicalFile())) {
                        new CopyFile().execute(new File(appPreference.getAppStorage()), new File(path));
                    } else {
                        progress.dismiss();
                    }
                    appPreference.setAppStorage(path);
                    BackupActivity.APK_PATH = path;
                    txt_storage_path.setText(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    progress.dismiss();
                }
            }
        }
    }

    private void processProtection() {
        // This runs after the switch has already changed state, so isChecked reflects the new
        // choice.
        if (switch_pass_protect.isChecked()) {
            String passPassword = Prefs.getStringPref(getApplicationContext(), "PREF_SAVE_PASSWORD", "");
            if (TextUtils.isEmpty(passPassword)) {
                // Trace for turning on with no password: this setChecked(false) re-enters
                // onCheckedChanged, so the else branch below clears both prefs and sets the label.
                // Control then returns here to open ChangePasswordActivity and set
                // PREF_SHOW_PASSWORD to false.
                switch_pass_protect.setChecked(false);
                startActivity(new Intent(this, ChangePasswordActivity.class));
                Prefs.setBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", false);
            } else {
                Prefs.setBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", true);
            }
        } else {
            // Turning protection off wipes the stored password, so turning it on again sends the
            // user to ChangePasswordActivity once more.
            Prefs.setBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", false);
            Prefs.setStringPref(getApplicationContext(), "PREF_SAVE_PASSWORD", "");
            // The switch is usually already off here, and setChecked does not notify listeners
            // when the state does not change, so this does not recurse.
            switch_pass_protect.setChecked(false);
            txt_protection_status.setText(getString(R.string.pass_not_protected));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Dispatches by view id. The three storage switches and the notification toggle have their
        // own anonymous listeners and never reach this method.
        int id = compoundButton.getId();
        if (id == switch_hidden.getId()) {
            // The static SendActivity.showHidden flag is updated together with the stored
            // preference.
            SendActivity.showHidden = isChecked;
            appPreference.showHiddenFiles(isChecked);
        } else if (id == switch_pass_protect.getId()) {
            processProtection();
        } else if (id == switch_image_alert.getId()) {
            mediaPreferences.setSettingImage(isChecked);
        } else if (id == switch_video_alert.getId()) {
            mediaPreferences.setSettingVideo(isChecked);
        } else if (id == switch_audio_alert.getId()) {
            mediaPreferences.setSettingAudio(isChecked);
        } else if (id == switch_app_alert.getId()) {
            mediaPreferences.setSettingAPK(isChecked);
        }
    }

    private void showStorageDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final EditText input = new EditText(this);
        input.setHint(R.string.settings_storagelocation_hint);
        input.setText(appPreference.getAppStorage());
        input.setSelection(appPreference.getAppStorage().length());
        alert.setView(input);
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String base_path = Environment.getExternalStorageDirectory().getAbsolutePath();
                String new_path = input.getText().toString().trim();
                String old = base_path + File.separator + appPreference.getAppStorage();
                String newp = base_path + File.separator + new_path;
                txt_storage_path.setText(new_path);
                progress = new ProgressDialog(SettingsActivity.this);
                progress.setTitle("Moving your Backups");
                progress.setIndeterminate(true);
                progress.show();
                new CopyFile().execute(new File(old), new File(newp));
                appPreference.setAppStorage(new_path);


            }
        });
        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    // Copies a single file to the target and deletes the source once it was copied.
    private boolean moveFile(File sourceLocation, File targetLocation) throws IOException {
        // Both streams start as null so that the check below can tell whether opening either file
        // failed.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourceLocation);
            out = new FileOutputStream(targetLocation);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (in != null && out != null) {
            // Copies in 1024-byte chunks until read returns -1 at the end of the file.
            byte[] buf = new byte[1024];
            int len;
            boolean copied = true;
            try {
                in.available();
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read or write error marks the copy as failed. The source is then kept, and the
                // target may hold a partial copy.
                copied = false;
            } finally {
                try {
                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The source is deleted only after a copy without errors. A failed delete also makes
            // the result false, leaving the file in both places.
            return copied && sourceLocation.delete();
        }
        return false;
    }





    /**
     * Takes two Files: sources[0] is the old folder and sources[1] is the new one. Only .apk files
     * directly inside the old folder are moved; subfolders are not descended into.
     */
    private class CopyFile extends AsyncTask<File, String, Boolean> {
        protected Boolean doInBackground(final File... sources) {
            try {
                File sourceLocation = sources[0];
                File targetLocation = sources[1];
                // A source that is not a directory, for example one that no longer exists, moves
                // nothing, and the task still ends by dismissing the dialog.
                if (sourceLocation.isDirectory()) {
                    boolean success = true;
                    boolean exists = targetLocation.exists();
                    if (!exists) {
                        // Missing parent folders of the target are created too. If creation fails,
                        // no files are moved.
                        success = targetLocation.mkdirs();
                    }
                    if (success) {
                        String[] children = sourceLocation.list(new APKFilter());
                        for (String aChildren : children) {
                            File source = new File(sourceLocation, aChildren);
                            File target = new File(targetLocation, aChildren);
                            // The file name is published before its move starts, so the dialog
                            // shows the file currently being moved.
                            publishProgress(source.getName());
                            // The result of moveFile is not checked, so a file that fails to move
                            // does not stop the files after it.
                            moveFile(source, target);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returns false in every case. onPostExecute does not read the result; it only
            // dismisses the dialog.
            return false;
        }

        protected void onProgressUpdate(String... message) {
            super.onProgressUpdate(message);
            // Runs on the UI thread and writes to the shared progress field set by the code that
            // started the task.
            progress.setMessage(message[0]);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progress.dismiss();
        }
    }

    private static final class APKFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // The match is case-sensitive, so a name like "x.APK" is not moved.
            return (name.endsWith(".apk"));
        }
    }


    private void doEngineWork() {
        // The banner is added only when ads are enabled, the device is online and the layout has
        // the adsbanner container.
        if (Constants.IS_ADS_FILE) {
            aHandler = AHandler.getInstance();
            LinearLayout adLayout = findViewById(R.id.adsbanner);
            if (FileUtils.isNetworkConnected(this) && adLayout != null) {
                adLayout.setVisibility(View.VISIBLE);
                adLayout.addView(aHandler.getAdaptiveBanner(this));
            }
        }
    }

    private void showFullAd() {
        // Shows nothing when ads are off, when the device is offline, or when doEngineWork never
        // set aHandler.
        if (Constants.IS_ADS_FILE && FileUtils.isNetworkConnected(this)) {
            if (aHandler != null)
                aHandler.showFullAds(this, false);
        }
    }

    private void storageNotificationInit() {
        preferences = new NotificationPreference(this);

        highJunkSwitch = findViewById(R.id.high_junk_switch);
        highCacheSwitch = findViewById(R.id.high_cache_switch);
        dupImageSwitch = findViewById(R.id.duplicate_image_switch);

        // Stored values are applied before the listeners below are attached, so loading the screen
        // writes nothing back.
        highJunkSwitch.setChecked(preferences.getHighJunkSwitch());
        highCacheSwitch.setChecked(preferences.getHighCacheSwitch());
        dupImageSwitch.setChecked(preferences.getImageDupSwitch());

        highJunkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the switch's own state, which equals isChecked here, and stores it
                // straight into NotificationPreference.
                if (highJunkSwitch.isChecked()) {
                    preferences.setHighJunkSwitch(true);
                } else {
                    preferences.setHighJunkSwitch(false);
                }
            }
        });


        highCacheSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (highCacheSwitch.isChecked()) {
                    preferences.setHighCacheSwitch(true);
                } else {
                    preferences.setHighCacheSwitch(false);
                }
            }
        });

        dupImageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (dupImageSwitch.isChecked()) {
                    preferences.setImageDupSwitch(true);
                } else {
                    preferences.setImageDupSwitch(false);
                }
            }
        });
    }

    private void updateNotificationInit() {
        toggleButton=findViewById(R.id.toggleButton);
        radioButton1=findViewById(R.id.radioButton1);
        radioButton=findViewById(R.id.radioButton);
        radioButton2=findViewById(R.id.radioButton2);
        radioButton3=findViewById(R.id.radioButton3);
        radioButton4=findViewById(R.id.radioButton4);
        radioGroup=findViewById(R.id.radioGroup);

        // The radio group is made visible only when the toggle is stored as on. Otherwise its
        // visibility is left as the layout sets it.
        boolean isCheck = preferences.isKeyChecked();
        if (isCheck) {
            radioGroup.setVisibility(View.VISIBLE);
            // Index-to-button mapping: 0 is radioButton1, 1 is radioButton, 2 is radioButton2, 3
            // is radioButton3 and 4 is radioButton4. Any other stored value selects no button.
            valRadio =preferences.getRadioSelected();
            if (valRadio == 0) {
                radioButton1.setChecked(true);
            } else if (valRadio == 1) {
                radioButton.setChecked(true);
            } else if (valRadio == 2) {
                radioButton2.setChecked(true);
            } else if (valRadio == 3) {
                radioButton3.setChecked(true);
            } else if (valRadio == 4) {
                radioButton4.setChecked(true);
            }
        }
        // Set before the listener is attached, so restoring the toggle does not write the
        // preference again.
        toggleButton.setChecked(isCheck);
        System.out.println("ActivitySetting here is preference value " + isCheck);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the toggle on reloads the stored index and reselects its button. Turning
                // it off hides the group but keeps the stored index and interval.
                if (isChecked) {
                    preferences.setKeyChecked(true);
                    radioGroup.setVisibility(View.VISIBLE);
                    valRadio=preferences.getRadioSelected();
                    if (valRadio == 0) {
                        radioButton1.setChecked(true);
                    } else if (valRadio ==1) {
                        radioButton.setChecked(true);
                    } else if (valRadio == 2) {
                        radioButton2.setChecked(true);
                    } else if (valRadio ==3) {
                        radioButton3.setChecked(true);
                    }else if (valRadio ==4) {
                        radioButton4.setChecked(true);
                    }
                    System.out.println("ActivitySetting here is charsequence if "+toggleButton.getText()+"   "+isChecked);
                } else {
                    radioGroup.setVisibility(View.GONE);
                    preferences.setKeyChecked(false);
                    System.out.println("ActivitySetting here is charsequence else " + toggleButton.getText() + "    " + isChecked);
                }
            }
        });
        // Each button stores its index together with an interval of 1, 2, 5, 15 or 30 days in
        // milliseconds. For example, index 2 stores 5 × 86,400,000 = 432,000,000. Click listeners
        // are used instead of a group listener, so setChecked calls elsewhere never save anything.
        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setRadioSelected(0);
                preferences.setServiceTime(AlarmManager.INTERVAL_DAY);
            }
        });
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setRadioSelected(1);
                preferences.setServiceTime(AlarmManager.INTERVAL_DAY*2);
            }
        });
        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setRadioSelected(2);
                preferences.setServiceTime(AlarmManager.INTERVAL_DAY*5);
            }
        });
        radioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setRadioSelected(3);
                preferences.setServiceTime(AlarmManager.INTERVAL_DAY*15);
            }
        });
        radioButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setRadioSelected(4);
                preferences.setServiceTime(AlarmManager.INTERVAL_DAY*30);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reselects the button for valRadio using the same mapping as updateNotificationInit.
        // Because the buttons save only on click, this changes the view and stores nothing.
        if (valRadio == 0) {
            radioButton1.setChecked(true);
        } else if (valRadio == 1) {
            radioButton.setChecked(true);
        } else if (valRadio == 2) {
            radioButton2.setChecked(true);
        } else if (valRadio == 3) {
            radioButton3.setChecked(true);
        }else if (valRadio == 4) {
            radioButton4.setChecked(true);
        }
    }
}
