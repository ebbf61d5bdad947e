/*
 * Keeps the app's settings in one private SharedPreferences file and hands out a single shared
 * instance through getInstance. Private typed readers and writers wrap the store, and each public
 * get/set pair is fixed to one key with its own default. Some keys are built from a prefix plus an
 * int, so each backup location or option has its own value. writetoSD dumps every stored entry as
 * text to the external storage root, and clear uses it after erasing everything.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

public class AppPreference {


    private static final String KEY_AUTO_APPBACKUP = "auto_appbackup";
    private static final String FETCH_INFO = "fetch_info";
    private static final String KEY_DELETE_OLDAPK = "delete_oldapk";
    private static final String KEY_TERMS_ACCEPTED = "terms_accepted";
    private static final String KEY_SHOW_HIDDEN = "show_hidden";
    private static final String KEY_IS_PROFILE_SETUP = "is_profile_setup";
    private static final String KEY_USERNAME = "user_name";
    private static final String KEY_ALERT_ON_NEW_INTALLED = "new_installed_alert";
    private static final String KEY_SHOW_DIALOG = "show_info_dialog";

    private static final String KEY_BACKUP_REMINDER = "backup_reminder";
    private static final String KEY_LAST_BACKUP = "last_backup_day";
    private static final String KEY_AUTO_BACKUP_SELECTION = "autobackup_s";
    private static final String KEY_AUTO_BACKUP_TIME = "autobackup_t";
    private static final String KEY_MAX_BACKUP_COUNT = "maxbackup_";
    private static final String KEY_APP_LANGUAGE = "app_lang";
    private static final String KEY_STORAGE_PATH = "app_storage_path";
    private static final String KEY_APP_COUNT = "app_count";
    private static final String KEY_RAM_USE = "ramuse";
    private static final String KEY_BACKUP_ID = "backup_";

    /**
     * The one store that every accessor below reads and writes.
     */
    private SharedPreferences share;
    /**
     * Created lazily by getInstance from the first caller's context, then reused.
     */
    private static AppPreference appPreference;


    private AppPreference(Context context){
        // MODE_PRIVATE limits the file to this app; the same name is used for the text file that
        // writetoSD produces.
        share = context.getSharedPreferences("AllBackupPreference", Context.MODE_PRIVATE);
    }

    /**
     * Later calls return the first instance, whatever context they pass.
     */
    public static AppPreference getInstance(Context ctx){
        if(appPreference == null){
            appPreference = new AppPreference(ctx);
        }
        return appPreference;
    }

    /**
     * Each typed reader returns the default when the key is absent; reading a key stored under
     * another type makes SharedPreferences throw ClassCastException.
     */
    private boolean getBoolean(String key,boolean defaultValue){
        return share.getBoolean(key, defaultValue);
    }

    private int getInt(String key,int defaultValue){
        return share.getInt(key, defaultValue);
    }

    private long getLong(String key,long defaultValue){
        return share.getLong(key, defaultValue);
    }

    private String getString(String key,String defaultValue){
        return share.getString(key, defaultValue);
    }
    /**
     * Each writer opens its own editor and commits synchronously, so the value is on disk before
     * it returns; the result is commit's success flag, which the public setters below do not pass
     * on.
     */
    private boolean setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    private boolean setInt(String key, int value) {
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    private boolean setLong(String key, long value) {
        SharedPreferences.Editor editor = share.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    private boolean setString(String key, String value) {
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Writes one "key: value" line per stored entry to a file named AllBackupPreference at the
     * external storage root, replacing any earlier dump; any failure, such as missing write
     * access, is printed to standard output and not rethrown.
     */
    public static void writetoSD(SharedPreferences prefs){
        File root = new File(Environment.getExternalStorageDirectory().toString());
        File dumpFile = new File(root, "AllBackupPreference");

        try {
            FileWriter fwriter = new FileWriter(dumpFile);
            PrintWriter pwriter = new PrintWriter(fwriter);

            // Lines follow the map's iteration order, not the order in which keys were written.
            Map<String,?> keys = prefs.getAll();
            for(Map.Entry<String,?> entry : keys.entrySet())
                pwriter.println(entry.getKey() + ": " + entry.getValue().toString());
            // Closing the PrintWriter flushes its buffered lines into the file.
            pwriter.close();
            fwriter.close();
        }catch (Exception e){
            System.out.println("<<<checking " + "AppPreference.writetoSD() " + e );
        }
    }

    public void setfetchInfo(boolean status) {
        setBoolean(FETCH_INFO,status);
    }


    public boolean fetchAppsInfo() {
        return getBoolean(FETCH_INFO,false);
    }

    public void setKeyTermsAccepted(boolean status)  {
        setBoolean(KEY_TERMS_ACCEPTED,status);
    }

    public boolean getKeyTermsAccepted()  {
        return getBoolean(KEY_TERMS_ACCEPTED,false);
    }

    /**
     * The getter defaults to true, so these warnings count as hidden until false is stored.
     */
    private static final String KEY_INCOMPLETE_DATA_ALERT = "hideincompletedatawarnings";
    public void setHideDataWarnings(boolean value) {
        setBoolean(KEY_INCOMPLETE_DATA_ALERT, value);
    }
    public boolean getHideDataWarnings() {
        return getBoolean(KEY_INCOMPLETE_DATA_ALERT, true);
    }

    public void showAlertOnNewInstalled(boolean status){
        setBoolean(KEY_ALERT_ON_NEW_INTALLED,status);
    }

    public boolean getNewInstalledAlertStatus(){
        // Defaults to true: the alert is on until turned off.
        return getBoolean(KEY_ALERT_ON_NEW_INTALLED,true);
    }

    public void showHiddenFiles(boolean status){
        setBoolean(KEY_SHOW_HIDDEN,status);
    }

    public boolean getFilesHiddenStatus(){
        // Defaults to true, so hidden files are shown until false is stored.
        return getBoolean(KEY_SHOW_HIDDEN,true);
    }

    public void addProfileSetupStatus(boolean status){
        setBoolean(KEY_IS_PROFILE_SETUP,status);
    }

    public void addUserName(String username){
        setString(KEY_USERNAME,username);
    }


    public String getUserName()  {
        // Returns an empty string until a name has been stored.
        return getString(KEY_USERNAME,"");
    }

    public boolean isProfileSetup(){
        return getBoolean(KEY_IS_PROFILE_SETUP, false);
    }

    private static final String KEY_OVERRRIDE_EXISTING_BACKUP = "overridebackup";
    public void setOverrideBackup(boolean value) {
        setBoolean(KEY_OVERRRIDE_EXISTING_BACKUP, value);
    }
    public boolean getOverrideBackup() {
        return getBoolean(KEY_OVERRRIDE_EXISTING_BACKUP, false);
    }

    public void setBackupReminder(boolean status) {
        setBoolean(KEY_BACKUP_REMINDER, status);
    }

    public boolean getBackupReminder() {
        return getBoolean(KEY_BACKUP_REMINDER, false);
    }

    public void setDeleteOldApk(boolean status){
        setBoolean(KEY_DELETE_OLDAPK, status);
    }

    public boolean getDeleteOldApk(){
        return getBoolean(KEY_DELETE_OLDAPK, false);
    }

    public void setAutoAppBackup(boolean status){
        setBoolean(KEY_AUTO_APPBACKUP, status);
    }

    public boolean getAutoAppBackup(){
        return getBoolean(KEY_AUTO_APPBACKUP, true);
    }

    public void setRamUsealert(boolean status) {
        setBoolean(KEY_RAM_USE, status);
    }

    public boolean getRamUsealert() {
        return getBoolean(KEY_RAM_USE, true);
    }

    public void setLastBackup(long value) {
        setLong(KEY_LAST_BACKUP, value);
    }

    public long getLastBackup() {
        // Returns 0 until a value has been stored with setLastBackup.
        return getLong(KEY_LAST_BACKUP, 0);
    }

    private static final String KEY_USER_IMAGE_PATH = "user.imagepath";
    public void setUserImagePath(String path) {
        setString(KEY_USER_IMAGE_PATH, path);
    }

    public String getUserImagePath() {
        // "NA" is returned as a marker while no image path has been stored.
        return getString(KEY_USER_IMAGE_PATH, "NA");
    }
    
    public void setAppStorage(String path){
        setString(KEY_STORAGE_PATH, path);
    }
    
    public String getAppStorage() {
        // With nothing stored, the path is built from the external storage root plus "SHAREall"
        // and "Archived", e.g. "<root>/SHAREall/Archived".
        return getString(KEY_STORAGE_PATH,
                         Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SHAREall" + File.separator + "Archived");
    }
    
    // Selected language code
    public void setAppLanguage(int value) {
        setInt(KEY_APP_LANGUAGE, value);
    }
    
    public int getAppLanguage() {
        return getInt(KEY_APP_LANGUAGE, 0);
    }
    
    // Maximum backup count per location
    public void setMaxBackup(int location, String option) {
        // The key is the prefix plus the location number, so location 2 is stored under
        // "maxbackup_2"; the getter returns "No limit" for a location never set.
        setString(KEY_MAX_BACKUP_COUNT + location, option);
    }
    
    public String getMaxBackup(int option) {
        return getString(KEY_MAX_BACKUP_COUNT + option, "No limit");
    }
    
    public void setAutoBackupSelection(int option, String value) {
        // The key is "autobackup_s" plus the option, e.g. option 0 gives "autobackup_s0"; the
        // getter's default is "Never".
        setString(KEY_AUTO_BACKUP_SELECTION + option, value);
    }
    
    public String getAutoBackupSelection(int option) {
        return getString(KEY_AUTO_BACKUP_SELECTION + option, "Never");
    }
    
    public void setAutoBackupTime(int option, long time) {
        // Stored per option under "autobackup_t" plus the number, e.g. "autobackup_t1"; reads
        // return 0 when unset.
        setLong(KEY_AUTO_BACKUP_TIME + option, time);
    }
    
    public long getAutoBackupTime(int option) {
        return getLong(KEY_AUTO_BACKUP_TIME + option, 0);
    }
    
    public void setAppCount(int value) {
        setInt(KEY_APP_COUNT, value);
    }
    
    public int getAppCount() {
        return getInt(KEY_APP_COUNT, 0);
    }
    
    public void setCycleCount(String value) {
        // Kept as a string, so getCycleCount returns "0", not an int, when unset.
        setString("cyclecount", value);
    }
    
    public String getCycleCount() {
        return getString("cyclecount", "0");
    }
    
    public void setStorageLocation(String path) {
        // Uses its own key, separate from the one behind setAppStorage and getAppStorage, so
        // setting one leaves the other unchanged.
        setString("storage.location", path);
    }
    
    public void setLastBackupPath(int option, String location) {
        // The key is "backup_" plus the option, e.g. option 3 gives "backup_3"; getLastBackupPath
        // returns "NA" for an option never set.
        setString (KEY_BACKUP_ID + String.valueOf ( (option)), location);
    }
    
    public String getLastBackupPath(int option) {
        return getString(KEY_BACKUP_ID + String.valueOf((option)), "NA");
    }
    
    /**
     * Removes every key, so each getter falls back to its default, while getInstance keeps
     * returning this same object.
     */
    public void clear() {
        SharedPreferences.Editor editor = share.edit();
        editor.clear();
        editor.commit();
        // Runs after the commit, so the dump reflects the store as left by the clear.
        writetoSD(share);
    }

    public boolean isFirstTimeInfoPrompt() {
        // True until setInfoPromptFirstTime(false) has been stored.
        return getBoolean(KEY_SHOW_DIALOG, true);
    }

    public void setInfoPromptFirstTime(boolean value) {
        setBoolean(KEY_SHOW_DIALOG, value);
    }
    

    
    // Batch count
    public int getBatchCount() {
        return getInt("BATCH_COUNT", 0);
    }
    
    public void setBatchCount(int value) {
        setInt("BATCH_COUNT", value);
    }
    
    public String getJunkFileCount() {
        // Junk, photo-size and cache values are stored as ready-made text with a "0MB" default,
        // not as numbers.
        return getString("JUNKFILE_COUNT", "0MB");
    }
    
    public void setJunkFileCount(String value) {
        setString("JUNKFILE_COUNT", value);
    }
    
    public int getJunkPhotoCount() {
        return getInt("JUNKPHOTO_COUNT", 0);
    }
    
    public void setJunkPhotoCount(int value) {
        setInt("JUNKPHOTO_COUNT", value);
    }
    
    public String getJunkPhotoCountSize() {
        return getString("JUNKPHOTOSIZE_COUNT", "0MB");
    }
    
    public void setJunkPhotoCountSize(String value) {
        setString("JUNKPHOTOSIZE_COUNT", value);
    }
    
    public String getCacheSize() {
        return getString("CACHE_COUNT", "0MB");
    }
    
    public void setCacheSize(String value) {
        setString("CACHE_COUNT", value);
    }
}
