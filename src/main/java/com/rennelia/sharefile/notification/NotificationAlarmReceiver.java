/*
 * Reacts to an alarm broadcast by deciding which maintenance notifications to trigger: apps with
 * newer versions, unused apps to uninstall, cache size below Android O, junk size and duplicate
 * photos. onReceive resets all state and gathers the non-system packages into parallel lists.
 * Unless the quiet window read from NotificationPreference is active, it then compares each
 * feature's time since its stored last run with that feature's period. The NewUpdateVersion task
 * reads each package's listed version from a web page, packages listed as "Varies with device" go
 * on to AppApiController, and notificationWork merges both results, saves them and throttles the
 * post by its own last-notification time. Each period check stores the current time once its
 * period has passed, whether or not a notification follows, and addNotification and
 * addNewNotification post custom RemoteViews with up to five app icons under one shared id.
 */
package com.rennelia.sharefile.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.app.share.activity.BaseActivity;
import com.app.share.util.SystemInfoUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.cleanexpert.api.JunkDataAPI;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.fmanager.appsbackup.LoadApps;
import com.rennelia.sharefile.imagefinder.DuplicateDataAPI;
import com.rennelia.sharefile.imagefinder.StringUtils;
import com.rennelia.sharefile.softwareupdate.ServerDataHandler;
import com.rennelia.sharefile.softwareupdate.SoftwareUpdateActivity;
import com.rennelia.sharefile.softwareupdate.UpdateUtils;
import com.rennelia.sharefile.softwareupdate.controller.AppApiController;
import com.rennelia.sharefile.softwareupdate.controller.UpdateResponse;
import com.rennelia.sharefile.softwareupdate.response.AppDetailsResponse;

import engine.app.rest.request.DataRequest;
import engine.app.server.v2.Slave;
import com.rennelia.sharefile.activity.MapperActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.jsoup.Jsoup;

