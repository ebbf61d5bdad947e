/*
 * Copies the installed APK of each given app into a backup folder on a background thread while a
 * dialog blocks the screen, then hands the copied apps to a callback. A caller builds it with a
 * callback and a context that can show a dialog, may call setMessage, and then calls execute with
 * one list of AppInfo. doInBackground runs extractApkOld for each app, which adds each success to
 * extractedApps. onPostExecute closes the dialog and passes that list to ICallback.onDone. Each
 * copied AppInfo has its path changed to the backup file.
 */
package com.rennelia.sharefile.fmanager.appsbackup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.BackupActivity;
import com.rennelia.sharefile.activity.SendActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The raw List parameter is read as a list of AppInfo, and only the first list given to execute is
 * used. Progress values are pairs of an increment and a dialog message.
 */
public class ExtractAPK extends AsyncTask<List, String, Boolean> {
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MULTIPLE = 2;
    private ProgressDialog dialog;
    private Context mContext;
    private ICallback mCallback;
    private String mMessage = "";
    /**
     * Filled on the worker thread and read in onPostExecute. It holds the caller's own AppInfo
     * objects, in input order.
     */
    private List<AppInfo> extractedApps = new ArrayList<>();
    /**
     * Starts at 0, which matches neither constant, so the dialog gets no title and no max unless
     * this is changed.
     */
    private int progresstype = 0;

    public ExtractAPK(ICallback callback, Context context) {
        mCallback = callback;
        mContext = context;
    }

    /**
     * Read once, in onPreExecute, so it must be set before execute.
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (progresstype == TYPE_MULTIPLE)
            dialog.setTitle(mContext.getString(R.string.gen_apk));
        // Back presses can't close the dialog; only onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage(String.format(Locale.getDefault(), mContext.getString(R.string.backing_up), mMessage));
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(List... arrayLists) {
        boolean res = true;
        try {
            // Called with no list, this throws. The catch below handles it, and the task returns
            // false.
            List<AppInfo> list = arrayLists[0];
            if (progresstype == TYPE_MULTIPLE)
                dialog.setMax(list.size());
            for (AppInfo info : list) {
                // "1" makes onProgressUpdate advance the bar one step per app, and the app name
                // becomes the dialog message.
                String arr[] = {"1", info.getAppName()};
                if (progresstype == TYPE_MULTIPLE)
                    publishProgress(arr);
                System.out.println("<<<checking ExtractAPK.makeApk " + info.getPath());
                // extractApkOld handles its own IO and lookup failures, so one bad app doesn't
                // stop the loop. An unchecked exception still ends the loop for the apps after it.
                extractApkOld(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True once any app was copied; for example, 1 of 3 gives true. onPostExecute ignores this
        // value and passes the list itself.
        if (extractedApps.size() > 0)
            res = true;
        else
            res = false;
        return res;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Runs on the UI thread, and values[0] must parse as an int.
        dialog.incrementProgressBy(Integer.parseInt(values[0]));
        dialog.setMessage(values[1]);
    }

    @Override
    protected void onPostExecute(Boolean b) {
        dialog.dismiss();
        // The list is passed even when empty, so the callback decides success from its size.
        mCallback.onDone(extractedApps);
    }

    /**
     * Copies the file at info.getPath() into SendActivity.PATH as the app name plus .apk and
     * repoints info at the copy. If the folder exists, an existing file of that name is left alone
     * and the app is not added. If the folder is missing, it is created and the copy runs without
     * that check.
     */
    private void makeApk(AppInfo info) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        String extractedFileName = info.getAppName();
        InputStream is = null;
        OutputStream os = null;

        File src = new File(info.getPath());
        File dir = new File(SendActivity.PATH);

        if (dir.exists() && dir.isDirectory()) {
            try {
                File file = new File(dir, extractedFileName + ".apk");
                if (file.createNewFile()) {
                    is = new FileInputStream(src);
                    os = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) > 0)
                        os.write(buf, 0, len);
                    is.close();
                    os.close();
                    info.setPath(file.getAbsolutePath());
                    extractedApps.add(info);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                dir.mkdirs();
                File file = new File(dir, extractedFileName + ".apk");
                file.createNewFile();
                is = new FileInputStream(src);
                os = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) > 0)
                    os.write(buf, 0, len);
                is.close();
                os.close();
                info.setPath(file.getAbsolutePath());
                extractedApps.add(info);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void extractApkOld(AppInfo info) {
        System.out.println("<<<checking ExtractAPK.extractApkOld1 " + info.getPackageName());
        File apkFile = null;
        File file = null;
        PackageInfo pinfo = null;
        try {
            // A package that isn't installed leaves pinfo null, and nothing is copied for it.
            pinfo = mContext.getPackageManager().getPackageInfo(info.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            int flags = pinfo.applicationInfo.flags;
            // system apps are skipped
            if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apkFile = new File(pinfo.applicationInfo.publicSourceDir);
                try {
                    String extractedFileName = info.getAppName();

                    File backupDir;
                    String state = Environment.getExternalStorageState();
                    // Uses BackupActivity.APK_PATH when external storage is mounted, otherwise the
                    // app's own cache folder.
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        backupDir = new File(BackupActivity.APK_PATH);
                    } else {
                        backupDir = mContext.getCacheDir();
                    }
                    // If the folder can't be created, exist stays false and the app is skipped
                    // without an error, so it stays out of extractedApps.
                    boolean exist = backupDir.exists();
                    if (!exist) {
                        exist = backupDir.mkdirs();
                    }
                    if (exist) {
                        System.out.println("<<<checking ExtractAPK.extractApkOld " + extractedFileName + " - " + extractedFileName.contains("/"));
                        if (extractedFileName.contains("/")) {
                            // A slash would be read as a folder separator in the path below, so
                            // "A/B" becomes "A B".
                            extractedFileName = extractedFileName.replace('/', ' ');
                        }
                        // For example, Notes at version 2.1 becomes Notes_V2.1.apk.
                        file = new File(backupDir.getPath() + "/" + extractedFileName + "_V" + info.getAppVersion() + ".apk");
                        // createNewFile returns false when the file is already there. exists()
                        // then lets a repeat backup of the same version overwrite that file
                        // instead of skipping it.
                        if (file.createNewFile() || file.exists()) {
                            // Both streams are closed on the way out, a failed copy included.
                            try (InputStream is = new FileInputStream(apkFile);
                                 OutputStream os = new FileOutputStream(file)) {
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = is.read(buf)) > 0)
                                    os.write(buf, 0, len);
                            }
                            // Reached only after a full copy. From here on, the caller's AppInfo
                            // points at the backup, not the installed APK.
                            info.setPath(file.getAbsolutePath());
                            extractedApps.add(info);
                        } else {
                            System.out.println("<<<checking ExtractAPK.extractApkOld unable to create file");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy leaves no backup behind.
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        }
    }

    public interface ICallback {
        void onDone(List<AppInfo> apps);
    }
}
