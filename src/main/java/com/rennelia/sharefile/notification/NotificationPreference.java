/*
 * Stores notification settings and bookkeeping values in the app's default SharedPreferences, with
 * one getter and setter pair per key. The constructor opens the preferences and one Editor, which
 * every setter reuses: it puts its value and calls commit at once, so each write is saved
 * synchronously before the setter returns. Getters read directly from the preferences with a fixed
 * default, so a key that was never written returns that default rather than failing. The period
 * setters take minutes and store milliseconds through NotificationValue.notificationTime, and the
 * matching getters return milliseconds. Each of the two string lists is stored as a count key plus
 * one indexed key per element.
 */
package com.rennelia.sharefile.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class NotificationPreference {


    private static final String TIME_KEY = "time_key";
    private static final String NOTIFICATION_KEY = "notification";
    /**
     * BATTERY_KEY through IMAGEDUPICATE_KEY hold last-event times, while KEY_BATTERY, KEY_RAM,
     * KEY_TEMP, KEY_STORAGE, KEY_CACHE, KEY_JUNK and KEY_IMAGEDUPLICATE hold periods; for example
     * "battery" and "_battery" are separate keys in the same file, so the two sets must stay
     * distinct.
     */
    private static final String BATTERY_KEY = "battery";
    private static final String RAM_KEY = "ram";
    private static final String STORAGE_KEY = "storage";
    private static final String CACHE_KEY = "cache";
    private static final String JUNK_KEY = "junk";
    private static final String TEMP_KEY = "temp";
    private static final String IMAGEDUPICATE_KEY = "image_duplicate";
    private static final String BATCH_KEY = "batch_uninstall";
    private static final String BATCH_LAST_KEY = "batch_last_uninstall";
    private static final String KEY_BATTERY = "_battery";

    private static final String KEY_IMAGE = "image";
    private static final String KEY_IMAGEDUPLICATE = "_image";

    private static final String KEY_CACHE = "_cache";
    private static final String KEY_JUNK = "_junk";
    private static final String KEY_TEMP = "_temp";
    private static final String KEY_SPLASH = "splash";

    private static final String KEY_NAME = "me";
    private static final String KEY_STARTTIME = "_start_time_";
    private static final String KEY_ENDTIME = "_end_time_";
    private static final String KEY_SPINNER = "spinner";
    private static final String KEY_DND = "_dnd_";
    private static final String KEY_BATT_DRAIN = "bat_drain";
    private static final String KEY_LOW_ALERT = "low_alert";
    private static final String KEY_FULL_ALERT = "full_alert";
    private static final String KEY_NEW_APP_ALERT = "new_app_alert";
    private static final String KEY_HIGH_MEM = "high_mem";
    private static final String KEY_HIGH_JUNK = "high_junk";
    private static final String KEY_HIGH_CACHE = "high_cache";
    private static final String KEY_IMG_DUP_ALERT = "img_dup_alert";
    private static final String KEY_LANG = "Language";
    private static final String KEY_RAM = "_ram";
    private static final String KEY_ENABLESERVICE = "misssmsValue";
    private static final String KEY_STORAGE = "_storage";
    private static final String KEY_UPDATE_ARRAY = "key_update_array";
    private static final String KEY_UPDATE = "key_update";
    private static final String KEY_APP_NAME = "_app_name";
    private static final String KEY_SELECTED = "key_selected";
    private static final String KEY_POSITION = "position";
    private static final String KEY_CHECKED = "key_checked";
    private static final String KEY_VARIES_ARRAY = "key_varies_array";


    private Context context;
    private SharedPreferences preferences;
    /**
     * One editor is shared by all setters, and each setter commits right after its puts, so no
     * edit is left pending between calls.
     */
    private  SharedPreferences.Editor edit;

    public NotificationPreference(Context context){
        this.context = context;
 // The default preferences file is per application, so every NotificationPreference built from any
 // Context of this app reads and writes the same values.
 preferences = PreferenceManager.getDefaultSharedPreferences(context);
        edit = preferences.edit();
    }

    public long getLastExitTime() {
        // The literal "_exitTime_" is also used in setLastTimeStamp and no constant ties the two
        // together, so renaming one breaks the pair.
        return preferences.getLong("_exitTime_", 0);
    }

    public void setLastTimeStamp(long time) {
        edit.putLong("_exitTime_", time);
        // commit writes synchronously and returns a boolean that is not passed back, so callers
        // cannot tell whether the write succeeded.
        edit.commit();
    }

    public void setenableService(boolean enabled) {
        edit.putBoolean(KEY_ENABLESERVICE, enabled);
        edit.commit();
    }

    public boolean getenableService() {
        // Defaults to true, so the service counts as enabled until false has been stored.
        return preferences.getBoolean(KEY_ENABLESERVICE, true);
    }
    public long getLastRamExitTime() {
        // The key "_exit_ram_Time_" is shared only with setLastRamTimeStamp and is separate from
        // RAM_KEY, which getLastRAMTime reads.
        return preferences.getLong("_exit_ram_Time_", 0);
    }

    public void setLastRamTimeStamp(long time) {
        edit.putLong("_exit_ram_Time_", time);
        edit.commit();
    }
    public long getLastCPUExitTime() {
        // The literal "_exit_cpu_Time_" must match the one in setLastCPUTimeStamp.
        return preferences.getLong("_exit_cpu_Time_", 0);
    }

    public void setLastCPUTimeStamp(long time) {
        edit.putLong("_exit_cpu_Time_", time);
        edit.commit();
    }


    public boolean getCreateShort() {
        // Defaults to true, so this returns true until setCreateShort(false) has been stored.
        return preferences.getBoolean("IS_ICON_CREATED", true);
    }

    public void setCreateShort(boolean created) {
        edit.putBoolean("IS_ICON_CREATED", created);
        edit.commit();
    }

    public void saveLocal(String capName) {
        edit.putString(KEY_LANG, capName);
        edit.commit();
    }

    public String loadLocale() {
        // Returns "English" until saveLocal has stored a value under the same KEY_LANG key.
        return preferences.getString(KEY_LANG, "English");
    }



    /**
     * @return last battery notification time
     */
    public long getLastBatteryTime() {
        // Returns 0 when no time has been stored, and callers cannot tell this apart from a stored
        // 0; the other last-time getters below behave the same way.
        return preferences.getLong(BATTERY_KEY, 0);
    }

    /**
     * @param time last battery notification time
     */
    public void setLastBatteryTime(long time) {
        edit.putLong(BATTERY_KEY, time);
        edit.commit();
    }

    /**
     * @return last ram notification time
     */
    public long getLastRAMTime() {
        return preferences.getLong(RAM_KEY, 0);
    }

    /**
     * @param time last ram notification time
     */
    public void setLastRAMTime(long time) {
        edit.putLong(RAM_KEY, time);
        edit.commit();
    }

    public long getLastStorageTime() {
        return preferences.getLong(STORAGE_KEY, 0);
    }

    public void setLastStorageTime(long time) {
        edit.putLong(STORAGE_KEY, time);
        edit.commit();
    }

    public long getLastCacheTime() {
        return preferences.getLong(CACHE_KEY, 0);
    }

    public void setLastCacheTime(long time) {
        edit.putLong(CACHE_KEY, time);
        edit.commit();
    }

    public long getLastJunkTime() {
        return preferences.getLong(JUNK_KEY, 0);
    }

    public void setLastJunkTime(long time) {
        edit.putLong(JUNK_KEY, time);
        edit.commit();
    }

    public long getBatchTime() {
        // The default is 10080 * 60 * 1000 = 604,800,000, which equals NOTIFICATIOM_SEVENDAY.
        return preferences.getLong(BATCH_KEY, NotificationValue.PERIOD_BATCH_7DAYS);
    }

    public void setBatchTime(long time) {
        // Unlike the minute-based period setters, this stores its argument as given with no
        // conversion, so the caller must pass a value in the unit that getBatchTime returns.
        edit.putLong(BATCH_KEY, time);
        edit.commit();

    }

    public long getLastBatchTime() {
        // BATCH_LAST_KEY holds the last batch event and BATCH_KEY holds the batch period; they are
        // separate entries.
        return preferences.getLong(BATCH_LAST_KEY, 0);
    }

    public void setLastBatchTime(long time) {
        edit.putLong(BATCH_LAST_KEY, time);
        edit.commit();
    }


    public long getLastTempTime() {
        return preferences.getLong(TEMP_KEY, 0);
    }

    public void setLastTempTime(long time) {
        edit.putLong(TEMP_KEY, time);
        edit.commit();
    }



    public long getLastImageDupTime() {
        return preferences.getLong(IMAGEDUPICATE_KEY, 0);
    }

    public void setLastImageDupTime(long time) {
        edit.putLong(IMAGEDUPICATE_KEY, time);
        edit.commit();
    }



    public long getBatteryPeriod() {
        // Returns milliseconds: either PERIOD_BATTERY or the converted value that setBatteryPeriod
        // stored.
        return preferences.getLong(KEY_BATTERY, NotificationValue.PERIOD_BATTERY);
    }

    /**
     * Stores the battery notification period.
     *
     * @param minutes period in minutes
     */
    public void setBatteryPeriod(int minutes) {
        // minutes is converted before storing, e.g. 60 becomes 3,600,000 ms. The
        // conversion works in int, so minutes must be at most 35,791 for a correct result.
        long time = NotificationValue.notificationTime(minutes);
        edit.putLong(KEY_BATTERY, time);
        edit.commit();
    }


    public long getRAMPeriod() {
        return preferences.getLong(KEY_RAM, NotificationValue.PERIOD_RAM);
    }

    /**
     * Stores the ram notification period.
     *
     * @param minutes period in minutes
     */
    public void setRAMPeriod(int minutes) {

        // Same conversion as setBatteryPeriod: 30 minutes becomes 30 * 60 * 1000 = 1,800,000 and
        // is stored under "_ram", apart from the "ram" last-time entry.
        long time = NotificationValue.notificationTime(minutes);
        edit.putLong(KEY_RAM, time);
        edit.commit();
    }

    public long getTempPeriod() {
        return preferences.getLong(KEY_TEMP, NotificationValue.PERIOD_TEMP);
    }

    /**
     * Stores the temperature notification period.
     *
     * @param minutes period in minutes
     */
    public void setTempPeriod(int minutes) {
        // 120 minutes becomes 7,200,000 under "_temp", and getTempPeriod returns that value in
        // place of PERIOD_TEMP.
        long time = NotificationValue.notificationTime(minutes);
        edit.putLong(KEY_TEMP, time);
        edit.commit();
    }


    public long getStoragePeriod() {
        return preferences.getLong(KEY_STORAGE, NotificationValue.PERIOD_STORAGE);
    }

    /**
     * Stores the storage notification period.
     *
     * @param minutes period in minutes
     */
    public void setStoragePeriod(int minutes) {
        // The stored value is in milliseconds even though the argument is in minutes.
        long time = NotificationValue.notificationTime(minutes);
        edit.putLong(KEY_STORAGE, time);
        edit.commit();
    }

    public long getCachePeriod() {
        return preferences.getLong(KEY_CACHE, NotificationValue.PERIOD_CACHE);
    }

    /**
     * Stores the cache notification period.
     *
     * @param minutes period in minutes
     */
    public void setCachePeriod(int minutes) {
        // The period is kept under "_cache", apart from the "cache" last-time entry that
        // setLastCacheTime writes.
        long time = NotificationValue.notificationTime(minutes);
        edit.putLong(KEY_CACHE, time);
        edit.commit();

    }


    public long getJunkPeriod() {
        return preferences.getLong(KEY_JUNK, NotificationValue.PERIOD_JUNK);
    }

    /**
     * Stores the junk notification period.
     *
     * @param minutes period in minutes
     */
    public void setJunkPeriod(int minutes) {
        // The result is stored under "_junk", apart from "junk", which holds the last junk time.
        long time = NotificationValue.notificationTime(minutes);
        edit.putLong(KEY_JUNK, time);
        edit.commit();
    }

    public long getImageDupPeriod() {
        // KEY_IMAGEDUPLICATE is "_image", unlike IMAGEDUPICATE_KEY ("image_duplicate") for the
        // last time and KEY_IMAGE ("image"), so the three never overwrite each other.
        return preferences.getLong(KEY_IMAGEDUPLICATE, NotificationValue.PERIOD_IMAGE_DUP);
    }

    /**
     * Stores the duplicate image notification period.
     *
     * @param minutes period in minutes
     */
    public void setImageDupPeriod(int minutes) {
        long time = NotificationValue.notificationTime(minutes);
        edit.putLong(KEY_IMAGEDUPLICATE, time);
        edit.commit();
    }

    public String getStartTime() {
        // Start and end are stored as plain strings and are not parsed here, so any format a
        // caller writes comes back unchanged; the defaults are "22:00" and "06:00".
        return preferences.getString(KEY_STARTTIME, "22:00");
    }

    public void setStartTime(String startTime) {
        edit.putString(KEY_STARTTIME, startTime);
        edit.commit();
    }

    public String getEndTime() {
        return preferences.getString(KEY_ENDTIME, "06:00");
    }

    public void setEndTime(String endTime) {
        edit.putString(KEY_ENDTIME, endTime);
        edit.commit();
    }

    public boolean getDNDService() {
        // Do Not Disturb is off by default, while every alert switch below defaults to on.
        return preferences.getBoolean(KEY_DND, false);
    }

    public void setDNDService(boolean dnd_value) {
        edit.putBoolean(KEY_DND, dnd_value);
        edit.commit();
    }


    public boolean getLowPowerSwitch() {
        // This switch and each one through getImageDupSwitch default to true, so an alert stays on
        // until false has been stored.
        return preferences.getBoolean(KEY_LOW_ALERT, true);
    }

    public void setLowPowerSwitch(boolean lowSwitch) {
        edit.putBoolean(KEY_LOW_ALERT, lowSwitch);
        edit.commit();
    }

    public boolean getBatteryChargeSwitch() {
        return preferences.getBoolean(KEY_FULL_ALERT, true);
    }

    public void setBatteryChargeSwitch(boolean batteryFullSwitch) {
        edit.putBoolean(KEY_FULL_ALERT, batteryFullSwitch);
        edit.commit();
    }

    public boolean getBatteryDrainSwitch() {
        return preferences.getBoolean(KEY_BATT_DRAIN, true);
    }

    public void setBatteryDrainSwitch(boolean batteryDrainSwitch) {
        edit.putBoolean(KEY_BATT_DRAIN, batteryDrainSwitch);
        edit.commit();
    }

    public boolean getHighMemSwitch() {
        return preferences.getBoolean(KEY_HIGH_MEM, true);
    }

    public void setHighMemSwitch(boolean highMemSwitch) {
        edit.putBoolean(KEY_HIGH_MEM, highMemSwitch);
        edit.commit();
    }

    public boolean getNewAppSwitch() {
        return preferences.getBoolean(KEY_NEW_APP_ALERT, true);
    }

    public void setNewAppSwitch(boolean newAppSwitch) {
        edit.putBoolean(KEY_NEW_APP_ALERT, newAppSwitch);
        edit.commit();
    }

    public boolean getHighJunkSwitch() {
        return preferences.getBoolean(KEY_HIGH_JUNK, true);
    }

    public void setHighJunkSwitch(boolean highJunkSwitch) {
        edit.putBoolean(KEY_HIGH_JUNK, highJunkSwitch);
        edit.commit();
    }

    public boolean getHighCacheSwitch() {
        return preferences.getBoolean(KEY_HIGH_CACHE, true);
    }

    public void setHighCacheSwitch(boolean highCacheSwitch) {
        edit.putBoolean(KEY_HIGH_CACHE, highCacheSwitch);
        edit.commit();
    }

    public boolean getImageDupSwitch() {
        return preferences.getBoolean(KEY_IMG_DUP_ALERT, true);
    }

    public void setImageDupSwitch(boolean imgDupSwitch) {
        edit.putBoolean(KEY_IMG_DUP_ALERT, imgDupSwitch);
        edit.commit();
    }

    public long getLastFloatTime() {
        // The literal "home_exitTime_" is shared with setLastFloatTime.
        return preferences.getLong("home_exitTime_", 0);
    }

    public void setLastFloatTime(long time) {
        edit.putLong("home_exitTime_", time);
        edit.commit();
    }

    public int getLaunchCounter() {
        // Returns 0 before any count has been stored; setLaunchCounter overwrites the value and
        // does not add to it.
        return preferences.getInt("_launch_count",0);
    }

    public void setLaunchCounter(int count) {
        edit.putInt("_launch_count", count);
        edit.commit();
    }

    public int getRadioSelected(){
        // Defaults to 1, not 0, when nothing has been selected.
        return preferences.getInt(KEY_SELECTED,1);
    }

    public void setRadioSelected(int position){
        edit.putInt(KEY_SELECTED,position);
        edit.commit();
    }

    public boolean isKeyChecked(){
        // Returns true until setKeyChecked(false) has been stored.
        return preferences.getBoolean(KEY_CHECKED,true);
    }

    public void setKeyChecked(boolean isChecked){
         edit.putBoolean(KEY_CHECKED,isChecked);
        edit.commit();
    }

    public long getLastNotificationTime() {
        return preferences.getLong(NOTIFICATION_KEY , 0);
    }

    public void setLastNotificationTime(long time){
        edit.putLong(NOTIFICATION_KEY , time);
        edit.commit();
    }

    public long getServiceTime(){
        // The default is NOTIFICATIOM_TWODAY, 172,800,000 ms, until setServiceTime stores a value.
        return preferences.getLong(TIME_KEY ,NotificationValue.NOTIFICATIOM_TWODAY );
    }

    public void setServiceTime(long time){
        edit.putLong(TIME_KEY,time);
        edit.commit();
    }

    public String getDeletedApp(){
        return preferences.getString(KEY_APP_NAME,"");
    }

    public void setDeleteAppName(String appName){
        edit.putString(KEY_APP_NAME,appName);
        edit.commit();
    }

    public int getPosition(){
        // Returns 0 before any position has been saved.
        return preferences.getInt(KEY_POSITION,0);
    }

    public void setPosition(int position){
        edit.putInt(KEY_POSITION,position);
        edit.commit();
    }

    public long getLastUpdateTime() {
        // KEY_UPDATE holds this single time, and KEY_UPDATE_ARRAY holds the length of the update
        // list.
        return preferences.getLong(KEY_UPDATE, 0);
    }

    public void setLastUpdateTime(long time) {
        edit.putLong(KEY_UPDATE, time);
        edit.commit();
    }


    public ArrayList<String> getUpdateApps(){
        ArrayList<String > apps = new ArrayList<String>();
        // The count is read first and only keys "val0" up to "val(size-1)" are read; an absent
        // count gives an empty list, and a missing element key adds null at that index.
        int size = preferences.getInt(KEY_UPDATE_ARRAY, 0);
        for(int i=0;i<size;i++){
            apps.add(preferences.getString("val"+i, null));
        }
        return apps;
    }

    public void setUpdateApps(ArrayList<String> values){
         // Elements and count go into the editor before one commit, so they are written together.
         // A shorter list leaves older higher-index keys in the file: writing 3 items and then 2
         // leaves "val2" stored, but the count of 2 stops getUpdateApps from reading it. A null
         // list throws NullPointerException at size().
         for(int i=0;i<values.size();i++){
            edit.putString("val"+i,values.get(i));
        }
        edit.putInt(KEY_UPDATE_ARRAY,values.size());
        edit.commit();
    }

    public Boolean getScanPromp(){
        // Returns a boxed Boolean, and passing null to setScanPromp throws NullPointerException
        // when it is unboxed for putBoolean.
        return preferences.getBoolean("scan_prompt",false);
    }

    public void setScanPromp(Boolean prompt){
        edit.putBoolean("scan_prompt",prompt);
        edit.commit();
    }

    public void setVariesApps(ArrayList<String> values){
        // Uses the same count-plus-index layout with the prefix "val_varies"; the underscore after
        // "val" keeps these keys from matching the "val"+digit keys of the update list.
        for(int i=0;i<values.size();i++){
            edit.putString("val_varies"+i,values.get(i));
        }
        edit.putInt(KEY_VARIES_ARRAY,values.size());
        edit.commit();
    }

    public ArrayList<String > getVariesApps(){
        ArrayList<String > apps = new ArrayList<String>();
        int size = preferences.getInt(KEY_VARIES_ARRAY,0);
        for(int i=0;i<size;i++){
            // Mirrors getUpdateApps: KEY_VARIES_ARRAY limits how many entries are read, and a
            // missing element becomes null.
            apps.add(preferences.getString("val_varies"+i,null));
        }
        return apps;
    }


}
