/*
 * Static helpers for a peer-to-peer file transfer over a Wi-Fi hotspot. They find the local IPv4
 * address, or check that Wi-Fi is joined to the app's hotspot and return the host's address. They
 * place received files in per-type folders under one main directory on external storage, decode
 * and store profile images, serialize transfer lists (reading them back through a class-name
 * filter), and record per-device transfer history in the background. The static synchronized
 * methods all lock Utils.class, so the hotspot check and the shared date formatter contend for the
 * same lock.
 */
package com.app.share.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.app.share.models.FileData;
import com.app.share.models.TransferDataHistory;
import com.app.share.models.TransferFileData;
import com.rennelia.sharefile.activity.SplashActivityV3;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.fmanager.utils.ProfileDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    public static final long MB = 1024 * 1024;
    public static final String TAG = "Utils";

    /**
     * The int holds the lowest octet in its lowest byte, so it is printed from byte 0 upward; for
     * example 0x0101A8C0 gives 192.168.1.1.
     */
    public static String getIpString(final int address) {
        StringBuilder ipString = new StringBuilder();
        // Each shifted value is masked with 0xff because >> copies the sign bit, so without the
        // mask a high octet of 128 or more would print as a negative number.
        ipString.append((address & 0xff)).append(".").append(
                ((address >> 8) & 0xff)).append(".").append(
                ((address >> 16) & 0xff)).append(".").append(
                ((address >> 24) & 0xff));

        Log.d(TAG, "got ip: " + ipString.toString());
        return ipString.toString();
    }

    /**
     * Returned by getHotSpotIp in place of a real interface address when isLoopback is true.
     */
    static final String LOOPBACK_IP = "127.0.0.1";

    /**
     * Host setting for running both phones on one machine: with the system property
     * sharefile.loopback=true, the receiver's neighbour list and the sender's address are
     * LOOPBACK_IP instead of the kernel's neighbour table and the first network interface.
     */
    static boolean isLoopback() {
        return Boolean.getBoolean("sharefile.loopback");
    }

    /**
     * Walks the interfaces in the order NetworkInterface enumerates them and returns the first
     * IPv4 address of the first interface that passes every filter. It returns null when none
     * qualifies, and it propagates SocketException from the interface queries.
     */
    static public String getHotSpotIp() throws SocketException {
        if (isLoopback()) {
            return LOOPBACK_IP;
        }
        Enumeration<NetworkInterface> nwInterfaces = NetworkInterface.getNetworkInterfaces();
        while (nwInterfaces.hasMoreElements()) {
            NetworkInterface nwInterface = nwInterfaces.nextElement();

            //neglect interface which is loop back
            if (nwInterface.isLoopback()) {
                continue;
            }

            //neglect interface which is virtual
            if (nwInterface.isVirtual()) {
                continue;
            }

            // Interfaces that are down are skipped even when they still list addresses.
            if (!nwInterface.isUp()) {
                continue;
            }

            //neglect point to point interfaces
            if (nwInterface.isPointToPoint()) {
                continue;
            }

            //should have a hardware address aka mac address
            if (nwInterface.getHardwareAddress() == null) {
                continue;
            }

            //only ip4 address should be considered
            //ip6 needs to neglected
            for (Enumeration<InetAddress> enumIpAddr = nwInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                byte[] ipBytes = inetAddress.getAddress();
                // IPv4 addresses are 4 bytes long and IPv6 addresses are 16, so the length alone
                // separates them.
                if (ipBytes.length != 4) {
                    continue;
                }

                // No preference is applied between several IPv4 addresses; the first one
                // enumerated wins.
                return inetAddress.getHostAddress();
            }
        }
        return null;
    }

    /**
     * Returns the hotspot host's dotted address only when Wi-Fi is connected (or getting an
     * address) to a network that wifiApManager recognises as the app's hotspot and DHCP has
     * supplied a server address. Every other path returns null.
     */
    public static synchronized String isConnectedToHotSpot(final Context context, final WifiApManager wifiApManager) {

        final ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;

        NetworkInfo info = null;
        // From Lollipop on, all networks are scanned and the first Wi-Fi one is used; older
        // releases query by type directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : cm.getAllNetworks()) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null) {
                    Log.d(TAG, "Hello Utils.isConnectedToHotSpot " + networkInfo.getTypeName());
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        info = networkInfo;
                        break;
                    }
                }
            }
        } else {
            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        if (info == null) return null; // not connected!

        boolean isWiFi = info.getType() == ConnectivityManager.TYPE_WIFI;
        if (!isWiFi) {
            Log.d(TAG, "Hello Utils.isConnectedToHotSpot not TYPE_WIFI ");
            return null;
        }

        // The network must be available and not in DISCONNECTED or DISCONNECTING before
        // connected-or-connecting is tested.
        if (info.isAvailable()
                && info.getState() != NetworkInfo.State.DISCONNECTED
                && info.getState() != NetworkInfo.State.DISCONNECTING) {
            if (info.isConnectedOrConnecting()) {
                // Extra info is kept as a second candidate name for the hotspot match below, in
                // case the SSID does not match.
                final String extraInfo = info.getExtraInfo();
                Log.d(TAG, "Hello WIFI connected");
                if (wifiApManager == null) {
                    return null;
                }

                final WifiInfo wifiInfo = wifiApManager.getConnectionInfo();
                if (wifiInfo == null) {
                    Log.d(TAG, "Hello Utils.isConnectedToHotSpot null WifiInfo ");
                    return null;
                }
                // The supplicant state is mapped to a DetailedState; OBTAINING_IPADDR is accepted
                // too, so the check can pass while DHCP is still running.
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                Log.d(TAG, "Hello Utils.isConnectedToHotSpot " + detailedState + " " + wifiInfo.getSSID());
                if ((detailedState == NetworkInfo.DetailedState.CONNECTED
                        || detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                    String name = wifiInfo.getSSID();
                    // Falls back to the BSSID when no SSID is reported.
                    if (name == null) {
                        name = wifiInfo.getBSSID();
                    }
                    boolean didConnToAppsHotSpot = wifiApManager.isAppsHotSpotType(name)
                            || wifiApManager.isAppsHotSpotType(extraInfo);
                    if (didConnToAppsHotSpot) {
                        //got correct SSID connected, check for ip
                        final int ipAddress = wifiApManager.getDhcpInfo().serverAddress;
                        if (ipAddress != 0) {
                            Log.d(TAG, "Hello Utils.isConnectedToHotSpot Local = " + getIpString(wifiInfo.getIpAddress()));
                            return getIpString(ipAddress);
                        }
                    }
                }

                Log.d(TAG, "Hello Utils.updateNetworkSettings not connected ");
                return null;
            }
        }
        Log.d(TAG, "Hello WIFI not connected ");
        return null;
    }

    public static final String HOT_SPOT_NAME = "SHAREAall_app";
    /**
     * The quoted forms match how WifiInfo.getSSID wraps a UTF-8 SSID in double quotes.
     */
    public static final String HOT_SPOT_NAME_1 = "\"SHAREAall_app\"";

    public static final String HOT_SPOT_NAME_OREO = "AndroidShare_";
    public static final String HOT_SPOT_NAME_OREO_1 = "\"AndroidShare_\"";

    /**
     * Constant holders are interfaces, so their fields are implicitly public static final; this
     * group names the progress extras.
     */
    public interface TRANSFER_EXTRA {
        String FILE_TIME_TXT = "FILE_TIME_TXT";
        String FILE_PROGRESS = "FILE_PROGRESS";
        String FILE_PATH = "FILE_PATH";
        String FILE_PROGRESS_TXT = "FILE_PROGRESS_TXT";

        String FILE_PROGRESS_TOTAL_TXT = "FILE_PROGRESS_TOTAL_TXT";
        String FILE_PROGRESS_TOTAL = "FILE_PROGRESS_TOTAL";

        String POSITION = "POSITION";
    }

    public interface INFO_EXTRA {
        String MESSAGE = "message";
        String MAC = "mac";
        String NAME = "name";
        String PIC = "pic";
        String IP = "ip";
        String HOTSPOT = "hotspot";
    }

    public interface EXTRA_PARAM {
        String FILES_LIST = "files_list";
    }

    /**
     * String tags that mark the kind of each transfer protocol message.
     */
    public interface MSG_TYPE {
        String ERROR = "ERROR";
        String TYPE = "TYPE";
        String SENDER_CANCEL = "SENDER_CANCEL";
        String FILE_TRANSFER_CANCELED = "FILE_TRANSFER_CANCELED";
        String LIST_TRANSFER = "LIST_TRANSFER";
        String FILE_TRANSFER = "FILE_TRANSFER";
        String FILE_TRANSFER_COMPLETE = "FILE_TRANSFER_COMPLETE";
        String FILE_TRANSFER_PROGRESS = "FILE_TRANSFER_PROGRESS";
        String DEVICE_INFO = "DEVICE_INFO";
        String DEVICE_LOW_MEMORY = "DEVICE_LOW_MEMORY";
        String DEVICE_CONNECTED = "DEVICE_CONNECTED";
        String DEVICE_DISCONNECTED = "DEVICE_DISCONNECTED";
    }

    /**
     * Resolved once when the class initialises; every folder from getDirectory is rooted here.
     */
    private static final String ROOT_DIRECTORY = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    public interface STORAGE_PATHS {
        String DIR_MAIN = "SHAREall";
        /**
         * The leading dot hides the folder from default directory listings.
         */
        String DIR_PROFILES = ".Profiles";
        String DIR_IMAGE = "Images";
        String DIR_VIDEO = "Videos";
        String DIR_AUDIO = "Audios";
        String DIR_APPS = "Apps";
        String DIR_DOC = "Documents";
        String DIR_OTHER = "Other";
        String DIR_ARCHIVED_APPS = "Archived";
    }

    /**
     * Except APK, these are fragments matched with contains, not full MIME types.
     */
    private interface MIME_TYPES {
        String IMAGE = "image";
        String VIDEO = "video";
        String AUDIO = "audio";
        String APK = "application/vnd.android.package-archive";
        String DOC = "text";
        String PDF = "pdf";
    }

    /**
     * Builds ROOT_DIRECTORY/DIR_MAIN/dir and creates any missing levels with mkdirs. The mkdirs
     * result is not checked, so callers get the File whether or not it was created.
     */
    public static File getDirectory(String dir) {
        File folder = new File(ROOT_DIRECTORY
                + File.separator
                + STORAGE_PATHS.DIR_MAIN
                + File.separator
                + dir);
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    /**
     * The first fragment found in the MIME type decides the folder. For example, video/mp4 goes to
     * Videos, text/plain and application/pdf go to Documents, and application/zip goes to Other. A
     * file whose extension has no known type also goes to Other.
     */
    public static String getFolderName(File file) {
        String mimeType = getMimeType(file);
        if (mimeType != null) {
            if (mimeType.contains(MIME_TYPES.IMAGE)) {
                return STORAGE_PATHS.DIR_IMAGE;
            } else if (mimeType.contains(MIME_TYPES.VIDEO)) {
                return STORAGE_PATHS.DIR_VIDEO;
            } else if (mimeType.contains(MIME_TYPES.AUDIO)) {
                return STORAGE_PATHS.DIR_AUDIO;
            } else if (mimeType.contains(MIME_TYPES.APK)) {
                return STORAGE_PATHS.DIR_APPS;
            } else if (mimeType.contains(MIME_TYPES.DOC)) {
                return STORAGE_PATHS.DIR_DOC;
            } else if (mimeType.contains(MIME_TYPES.PDF)) {
                return STORAGE_PATHS.DIR_DOC;
            }
        }
        return STORAGE_PATHS.DIR_OTHER;
    }

    /**
     * The Unix separator character.
     */
    private static final char UNIX_SEPARATOR = '/';

    /**
     * The Windows separator character.
     */
    private static final char WINDOWS_SEPARATOR = '\\';

    /**
     * Both separator styles are checked on every platform; -1 means neither appears, or the name
     * is null.
     */
    private static int indexOfLastSeparator(final String filename) {
        if(filename == null) {
            return -1;
        }
        final int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
        final int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    private static final char EXTENSION_SEPARATOR = '.';

    /**
     * A dot counts only after the last separator. For example, in "dir.v2/readme" the dot sits at
     * index 3 and the slash at 6, so the result is -1.
     */
    private static int indexOfExtension(final String filename) {
        if (filename == null) {
            return -1;
        }
        final int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        final int lastSeparator = indexOfLastSeparator(filename);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Returns the text after the last dot, such as "gz" for "archive.tar.gz", or "" when there is
     * no extension.
     */
    private static String getExtension(final String filename) {
        if (filename == null) {
            return null;
        }
        final int index = indexOfExtension(filename);
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

    /**
     * MimeTypeMap returns null for an extension it does not know, and getFolderName treats that as
     * Other.
     */
    private static String getMimeType(File file) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
     * power-of-two sample size. For example, 4000x3000 with sizeToCompare 500 halves to 1000x750
     * (scale 4) and stops because 375 < 500. Scale then steps back to 2, giving about 2000x1500.
     * It returns null on IOException or OutOfMemoryError.
     */
    public static Bitmap decodeFile(File f, int sizeToCompare) {
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // allocates no pixels.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;

            while (true) {

                if (width_tmp / 2 < sizeToCompare
                        || height_tmp / 2 < sizeToCompare)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            // Backing off one step keeps the decoded image at least twice sizeToCompare on both
            // sides whenever any halving happened.
            if (scale >= 2) {
                scale = scale / 2;
            }
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The stream is reopened because the bounds pass has already consumed the first one.
            fis = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

            return b;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            System.out.println("<<<checking RegUtility.decodeFile() " + e);
            return null;
        }
    }

    /**
     * The stored path selects the source. "" or "NA" gives built-in icon 1, a single character
     * such as "3" gives share_user_icon_3, and anything longer loads the ProfileDB image, falling
     * back to icon 1 when that is null.
     */
    public static Bitmap getUserImage(final Context context) {

        final AppPreference objAppPreference = AppPreference
                .getInstance(context);
        String pic = objAppPreference.getUserImagePath();

        if (pic.equals("") || pic.equals("NA")) {
            final String uri = "share_user_icon_1";
            final int imageResource = context.getResources()
                    .getIdentifier(uri, "drawable", context.getPackageName());
            return BitmapFactory.decodeResource(context.getResources(), imageResource);
        }

        if (pic.length() <= 1) {
            final String uri = "share_user_icon_" + pic;
            final int imageResource = context.getResources()
                    .getIdentifier(uri, "drawable", context.getPackageName());
            return BitmapFactory.decodeResource(context.getResources(), imageResource);
        }

        Bitmap bitmap = new ProfileDB(context).getImage();
        if (bitmap != null) return bitmap;

        final String uri = "share_user_icon_1";
        final int imageResource = context.getResources()
                .getIdentifier(uri, "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), imageResource);
    }

    /**
     * Always writes to .Profiles/profile.png, replacing any earlier file. The File is returned
     * even when compress throws, because that exception is only logged. PNG is lossless, so the
     * quality value of 100 has no effect.
     */
    public static File saveProfilePic(final Bitmap bitmap) {
        final File profileImg = new File(getDirectory(STORAGE_PATHS.DIR_PROFILES), "profile.png");
        if (profileImg.exists()) {
            profileImg.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(profileImg);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return profileImg;
    }

    /**
     * Writes the whole list with Java serialization to a file in .Profiles named by friendInfo.
     * Any exception, such as a non-serializable element, is logged and null is returned.
     */
    public static File saveTransferList(ArrayList<FileData> fileData, String friendInfo) {
        try {
            final File transferList = new File(getDirectory(STORAGE_PATHS.DIR_PROFILES), friendInfo);
            if (transferList.exists()) {
                transferList.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(transferList);
            ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);
            out.writeObject(fileData);
            out.close();
            fileOutputStream.close();
            return transferList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deserializes a list written by saveTransferList. Every class descriptor in the stream passes
     * through isTransferListClass before resolution, so an unexpected class raises
     * InvalidClassException. That exception, like a missing file, is caught and null is returned.
     */
    public static ArrayList<FileData> readTransferList(File listFile) {
        ArrayList<FileData> list = null;
        try (FileInputStream fileInputStream = new FileInputStream(listFile)) {
            ObjectInputStream in = new ObjectInputStream(fileInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!isTransferListClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in transfer list");
                    }
                    // Only names that pass the filter reach normal class resolution.
                    return super.resolveClass(desc);
                }
            };
            list = (ArrayList<FileData>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Strips the leading array markers, accepts any primitive array, and unwraps object array
     * names before checking the allowed prefixes. For example, "[Ljava.lang.String;" becomes
     * java.lang.String and passes, and "[[I" reduces to "I" and passes.
     */
    private static boolean isTransferListClass(String name) {
        String n = name;
        boolean isArray = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            isArray = true;
        }
        if (isArray && n.length() == 1) {
            return true;
        }
        if (isArray && n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("java.lang.")
                || n.startsWith("java.util.")
                || n.equals(File.class.getName())
                || n.startsWith("com.app.share.models.");
    }

    /**
     * Only a cellular network counts; a device that is online through Wi-Fi alone returns false.
     */
    public static boolean isInternetConnected(Context context) {

        ConnectivityManager connManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : connManager.getAllNetworks()) {
                NetworkInfo networkInfo = connManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobileInfo = networkInfo;
                    break;
                }
            }
        }else{
            mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        return mobileInfo != null && mobileInfo.isConnected();
    }

    /**
     * leftTime is divided as milliseconds and hours wrap at 24. For example, 3723456 gives
     * 01:02:03:456, and 25 hours' worth gives hours 01.
     */
    public static String convertSecondsToHMmSs(long leftTime) {
        long seconds = (leftTime / 1000) % 60;
        long minutes = (leftTime / (1000 * 60)) % 60;
        long hours = (leftTime / (1000 * 60 * 60)) % 24;
        long millis = leftTime % 1000;

        return String.format("%02d:%02d:%02d:%03d", hours, minutes, seconds, millis);
    }

    /**
     * exec starts rm without waiting for it, and neither the exit status nor an IOException is
     * reported. The folder may therefore still exist when this returns.
     */
    public static void deleteFolder(File file){
        if (file.exists()){
            // pass the path as a single argument so names with spaces stay intact
            String[] deleteCmd = {"rm", "-r", file.getPath()};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) { }
        }
    }

    /**
     * This single instance is shared by every caller. SimpleDateFormat keeps internal state, so
     * its format and parse calls are synchronized on Utils. It uses the default locale.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Formats as two-digit day, two-digit month and four-digit year joined by hyphens; this string
     * is also the per-day key in the transfer history.
     */
    public static synchronized String getStringFromDate(Date date){
        return DATE_FORMAT.format(date);
    }

    /**
     * Returns null when the text cannot be parsed, after logging the exception.
     */
    public static synchronized Date getDateFromString(String string){
        try {
            return DATE_FORMAT.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns at once; the read-modify-write of the history stored under otherDeviceName runs on
     * the AsyncTask thread pool. Each call adds one entry to that day's list.
     */
    public static void saveTransferHistory(final Context context, final boolean isSender,
                                           final String otherDeviceName, final String otherDevicePicPath, final long transferFilesSize,
                                           final List<String> transferHistoryList){

        new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... contexts) {
                Context appContext = contexts[0];
                String senderName, receiverName;
                String ourDeviceName = AppPreference.getInstance(appContext).getUserName();
                // Our own stored user name fills whichever role the other device does not take.
                if (isSender) {
                    senderName = ourDeviceName;
                    receiverName = otherDeviceName;
                } else {
                    senderName = otherDeviceName;
                    receiverName = ourDeviceName;
                }
                // History is keyed by the other device's name, so two devices with the same name
                // share one record.
                TransferDataHistory history = Prefs.getSavedObject(appContext,
                        otherDeviceName, TransferDataHistory.class);
                if (history == null) {
                    history = new TransferDataHistory();
                }
                // The key has day granularity, so every transfer with a device on the same day
                // lands in one list.
                String date = getStringFromDate(Calendar.getInstance().getTime());
                history.setDeviceName(otherDeviceName);
                history.setProfilePicPath(otherDevicePicPath);
                history.setLastTransferDate(date);

                Map<String, List<TransferFileData>> mapList = history.getListMap();
                List<TransferFileData> listFiles = null;
                if (mapList == null) {
                    mapList = new HashMap<>();
                } else {
                    listFiles = mapList.get(date);
                }
                if (listFiles == null) {
                    listFiles = new ArrayList<>();
                }
                TransferFileData transferData = new TransferFileData();
                transferData.setFilePathList(transferHistoryList);
                transferData.setTransferFilesSize(transferFilesSize);
                transferData.setTransferDate(date);
                transferData.setSenderName(senderName);
                transferData.setReceiverName(receiverName);
                transferData.setOtherDeviceProfilePicPath(otherDevicePicPath);
                // The file count here is the number of paths, while the byte total is kept in
                // transferFilesSize.
                transferData.setFileSize(transferHistoryList.size());
                // Inserting at index 0 keeps the newest transfer first within each day.
                listFiles.add(0, transferData);
                mapList.put(date, listFiles);
                history.setListMap(mapList);
                // Written back under the same key it was read from, replacing the stored object.
                Prefs.saveObject(appContext, history, otherDeviceName);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    /**
     * Returns false when the location service is unavailable or the GPS provider is disabled.
     */
    public static boolean isGPSEnabled(Context context) {
        LocationManager service = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return service != null && service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    /**
     * makeRestartActivityTask builds an intent with NEW_TASK and CLEAR_TASK, so the current task
     * is cleared and the splash activity starts as its new root.
     */
    public static void restartPackage(Context context) {
        Intent intent = new Intent(context, SplashActivityV3.class);
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
    }
}