public class NotificationAlarmReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive. getAppIcon, getAppName, notificationWork and the Android
     * O builder in addNewNotification read this field rather than a parameter, so they rely on
     * onReceive having run first.
     */
    private Context context;
    private PackageManager pm;
    /**
     * Scratch values overwritten for every package in getInstalledApps; after the loop they hold
     * the last non-system package's data.
     */
    private String appName, verName, pkgName;
    private Drawable icon;
    /**
     * Written by the expanded-view switches in addNotification and by the content-view switches in
     * addNewNotification. Each call overwrites only as many as it has icons, so bitmaps from an
     * earlier call can remain in the rest.
     */
    private Bitmap b1, b2, b3, b4, b5;
    /**
     * appArr, verArr and pkgArr, together with iconArr, are parallel: getInstalledApps appends to
     * all of them for the same package, so index i names one app in each. NewUpdateVersion reads
     * pkgArr.get(i) with verArr.get(i) and depends on that alignment.
     */
    private ArrayList<String> appArr;
    private ArrayList<String> verArr;
    private ArrayList<String> pkgArr;

    /**
     * Serves as the request code of both PendingIntents, the value of the "TYPE_4" extra and the
     * id passed to notify, so each notification posted by addNotification or addNewNotification
     * replaces the previous one.
     */
    private int notificationId = 1201;
    /**
     * A second NotificationPreference built from the same context as preferences; it is read only
     * for the last-notification time and the service period in notificationWork.
     */
    private NotificationPreference pref;
    private NotificationView notificationView;
    /**
     * Filled by getDNDDiffTime, which may shift one of the two calendars by a day when the quiet
     * window crosses midnight.
     */
    private Calendar startCal;
    private Calendar endCal;

    /**
     * Rebuilt in notificationWork as checkList followed by variesList; its first entry supplies
     * the app name in the title.
     */
    private ArrayList<String> updatePackageName;

    private ArrayList<Drawable> iconArr;

    private ServicesUtils servicesUtils;
    /**
     * Result of the last getDNDDiffTime run. It is kept in a field because that method returns it
     * unchanged when now equals the window end to the millisecond.
     */
    private boolean checkDND;
    /**
     * Written only by the compact-view switches in addNotification; the more-than-five branches
     * declare locals with the same names that hide these fields.
     */
    private Bitmap B1, B2, B3, B4, B5;
    /**
     * Packages whose fetched version differs from the installed one. The NewUpdateVersion
     * constructor makes a new list, doInBackground fills it, and onUpdateFound may append more
     * before notificationWork reads it.
     */
    private ArrayList<String> checkList;

    /**
     * Each Lastvalue is the stored time of the feature's previous run in milliseconds, and each
     * Finalvalue is the time elapsed since then. Example: last 1,000,000 and now 1,600,000 give
     * 600,000, which fires the feature if its period is 600,000 or less.
     */
    private long junkFinalvalue, junkLastvalue;
    private long cacheFinalvalue, cacheLastvalue;
    private long imageDupLastvalue, imageDupFinalvalue;
    private long batchLastValue, batchFinalValue;
    private NotificationPreference preferences;
    /**
     * Reassigned on every post; the notification keeps the PendingIntents built from them.
     */
    private Intent tapIntent, cancelIntent;
    private FirebaseAnalytics mAnalytics;

    /**
     * Decides on each alarm broadcast which notifications to trigger. The package lists are built
     * first because the update task reads pkgArr. Each period check stores its own time, so each
     * feature runs at most once per period. The four checks are independent, so any number of them
     * can fire on one broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Every field is reset here, so each broadcast starts from empty lists and freshly read
        // preferences.
        this.context = context;
        mAnalytics = FirebaseAnalytics.getInstance(context);
        notificationView = new NotificationView();
        preferences = new NotificationPreference(context);
        pm = context.getPackageManager();
        servicesUtils = new ServicesUtils(context);
        pref = new NotificationPreference(context);
        appArr = new ArrayList<>();
        pkgArr = new ArrayList<>();
        verArr = new ArrayList<>();
        iconArr = new ArrayList<>();
        updatePackageName = new ArrayList<>();
        // Besides returning a list, this fills appArr, pkgArr, verArr and iconArr. It must run
        // before NewUpdateVersion is started, because that task iterates pkgArr.
        apps = getInstalledApps();
        System.out.println("NotificationService size" + apps.size());

        // A stored time of 0 makes the elapsed value equal to the current time, so that feature's
        // period is always met. The inner != 0 tests then skip the notification and only store the
        // time, which seeds the schedule on the first run.
        cacheLastvalue = preferences.getLastCacheTime();
        junkLastvalue = preferences.getLastJunkTime();
        imageDupLastvalue = preferences.getLastImageDupTime();
        batchLastValue = preferences.getLastBatchTime();

        // One clock reading is shared, so all four elapsed values are measured from the same
        // instant.
        long currentTime = System.currentTimeMillis();
        junkFinalvalue = currentTime - junkLastvalue;
        cacheFinalvalue = currentTime - cacheLastvalue;
        imageDupFinalvalue = currentTime - imageDupLastvalue;
        batchFinalValue = currentTime - batchLastValue;

        // Inside the quiet window nothing runs and no timestamp is stored, so every feature whose
        // period has passed fires on the first broadcast after the window ends. When the window is
        // active, getDNDDiffTime runs a second time for the log line and recomputes both
        // calendars.
        if (preferences.getDNDService() && getDNDDiffTime()) {
            System.out.println("NotificationService getDNDDiffTime " + getDNDDiffTime());
        } else {
            // The update check needs a connection and the isKeyChecked preference. execute returns
            // at once and the task finishes later, so the checks below do not wait for it. This
            // catch covers only starting the task; per-package failures are caught inside
            // doInBackground.
            if (servicesUtils.checkConnection() && preferences.isKeyChecked()) {
                try {
                    new NewUpdateVersion(context).execute();
                } catch (Exception e) {
                    System.out.println("NotificationService Exception " + e.getMessage());
                }
            }

            // The batch notification and the stored time both sit inside this test, so between two
            // periods nothing is shown however often the alarm fires.
            if (batchFinalValue >= preferences.getBatchTime()) {
                if (batchLastValue != 0) {
                    BaseActivity.onClickButtonFirebaseAnalytics(mAnalytics, "AN_BATCH_UNINSTALL_NOTIF_TRIGGERED", 1, "AN_BATCH_UNINSTALL_NOTIF_TRIGGERED");

                    // A stored batch count of 0 falls back to the number of downloaded apps.
                    // Example: batch count 0 with 14 downloaded apps posts "14 " with the same
                    // texts.
                    int batchCount = AppPreference.getInstance(context).getBatchCount();
                    if (batchCount != 0) {
                        notificationView.addBatchNotification(batchCount + " ", "Unused Apps Found", "Tap to uninstall", context);
                    } else {
                        int downloadedAppCount = new SystemInfoUtil(context).getAllDownloadedApps().size();
                        notificationView.addBatchNotification(downloadedAppCount + " ", "Unused Apps Found", "Tap to uninstall", context);
                    }
                }
                // Stored whether or not a notification was posted, including on the first run when
                // batchLastValue was 0.
                preferences.setLastBatchTime(System.currentTimeMillis());
            }

            // The cache check runs only below Android O. From O on, this whole block is skipped
            // and the cache timestamp is never updated here.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                if (cacheFinalvalue >= preferences.getCachePeriod()) {
                    if (cacheLastvalue != 0) {
                        // LoadApps is started before the size query and does not hold it back; the
                        // size result arrives through the listener.
                        new LoadApps(this.context).execute();
                        new JunkDataAPI(this.context).getCacheSize(new JunkDataAPI.ICacheSizeListener() {
                            @Override
                            public void onDone(long size, String sizeStr) {
                                // A null size string posts nothing. getHighCacheSwitch is read
                                // when onDone runs, so a change made before the result arrives
                                // still takes effect.
                                if (sizeStr != null) {
                                    if (preferences.getHighCacheSwitch()) {
                                        BaseActivity.onClickButtonFirebaseAnalytics(mAnalytics, "AN_CACHE_CLEANER_NOTIF_TRIGGERED", 12, "AN_CACHE_CLEANER_NOTIF_TRIGGERED");
                                        notificationView.addCacheNotification(sizeStr + " ", context.getResources().getString(R.string.notification_cachetitile), "Tap to clean", NotificationAlarmReceiver.this.context);
                                    }
                                }
                            }
                        });
                        System.out.println("NotificationService For Cache 0");
                    }
                    // Stored right after the query is issued, whether or when onDone is called, so
                    // a failed query waits a full period before the next try.
                    preferences.setLastCacheTime(System.currentTimeMillis());
                }
            }

            //For junk calculation
            if (junkFinalvalue >= preferences.getJunkPeriod()) {
                System.out.println("NotificationService For Junk 6");
                // Follows the cache block's pattern: the first run only seeds the time, and later
                // runs start LoadApps and query the junk size through the listener.
                if (junkLastvalue != 0) {
                    new LoadApps(this.context).execute();
                    // The notification depends on getHighJunkSwitch().
                    new JunkDataAPI(this.context).getJunkSize(new JunkDataAPI.IJunkSizeListener() {
                        @Override
                        public void onDone(long size, String sizeStr) {
                            System.out.println("Notification.onDone cache " + size + " " + sizeStr);
                            if (sizeStr != null) {
                                if (preferences.getHighJunkSwitch()) {
                                    BaseActivity.onClickButtonFirebaseAnalytics(mAnalytics, "AN_JUNK_FILE_CLEANER_NOTIF_TRIGGERED", 123, "AN_JUNK_FILE_CLEANER_NOTIF_TRIGGERED");
                                    // The title is the junk string with a space on each side. The
                                    // size string is passed without the trailing space that the
                                    // cache and batch posts add.
                                    notificationView.addJunkNotification(sizeStr, " " + context.getResources().getString(R.string.notification_junktitle) + " ", context.getResources().getString(R.string.notification_junksubmsg), NotificationAlarmReceiver.this.context);
                                }
                            }
                        }
                    });
                    System.out.println("NotificationService For Junk 0");
                }
                // Stored regardless of the listener's outcome.
                preferences.setLastJunkTime(System.currentTimeMillis());
            }

            //For image finder to get duplicate count for images
            if (imageDupFinalvalue >= preferences.getImageDupPeriod()) {
                System.out.println("NotificationService For Image 7");
                if (imageDupLastvalue != 0) {
                    new LoadApps(this.context).execute();
                    // The scan result arrives through onComplete, and getImageDupSwitch is read at
                    // that moment.
                    new DuplicateDataAPI().startScan(context, new DuplicateDataAPI.IDuplicateScanListener() {
                        @Override
                        public void onComplete(int totalCount, long totalSize) {
                            System.out.println("Notification.onDone image " + totalCount + " " + totalSize + " " + StringUtils.convertFileSize(totalSize));
                            if (String.valueOf(totalCount) != null) {
                                if (preferences.getImageDupSwitch()) {
                                    // Only a positive duplicate count posts. A scan that finds 0
                                    // duplicates posts nothing, yet the time below is still
                                    // stored.
                                    if (totalCount > 0) {
                                        BaseActivity.onClickButtonFirebaseAnalytics(mAnalytics, "AN_JUNK_PHOTO_NOTIF_TRIGGERED", 1234, "AN_JUNK_PHOTO_NOTIF_TRIGGERED");
                                        notificationView.addDuplicatephotosNotification(totalCount + " ", context.getResources().getString(R.string.notifi_duplicatemsg), context.getResources().getString(R.string.notifi_duplicatesubmsg), NotificationAlarmReceiver.this.context);
                                    }
                                    System.out.println("NotificationService For Image 0");
                                }
                            }
                        }
                    });
                }
                // Stored when the scan is started, not when it completes.
                preferences.setLastImageDupTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Holds one entry per non-system package, filled by getInstalledApps; only its size is read,
     * for the log line in onReceive.
     */
    private ArrayList<ApplicationInfo> apps;

    /**
     * Walks the installed packages once, skips system ones, and for each kept package appends its
     * name, package, version and icon to the four parallel lists in the same order. It adds to the
     * lists without clearing them, so onReceive resets them first.
     */
    private ArrayList<ApplicationInfo> getInstalledApps() {
        ArrayList<ApplicationInfo> res = new ArrayList<ApplicationInfo>();

        ArrayList<PackageInfo> packs = (ArrayList<PackageInfo>) pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (isSystemPackage(p)) {
                continue;
            }
            // loadLabel and loadIcon read each package's resources, so this loop's cost grows with
            // the number of installed apps.
            appName = p.applicationInfo.loadLabel(pm).toString();
            // versionName is stored as returned and may be null for a package that declares no
            // version name.
            verName = p.versionName;
            pkgName = p.packageName;
            icon = p.applicationInfo.loadIcon(pm);
            appArr.add(appName);
            pkgArr.add(pkgName);
            verArr.add(verName);
            iconArr.add(icon);
            System.out.println("DeviceApp in NotificationSampleActivity 1" + appName + "  " + verName + "  " + pkgName);
            // A fresh ApplicationInfo, not the package's own, is added for each kept package, so
            // the result list carries only a count.
            ApplicationInfo ai = new ApplicationInfo();

            res.add(ai);
        }
        return res;
    }

    /**
     * Tests the FLAG_SYSTEM bit. Updated system apps keep that bit, so they are skipped as well.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Builds the compact view (R.layout.notification) and the expanded view
     * (R.layout.notification_new), each with up to five icons, and posts them under notificationId. If
     * icons is null or empty, only the title is set. Every element must be non-null, and below
     * Android O each must be a BitmapDrawable, because that path casts directly.
     */
    public void addNotification(String title, ArrayList<Drawable> icons, Context context) {
        System.out.println("NotificationService.addNotification hello notification");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A tap opens MapperActivity with the deeplink extras; addNewNotification uses the same
        // extras on its fallback path.
        tapIntent = new Intent(context, MapperActivity.class);
        tapIntent.putExtra("click_type", "deeplink");
        tapIntent.putExtra("click_value", "update_notification_key");

        cancelIntent = new Intent(context, NotificationCancelReceiver.class);

        // The category is the app's package name and the action is "btn_action". Both take part in
        // Intent matching, so an existing PendingIntent is matched again only with the same
        // values.
        cancelIntent.addCategory(context.getPackageName());
        cancelIntent.setAction("btn_action");
        cancelIntent.putExtra("TYPE_4", notificationId);
        cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Both PendingIntents share request code notificationId. They stay separate because their Intents
        // target different components. FLAG_UPDATE_CURRENT replaces the extras of an existing
        // match with the ones set here.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, notificationId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, notificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Compact view. Icons are placed first, then the title.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        if (icons != null && icons.size() != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Example: 8 icons show the first five, with "..." in R.id.tv. Exactly 5 icons go
                // to case 5 and show no "...". Entries after the fifth are never converted.
                if (icons.size() > 5) {

                    Bitmap B1 = getBitmapFromDrawable(icons.get(0));
                    Bitmap B2 = getBitmapFromDrawable(icons.get(1));
                    Bitmap B3 = getBitmapFromDrawable(icons.get(2));
                    Bitmap B4 = getBitmapFromDrawable(icons.get(3));
                    Bitmap B5 = getBitmapFromDrawable(icons.get(4));
                    contentView.setImageViewBitmap(R.id.image1, B1);
                    contentView.setImageViewBitmap(R.id.image2, B2);
                    contentView.setImageViewBitmap(R.id.image3, B3);
                    contentView.setImageViewBitmap(R.id.image4, B4);
                    contentView.setImageViewBitmap(R.id.image5, B5);
                    contentView.setTextViewText(R.id.tv, "...");
                } else {
                    // Sizes 1 to 5 fill that many image slots from the left; slots left unset keep
                    // whatever the layout defines.
                    switch (icons.size()) {
                        case 1: {
                            B1 = getBitmapFromDrawable(icons.get(0));
                            contentView.setImageViewBitmap(R.id.image1, B1);
                        }
                        break;
                        case 2: {
                            B1 = getBitmapFromDrawable(icons.get(0));
                            B2 = getBitmapFromDrawable(icons.get(1));
                            contentView.setImageViewBitmap(R.id.image1, B1);
                            contentView.setImageViewBitmap(R.id.image2, B2);
                        }
                        break;
                        case 3: {
                            B1 = getBitmapFromDrawable(icons.get(0));
                            B2 = getBitmapFromDrawable(icons.get(1));
                            B3 = getBitmapFromDrawable(icons.get(2));
                            contentView.setImageViewBitmap(R.id.image1, B1);
                            contentView.setImageViewBitmap(R.id.image2, B2);
                            contentView.setImageViewBitmap(R.id.image3, B3);
                        }
                        break;
                        case 4: {
                            B1 = getBitmapFromDrawable(icons.get(0));
                            B2 = getBitmapFromDrawable(icons.get(1));
                            B3 = getBitmapFromDrawable(icons.get(2));
                            B4 = getBitmapFromDrawable(icons.get(3));
                            contentView.setImageViewBitmap(R.id.image1, B1);
                            contentView.setImageViewBitmap(R.id.image2, B2);
                            contentView.setImageViewBitmap(R.id.image3, B3);
                            contentView.setImageViewBitmap(R.id.image4, B4);
                        }
                        break;
                        case 5: {
                            B1 = getBitmapFromDrawable(icons.get(0));
                            B2 = getBitmapFromDrawable(icons.get(1));
                            B3 = getBitmapFromDrawable(icons.get(2));
                            B4 = getBitmapFromDrawable(icons.get(3));
                            B5 = getBitmapFromDrawable(icons.get(4));
                            contentView.setImageViewBitmap(R.id.image1, B1);
                            contentView.setImageViewBitmap(R.id.image2, B2);
                            contentView.setImageViewBitmap(R.id.image3, B3);
                            contentView.setImageViewBitmap(R.id.image4, B4);
                            contentView.setImageViewBitmap(R.id.image5, B5);
                        }
                        break;
                    }
                }
            } else {

                // Below Android O the limit is 7. Sizes 6 and 7 go to the switch and show five
                // icons without "...", while 8 or more show five with "...".
                if (icons.size() > 7) {

                    Bitmap B1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                    Bitmap B2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                    Bitmap B3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                    Bitmap B4 = ((BitmapDrawable) icons.get(3)).getBitmap();
                    Bitmap B5 = ((BitmapDrawable) icons.get(4)).getBitmap();
                    contentView.setImageViewBitmap(R.id.image1, B1);
                    contentView.setImageViewBitmap(R.id.image2, B2);
                    contentView.setImageViewBitmap(R.id.image3, B3);
                    contentView.setImageViewBitmap(R.id.image4, B4);
                    contentView.setImageViewBitmap(R.id.image5, B5);
                    contentView.setTextViewText(R.id.tv, "...");
                } else {
                    switch (icons.size()) {
                        case 1: {
                            B1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, B1);
                        }
                        break;
                        case 2: {
                            B1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            B2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, B1);
                            contentView.setImageViewBitmap(R.id.image2, B2);
                        }
                        break;
                        case 3: {
                            B1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            B2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            B3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, B1);
                            contentView.setImageViewBitmap(R.id.image2, B2);
                            contentView.setImageViewBitmap(R.id.image3, B3);
                        }
                        break;
                        case 4: {
                            B1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            B2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            B3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                            B4 = ((BitmapDrawable) icons.get(3)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, B1);
                            contentView.setImageViewBitmap(R.id.image2, B2);
                            contentView.setImageViewBitmap(R.id.image3, B3);
                            contentView.setImageViewBitmap(R.id.image4, B4);
                        }
                        break;
                        case 5: {
                            B1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            B2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            B3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                            B4 = ((BitmapDrawable) icons.get(3)).getBitmap();
                            B5 = ((BitmapDrawable) icons.get(4)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, B1);
                            contentView.setImageViewBitmap(R.id.image2, B2);
                            contentView.setImageViewBitmap(R.id.image3, B3);
                            contentView.setImageViewBitmap(R.id.image4, B4);
                            contentView.setImageViewBitmap(R.id.image5, B5);
                        }
                        break;
                        case 6: {
                            B1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            B2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            B3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                            B4 = ((BitmapDrawable) icons.get(3)).getBitmap();
                            B5 = ((BitmapDrawable) icons.get(4)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, B1);
                            contentView.setImageViewBitmap(R.id.image2, B2);
                            contentView.setImageViewBitmap(R.id.image3, B3);
                            contentView.setImageViewBitmap(R.id.image4, B4);
                            contentView.setImageViewBitmap(R.id.image5, B5);
                        }
                        break;
                        case 7: {
                            B1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            B2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            B3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                            B4 = ((BitmapDrawable) icons.get(3)).getBitmap();
                            B5 = ((BitmapDrawable) icons.get(4)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, B1);
                            contentView.setImageViewBitmap(R.id.image2, B2);
                            contentView.setImageViewBitmap(R.id.image3, B3);
                            contentView.setImageViewBitmap(R.id.image4, B4);
                            contentView.setImageViewBitmap(R.id.image5, B5);
                        }
                        break;
                    }
                }
            }
        }
        // The title is set on both paths, also when icons is null or empty.
        contentView.setTextViewText(R.id.contentTitle, title);

        // The expanded view repeats the icon placement but never sets the "..." text.
        RemoteViews bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_new);
        if (icons != null && icons.size() != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Example: from Android O, 6 icons show the first five; 5 or fewer go to the
                // matching case.
                if (icons.size() > 5) {

                    Bitmap B1 = getBitmapFromDrawable(icons.get(0));
                    Bitmap B2 = getBitmapFromDrawable(icons.get(1));
                    Bitmap B3 = getBitmapFromDrawable(icons.get(2));
                    Bitmap B4 = getBitmapFromDrawable(icons.get(3));
                    Bitmap B5 = getBitmapFromDrawable(icons.get(4));
                    bigContentView.setImageViewBitmap(R.id.image1, B1);
                    bigContentView.setImageViewBitmap(R.id.image2, B2);
                    bigContentView.setImageViewBitmap(R.id.image3, B3);
                    bigContentView.setImageViewBitmap(R.id.image4, B4);
                    bigContentView.setImageViewBitmap(R.id.image5, B5);
                } else {
                    switch (icons.size()) {
                        case 1: {
                            b1 = getBitmapFromDrawable(icons.get(0));
                            bigContentView.setImageViewBitmap(R.id.image1, b1);
                        }
                        break;
                        case 2: {
                            b1 = getBitmapFromDrawable(icons.get(0));
                            b2 = getBitmapFromDrawable(icons.get(1));
                            bigContentView.setImageViewBitmap(R.id.image1, b1);
                            bigContentView.setImageViewBitmap(R.id.image2, b2);
                        }
                        break;
                        case 3: {
                            b1 = getBitmapFromDrawable(icons.get(0));
                            b2 = getBitmapFromDrawable(icons.get(1));
                            b3 = getBitmapFromDrawable(icons.get(2));
                            bigContentView.setImageViewBitmap(R.id.image1, b1);
                            bigContentView.setImageViewBitmap(R.id.image2, b2);
                            bigContentView.setImageViewBitmap(R.id.image3, b3);

                        }
                        break;
                        case 4: {
                            b1 = getBitmapFromDrawable(icons.get(0));
                            b2 = getBitmapFromDrawable(icons.get(1));
                            b3 = getBitmapFromDrawable(icons.get(2));
                            b4 = getBitmapFromDrawable(icons.get(3));
                            bigContentView.setImageViewBitmap(R.id.image1, b1);
                            bigContentView.setImageViewBitmap(R.id.image2, b2);
                            bigContentView.setImageViewBitmap(R.id.image3, b3);
                            bigContentView.setImageViewBitmap(R.id.image4, b4);
                        }
                        break;
                        case 5: {
                            b1 = getBitmapFromDrawable(icons.get(0));
                            b2 = getBitmapFromDrawable(icons.get(1));
                            b3 = getBitmapFromDrawable(icons.get(2));
                            b4 = getBitmapFromDrawable(icons.get(3));
                            b5 = getBitmapFromDrawable(icons.get(4));
                            bigContentView.setImageViewBitmap(R.id.image1, b1);
                            bigContentView.setImageViewBitmap(R.id.image2, b2);
                            bigContentView.setImageViewBitmap(R.id.image3, b3);
                            bigContentView.setImageViewBitmap(R.id.image4, b4);
                            bigContentView.setImageViewBitmap(R.id.image5, b5);
                        }
                        break;
                    }
                }
            } else {
                // Below Android O the limit here is 24, and the switch has cases only for 1 to 5.
                // So with 6 to 24 icons no image is set on the expanded view, and from 25 on the
                // first five are set.
                if (icons.size() > 24) {

                    Bitmap B1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                    Bitmap B2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                    Bitmap B3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                    Bitmap B4 = ((BitmapDrawable) icons.get(3)).getBitmap();
                    Bitmap B5 = ((BitmapDrawable) icons.get(4)).getBitmap();
                    bigContentView.setImageViewBitmap(R.id.image1, B1);
                    bigContentView.setImageViewBitmap(R.id.image2, B2);
                    bigContentView.setImageViewBitmap(R.id.image3, B3);
                    bigContentView.setImageViewBitmap(R.id.image4, B4);
                    bigContentView.setImageViewBitmap(R.id.image5, B5);
                } else {
                    switch (icons.size()) {
                        case 1: {
                            b1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            bigContentView.setImageViewBitmap(R.id.image1, b1);
                            System.out.println("NotificationService.addNotification 1");
                        }
                        break;
                        case 2: {
                            b1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            b2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            bigContentView.setImageViewBitmap(R.id.image1, b1);
                            bigContentView.setImageViewBitmap(R.id.image2, b2);
                            System.out.println("NotificationService.addNotification 2");
                        }
                        break;
                        case 3: {
                            b1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            b2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            b3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                            bigContentView.setImageViewBitmap(R.id.image1, b1);
                            bigContentView.setImageViewBitmap(R.id.image2, b2);
                            bigContentView.setImageViewBitmap(R.id.image3, b3);
                            System.out.println("NotificationService.addNotification 3");
                        }
                        break;
                        case 4: {
                            b1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            b2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            b3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                            b4 = ((BitmapDrawable) icons.get(3)).getBitmap();
                            bigContentView.setImageViewBitmap(R.id.image1, b1);
                            bigContentView.setImageViewBitmap(R.id.image2, b2);
                            bigContentView.setImageViewBitmap(R.id.image3, b3);
                            bigContentView.setImageViewBitmap(R.id.image4, b4);
                            System.out.println("NotificationService.addNotification 4");
                        }
                        break;
                        case 5: {
                            b1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            b2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            b3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                            b4 = ((BitmapDrawable) icons.get(3)).getBitmap();
                            b5 = ((BitmapDrawable) icons.get(4)).getBitmap();
                            bigContentView.setImageViewBitmap(R.id.image1, b1);
                            bigContentView.setImageViewBitmap(R.id.image2, b2);
                            bigContentView.setImageViewBitmap(R.id.image3, b3);
                            bigContentView.setImageViewBitmap(R.id.image4, b4);
                            bigContentView.setImageViewBitmap(R.id.image5, b5);
                            System.out.println("NotificationService.addNotification 5");
                        }
                        break;
                    }
                }
            }
        }
        bigContentView.setTextViewText(R.id.contentTitle, title);
        // Only the expanded view wires R.id.button to the cancel broadcast; the compact view has
        // no handler besides the notification's own tap.
        bigContentView.setOnClickPendingIntent(R.id.button, pendingIntentCancel);

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one. The builder
            // below uses the same literal "12345", so the two must stay equal for the post to land
            // in this channel.
            String NOTIFICATION_CHANNEL_ID = "12345";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Share all", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Share all Notification");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // setContentText also carries the title, for places that show the standard text instead of
        // the custom views.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "12345")
                .setContentText(title)
                .setCustomContentView(contentView)
                .setCustomBigContentView(bigContentView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.app_icon);
        }
        notification = builder.build();
        // contentIntent is set on the built Notification, so a tap sends tapIntent, and
        // FLAG_AUTO_CANCEL dismisses it on tap. From Android O, sound and vibration follow the
        // channel, so the defaults bits matter only on older versions.
        notification.contentIntent = mPendingIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Uses the same id as addNewNotification, so whichever posts last replaces the other.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Posts the update notification. The analytics event is recorded first, so it is logged even
     * if building the notification throws; notificationWork catches such exceptions.
     */
    private void addNewNotification(String title, ArrayList<Drawable> icons, Context context) {
        BaseActivity.onClickButtonFirebaseAnalytics(mAnalytics, "AN_SOFT_UPDATE_NOTIF_TRIGGERED", 12345, "AN_SOFT_UPDATE_NOTIF_TRIGGERED");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When Slave.ETC_4 equals "1" (case ignored) the tap opens the update list directly;
        // otherwise it goes through MapperActivity, as addNotification's tap does.
        if (Slave.ETC_4.equalsIgnoreCase("1")) {
            tapIntent = new Intent(context, SoftwareUpdateActivity.class);
            tapIntent.putExtra(UpdateUtils.KEY_DATA, UpdateUtils.KEY_UPDATE_FOUND);
        } else {
            tapIntent = new Intent(context, MapperActivity.class);
            tapIntent.putExtra("click_type", "deeplink");
            tapIntent.putExtra("click_value", "update_notification_key");
        }


        cancelIntent = new Intent(context, NotificationCancelReceiver.class);

        cancelIntent.addCategory(context.getPackageName());
        cancelIntent.setAction("btn_action");
        cancelIntent.putExtra("TYPE_4", notificationId);
        cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent mPendingIntent = PendingIntent.getActivity(context, notificationId, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Here the cancel intent is a broadcast to NotificationCancelReceiver, carrying the
        // notification id 1201 in the "TYPE_4" extra.
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, notificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // This one RemoteViews object serves below as both the compact and the expanded view.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_new);
        if (icons != null && icons.size() != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Here the cut is at five: 5 or more icons show the first five, and the switch
                // covers 1 to 4. Unlike addNotification, the same limit holds below Android O.
                if (icons.size() >= 5) {

                    Bitmap B1 = getBitmapFromDrawable(icons.get(0));
                    Bitmap B2 = getBitmapFromDrawable(icons.get(1));
                    Bitmap B3 = getBitmapFromDrawable(icons.get(2));
                    Bitmap B4 = getBitmapFromDrawable(icons.get(3));
                    Bitmap B5 = getBitmapFromDrawable(icons.get(4));
                    contentView.setImageViewBitmap(R.id.image1, B1);
                    contentView.setImageViewBitmap(R.id.image2, B2);
                    contentView.setImageViewBitmap(R.id.image3, B3);
                    contentView.setImageViewBitmap(R.id.image4, B4);
                    contentView.setImageViewBitmap(R.id.image5, B5);
                } else {
                    switch (icons.size()) {
                        case 1: {
                            b1 = getBitmapFromDrawable(icons.get(0));
                            contentView.setImageViewBitmap(R.id.image1, b1);
                        }
                        break;
                        case 2: {
                            b1 = getBitmapFromDrawable(icons.get(0));
                            b2 = getBitmapFromDrawable(icons.get(1));
                            contentView.setImageViewBitmap(R.id.image1, b1);
                            contentView.setImageViewBitmap(R.id.image2, b2);
                        }
                        break;
                        case 3: {
                            b1 = getBitmapFromDrawable(icons.get(0));
                            b2 = getBitmapFromDrawable(icons.get(1));
                            b3 = getBitmapFromDrawable(icons.get(2));
                            contentView.setImageViewBitmap(R.id.image1, b1);
                            contentView.setImageViewBitmap(R.id.image2, b2);
                            contentView.setImageViewBitmap(R.id.image3, b3);

                        }
                        break;
                        case 4: {
                            b1 = getBitmapFromDrawable(icons.get(0));
                            b2 = getBitmapFromDrawable(icons.get(1));
                            b3 = getBitmapFromDrawable(icons.get(2));
                            b4 = getBitmapFromDrawable(icons.get(3));
                            contentView.setImageViewBitmap(R.id.image1, b1);
                            contentView.setImageViewBitmap(R.id.image2, b2);
                            contentView.setImageViewBitmap(R.id.image3, b3);
                            contentView.setImageViewBitmap(R.id.image4, b4);
                        }
                        break;
                    }
                }
            } else {
                if (icons.size() >= 5) {

                    Bitmap B1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                    Bitmap B2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                    Bitmap B3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                    Bitmap B4 = ((BitmapDrawable) icons.get(3)).getBitmap();
                    Bitmap B5 = ((BitmapDrawable) icons.get(4)).getBitmap();
                    contentView.setImageViewBitmap(R.id.image1, B1);
                    contentView.setImageViewBitmap(R.id.image2, B2);
                    contentView.setImageViewBitmap(R.id.image3, B3);
                    contentView.setImageViewBitmap(R.id.image4, B4);
                    contentView.setImageViewBitmap(R.id.image5, B5);
                } else {
                    switch (icons.size()) {
                        case 1: {
                            b1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, b1);
                            System.out.println("NotificationService.addNotification 1");
                        }
                        break;
                        case 2: {
                            b1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            b2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, b1);
                            contentView.setImageViewBitmap(R.id.image2, b2);
                            System.out.println("NotificationService.addNotification 2");
                        }
                        break;
                        case 3: {
                            b1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            b2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            b3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, b1);
                            contentView.setImageViewBitmap(R.id.image2, b2);
                            contentView.setImageViewBitmap(R.id.image3, b3);
                            System.out.println("NotificationService.addNotification 3");
                        }
                        break;
                        case 4: {
                            b1 = ((BitmapDrawable) icons.get(0)).getBitmap();
                            b2 = ((BitmapDrawable) icons.get(1)).getBitmap();
                            b3 = ((BitmapDrawable) icons.get(2)).getBitmap();
                            b4 = ((BitmapDrawable) icons.get(3)).getBitmap();
                            contentView.setImageViewBitmap(R.id.image1, b1);
                            contentView.setImageViewBitmap(R.id.image2, b2);
                            contentView.setImageViewBitmap(R.id.image3, b3);
                            contentView.setImageViewBitmap(R.id.image4, b4);
                            System.out.println("NotificationService.addNotification 4");
                        }
                        break;
                    }
                }
            }
        }
        contentView.setTextViewText(R.id.contentTitle, title);
        // The count text is the full number of icons, not the number beyond the five shown.
        // Example: 8 packages give "+8 Apps", while the title built in notificationWork says "+7".
        if (icons != null) {
            contentView.setTextViewText(R.id.tv, "+" + icons.size() + " Apps");
        }
        contentView.setOnClickPendingIntent(R.id.button, pendingIntentCancel);

        Notification notification;

        // From Android O the platform builder is used with the context field. Below O the compat
        // builder is used, and it ignores the channel id on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "12345";
            // Recreating the channel with an existing id updates its name and description. So this
            // call and the one in addNotification relabel the same "12345" channel each time
            // either runs.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Update Software Notification");
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(this.context, NOTIFICATION_CHANNEL_ID)
                    .setContentText(title)
                    .setCustomContentView(contentView)
                    .setCustomBigContentView(contentView);
            builder.setSmallIcon(R.drawable.status_app_icon);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "12345")
                    .setContentText(title).setCustomContentView(contentView)
                    .setCustomBigContentView(contentView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.status_app_icon);
            } else {
                // Below Lollipop a different drawable is used for the small icon.
                builder.setSmallIcon(R.drawable.smart_tool_software);
            }
            notification = builder.build();
        }
        notification.contentIntent = mPendingIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns one entry per package, in input order. A package that is not installed adds null,
     * which keeps positions aligned with the names.
     */
    private ArrayList<Drawable> getAppIcon(ArrayList<String> packageName) {
        ArrayList<Drawable> drawables = new ArrayList<>();
        for (int i = 0; i < packageName.size(); i++) {
            Drawable icon = null;
            try {
                icon = context.getPackageManager().getApplicationIcon(packageName.get(i));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            drawables.add(icon);
        }
        return drawables;
    }

    /**
     * Returns the label of the first package only. It gives "(unknown)" when that package is not
     * installed and an empty string for an empty list.
     */
    private String getAppName(ArrayList<String> packageName) {
        if (packageName.size() > 0) {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo(packageName.get(0), 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
            return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        } else {
            return "";
        }
    }

    /**
     * Builds a calendar for today with the given hour and minute; seconds and milliseconds keep
     * the current values. Example: called at 14:37:12.500 with 22 and 0, it returns today at
     * 22:00:12.500. getStartCalender works the same way.
     */
    public Calendar getEndCalender(int hour, int min) {
        Calendar calender = Calendar.getInstance();
        calender.set(Calendar.HOUR_OF_DAY, hour);
        calender.set(Calendar.MINUTE, min);
        return calender;
    }

    public Calendar getStartCalender(int hour, int min) {
        Calendar calender = Calendar.getInstance();
        calender.set(Calendar.HOUR_OF_DAY, hour);
        calender.set(Calendar.MINUTE, min);
        return calender;
    }

    /**
     * True only when start <= now < end. Both ends are taken on today's date, except that a window
     * ending earlier than it starts spans midnight: its start is taken from yesterday while now is
     * before the end, otherwise its end from tomorrow. Times are read as "H:M" strings, so a value
     * without a colon or with non-digits throws. Example: a 09:00-17:00 window at 12:00 returns
     * true, and so does a 22:00-06:00 window at 23:00 or at 03:00. When diff is exactly 0, no
     * branch runs and the previous checkDND is returned.
     */
    public boolean getDNDDiffTime() {
        // Each time is read as "H:M" and split on the colon; getEndTime is read twice here, once
        // for each part.
        endCal = getEndCalender(Integer.parseInt(preferences.getEndTime().split(":")[0]), Integer.parseInt(preferences.getEndTime().split(":")[1]));
        startCal = getStartCalender(Integer.parseInt(preferences.getStartTime().split(":")[0]), Integer.parseInt(preferences.getStartTime().split(":")[1]));
        // Compares minutes since midnight. Example: a start of 22:00 is 1320 and an end of 06:00
        // is 360; 360 < 1320 marks a window across midnight.
        if (endCal.get(Calendar.HOUR_OF_DAY) * 60 + endCal.get(Calendar.MINUTE) < startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE)) {
            // If today's end is still ahead, now lies in the early-morning part of the window, so
            // the start moves back to yesterday. Otherwise the end moves forward to tomorrow.
            if (endCal.getTimeInMillis() > System.currentTimeMillis()) {
                startCal.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                endCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        // Positive while the end is still ahead of now.
        long diff = endCal.getTimeInMillis() - System.currentTimeMillis();
        System.out.println("147 here is the end ." + endCal.getTimeInMillis());
        System.out.println("147 here is the currentTime." + System.currentTimeMillis());
        System.out.println("147 here is the diff." + diff);
        // A start later than now means the window has not begun. This test runs first, so diff is
        // consulted only once the start has been reached.
        if (startCal.getTimeInMillis() > System.currentTimeMillis()) {
            System.out.println("147 here is the service wrking.");
            checkDND = false;
        } else if (diff > 0) {
            System.out.println("147 here is the if part " + diff + "Positive.");
            checkDND = true;
        } else if (diff < 0) {
            checkDND = false;
            System.out.println("147 here is the start " + startCal.getTimeInMillis());
            System.out.println("147 here is the else part" + diff + "Negative.");
        }
        return checkDND;
    }

    /**
     * Uses the drawable's own bitmap when it is a BitmapDrawable that has one. Otherwise it draws
     * the drawable into a new ARGB_8888 bitmap at its intrinsic size, which lets the Android O
     * branches handle icons that are not BitmapDrawable.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1. They get a 1 by
        // 1 bitmap, since createBitmap rejects sizes of zero or less.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable that was passed in, so a shared icon keeps these bounds
        // afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Fetches the listed version of every non-system package off the main thread. It sorts the
     * packages into checkList when the version differs and into variesList when it is listed as
     * "Varies with device". It then hands over to checkUpdateRequest on the main thread.
     */
    private class NewUpdateVersion extends AsyncTask<Void, ArrayList<String>, ArrayList<String>> {
        private Context context;
        private String newVersion;

        /**
         * Creates fresh checkList, variesList and variesListVersion in the outer class, so each
         * run starts empty. Keeping them as outer fields lets onPostExecute and the reply listener
         * share the same lists.
         */
        private NewUpdateVersion(Context context) {
            this.context = context;
            checkList = new ArrayList<>();
            variesList = new ArrayList<>();
            variesListVersion = new ArrayList<>();
        }

        /**
         * Runs on a background thread. Index i reads pkgArr and verArr together, as
         * getInstalledApps filled them.
         */
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            for (int i = 0; i < pkgArr.size(); i++) {

                try {
                    // package_name is an outer field, written here on the background thread.
                    package_name = pkgArr.get(i);
                    if (package_name != null) {
                        // One blocking request per package, with a 30 s timeout. The version is
                        // the text of the element following the div whose own text contains
                        // "Current Version". The system property sharefile.store_page can point
                        // the page address elsewhere.
                        newVersion = Jsoup.connect(System.getProperty("sharefile.store_page", "https://play.google.com/store/apps/details?id=") + package_name)
                                .timeout(30000)
                                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                                .referrer("http://www.google.com")
                                .get()
                                .select("div:containsOwn(Current Version)")
                                .next()
                                .text();

                        // There are three outcomes. The same version adds nothing. "Varies with
                        // device" (case ignored) puts the package in variesList and its installed
                        // version at the same index in variesListVersion. Any other value adds the
                        // package to checkList; for example, installed "2.1" with fetched "2.3".
                        if (verArr.get(i).equals(newVersion)) {
                            System.out.println("equals in NotificationService");
                        } else if (newVersion.equalsIgnoreCase("Varies with device")) {
                            variesList.add(package_name);
                            variesListVersion.add(verArr.get(i));
                        } else {
                            checkList.add(package_name);

                        }
                    }
                } catch (Exception e) {
                    // A failure for one package, such as a network error or timeout, skips only
                    // that package and the loop continues.
                    System.out.println("here is exception asynctask  " + e);
                }
            }
            // The returned list is the checkList field itself, so result in onPostExecute and
            // checkList are one object.
            return checkList;
        }

        /**
         * Runs on the main thread after doInBackground and passes the three outer lists to
         * checkUpdateRequest.
         */
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            System.out.println("here is the appPkgName " + result.size());
            checkUpdateRequest(context, variesList, variesListVersion, checkList);
        }
    }

    private ArrayList<String> variesList;
    private ArrayList<String> variesListVersion;
    private String package_name;

    /**
     * Asks the server, through AppApiController, for the versions of the "Varies with device"
     * packages, and on reply or error continues to notificationWork. The parameters are the outer
     * lists passed by onPostExecute, so changes made here also show through the fields.
     */
    private void checkUpdateRequest(Context context, ArrayList<String> variesList, ArrayList<String> variesListVersion, ArrayList<String> checkList) {

        DataRequest dataRequest = new DataRequest();

        AppApiController apiController = new AppApiController(context, new UpdateResponse() {
            @Override
            public void onResponseObtained(Object response, int responseFor, boolean isFromCache) {
                new ServerDataHandler().parseUpdateVersionData(response.toString(), new ServerDataHandler.checkUpdateFound() {
                    @Override
                    public void onUpdateFound(ArrayList<AppDetailsResponse> appDetailsResponse) {
                        // variesList is emptied and refilled with only the packages the server
                        // also reports as "Varies with device".
                        variesList.clear();
                        for (int i = 0; i < appDetailsResponse.size(); i++) {
                            System.out.println("NotificationService.onUpdateFound notification ");

                            // The i-th reply entry is compared with variesListVersion.get(i), so
                            // the reply must list packages in the order sent and no more than were
                            // sent. Example: sending a and b with installed "1.0" and "2.0", a
                            // reply of a at "1.0" and b at "2.1" adds b to checkList and drops a.
                            if (appDetailsResponse.get(i).version.equalsIgnoreCase("Varies with device")) {
                                variesList.add(appDetailsResponse.get(i).package_name);
                                System.out.println("NotificationService.onUpdateFound 3");

                            } else if (variesListVersion.get(i).equals(appDetailsResponse.get(i).version)) {
                                System.out.println("NotificationService.onUpdateFound 2");

                            } else {
                                System.out.println("NotificationService.onUpdateFound 1");
                                checkList.add(appDetailsResponse.get(i).package_name);
                                System.out.println("0912 MyAlarmReceiver.onUpdateFound " + appDetailsResponse.get(i).version + " " + appDetailsResponse.get(i).package_name);
                            }

                        }
                        notificationWork(checkList, variesList);
                    }
                });
            }

            @Override
            public void onErrorObtained(String message, int responseFor) {
                System.out.println("NotificationService.onErrorObtained " + message);
                notificationWork(checkList, variesList);
            }
        }, 1);

        // The package list is given to the controller before the request is sent; the reply
        // arrives at the listener above.
        apiController.checkUpdateRequest(variesList);
        apiController.sendCheckUpdateRequest(dataRequest, false);
    }

    /**
     * Saves both lists to preferences on every call, even when they are empty, then posts at most
     * one notification per service period. The title names the first package and counts the rest.
     */
    private void notificationWork(ArrayList<String> checkList, ArrayList<String> variesList) {
        updatePackageName = new ArrayList<>();
        preferences.setUpdateApps(checkList);
        preferences.setVariesApps(variesList);
        updatePackageName.addAll(checkList);
        updatePackageName.addAll(variesList);

        if (updatePackageName != null && updatePackageName.size() > 0) {
            firstappName = getAppName(updatePackageName);
            // Counts the packages besides the first. Example: three packages give appSize 2 and a
            // title of the first app's name, then "+2 ", then the notification_msg string.
            appSize = updatePackageName.size() - 1;
            long lastTime = pref.getLastNotificationTime();
            // The period is checked against the last post time stored in pref, not preferences.
            if ((System.currentTimeMillis() - lastTime) >= pref.getServiceTime()) {
                // A stored time of 0 only records now, so the first time updates are found no
                // notification appears.
                if (lastTime != 0) {
                    // With exactly one package appSize is 0 and nothing is posted, though the time
                    // below is still stored.
                    if (firstappName != null && appSize != 0) {
                        if (appSize > 0) {
                            try {
                                // Any exception from building or posting is printed and swallowed,
                                // so the stored time below still advances.
                                addNewNotification(firstappName + "+" + appSize + " " + context.getString(R.string.notification_msg), getAppIcon(updatePackageName), context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Stored whenever the period has passed, whether or not anything was posted.
                pref.setLastNotificationTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Set by notificationWork: the first app's name and the number of other packages, used to
     * build the title.
     */
    private String firstappName;
    private int appSize;
}
