/*
 * End-to-end Robolectric tests of a file transfer between two activities in one process.
 * startReceiver opens ReceiverShareActivity from a class loader of its own whose storage root is
 * receiverStorage, then reads the hotspot name and password it shows. startSender, the send screen
 * or a QR scan then joins with them. Both sides talk over loopback sockets while waitFor runs the
 * main looper one task at a time and moves the clock on. The tests check that bytes arrive intact,
 * which dialog each side shows, the history records, and the cancel, low-memory, hotspot-off and
 * timeout paths. Every activity built is kept in phones so tearDown can close those still open.
 */
package com.app.share.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.app.share.fragments.ScanOreoHotSpotFragment;
import com.app.share.models.TransferDataHistory;
import com.app.share.models.TransferFileData;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.Steps;
import com.rennelia.sharefile.TestHost;
import com.rennelia.sharefile.activity.MainActivity;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.fragments.FilesBrowseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The two phones of a transfer as two activities of one run, each with its own storage folder:
 * the receiver opens the hotspot (stand-in shadow), the sender joins it and the two meet on
 * loopback (sharefile.loopback).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTransferTest {

    /**
     * Controllers in the order start built them. After startReceiver, index 0 is the receiver and
     * index 1 the sender; without a receiver, index 0 is the sender.
     */
    private final List<ActivityController<?>> phones = new ArrayList<>();
    private Application app;
    private File ext;
    /**
     * A sibling of ext, named receiving-phone; received() resolves arrived files under it.
     */
    private File receiverStorage;
    private Activity receiver;
    /**
     * The hotspot name and password read from the receiver's screen by startReceiver; the sender
     * side uses them to find and join it.
     */
    private String ssid;
    private String password;

    @Before
    public void setUp() {
        // Set before TestHost.setUp and before any activity starts, so both phones meet over
        // loopback.
        System.setProperty("sharefile.loopback", "true");
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so no screen stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is on while the GPS provider is off.
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ext = Environment.getExternalStorageDirectory();
        receiverStorage = new File(ext.getParentFile(), "receiving-phone");
    }

    @After
    public void tearDown() {
        // Both phones are closed so the port and the polling are free for the next test.
        for (ActivityController<?> phone : phones) {
            // Phones a test already destroyed are skipped.
            if (!phone.get().isDestroyed()) {
                phone.pause().stop().destroy();
            }
        }
    }

    @Test
    public void twoFilesOfDifferentKindsPickedOnTheSendScreenArriveWithTheirHistory() throws Exception {
        File outbox = new File(ext, "Outbox");
        // write seeds its random bytes with the size, and the returned array is kept to compare
        // with what arrives.
        byte[] photo = write(new File(outbox, "photo.jpg"), 10000);
        byte[] song = write(new File(outbox, "song.mp3"), 5000);
        startReceiver("Rita");

        AppPreference.getInstance(app).addUserName("Sam");
        // The "directory" extra points the send screen's files page at outbox.
        Activity sender = start(SendActivity.class, new Intent(app, SendActivity.class)
                .putExtra("directory", outbox.getAbsolutePath()));
        waitFor("the files page", () -> filesPage(sender) != null);
        // Each click selects that file on the files page before Send.
        clickRow(filesPage(sender), "photo.jpg");
        clickRow(filesPage(sender), "song.mp3");
        sender.findViewById(R.id.btn_send).performClick();
        DialogFragment connect = tapReceiver(sender);
        ((EditText) connect.getView().findViewById(R.id.et_password)).setText(password);
        connect.getView().findViewById(R.id.btn_connect).performClick();

        // A file's last progress may come after the peer's word that it arrived.
        waitFor("both phones done", () -> dialogShowing("2 files sent.") && dialogShowing("2 files received.")
                && progress(sender) == 100 && progress(receiver) == 100);
        // The receiver files arrivals by kind: the photo under Images, the song under Audios.
        assertArrayEquals(photo, Files.readAllBytes(received("Images", "photo.jpg").toPath()));
        assertArrayEquals(song, Files.readAllBytes(received("Audios", "song.mp3").toPath()));

        // OK leads to a fresh main screen; the sender records the transfer as its screen goes.
        clickDialogButton("2 files sent.", Dialog.BUTTON_POSITIVE);
        // OK on the sender's dialog starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(sender).getNextStartedActivity().getComponent().getClassName());
        // Index 1 is the sender; destroying it lets it record the transfer.
        phones.get(1).pause().stop().destroy();
        // Both phones write to this one application's preferences, so two device records appear:
        // Rita's from the sender and Sam's from the receiver.
        waitFor("both histories", () -> Prefs.getDeviceTransferInfoList(app).size() == 2);
        // The sender records the source paths as "path:size".
        assertEquals(Arrays.asList(outbox + "/photo.jpg:10000", outbox + "/song.mp3:5000"),
                transferWith("Rita").getFilePathList());
        TransferFileData received = transferWith("Sam");
        assertEquals(Arrays.asList(received("Images", "photo.jpg") + ":10000", received("Audios", "song.mp3") + ":5000"),
                received.getFilePathList());
        assertEquals("Sam", received.getSenderName());
        // For this two-file transfer the stored value is 2.
        assertEquals(2, received.getFileSize());
    }

    @Test
    public void filesSharedFromAnotherAppGoAfterTheQrCodeIsScanned() throws Exception {
        // The two streams come as different Uri kinds: cat.jpg through its MediaStore content Uri,
        // notes.txt as a file Uri.
        byte[] cat = write(new File(ext, "DCIM/cat.jpg"), 3000);
        byte[] notes = write(new File(ext, "Download/notes.txt"), 700);
        startReceiver("Rita");

        AppPreference.getInstance(app).addUserName("Sam");
        ArrayList<Uri> streams = new ArrayList<>(Arrays.asList(
                mediaUri(new File(ext, "DCIM/cat.jpg")), Uri.fromFile(new File(ext, "Download/notes.txt"))));
        // Shared the way another app shares: ACTION_SEND_MULTIPLE with the Uris in EXTRA_STREAM.
        Activity sender = start(SenderDeviceActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setClass(app, SenderDeviceActivity.class).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
        tapReceiver(sender).getView().findViewById(R.id.btn_scan).performClick();
        // The camera is a device: the host answers the scan with the receiver's QR code.
        ShadowActivity.IntentForResult scan = shadowOf(sender).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan result is "ssid:password" in QR_CODE format, which replaces typing the
        // password.
        shadowOf(sender).receiveResult(scan.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, ssid + ":" + password).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));

        waitFor("both phones done", () -> dialogShowing("2 files sent.") && dialogShowing("2 files received."));
        assertArrayEquals(cat, Files.readAllBytes(received("Images", "cat.jpg").toPath()));
        assertArrayEquals(notes, Files.readAllBytes(received("Documents", "notes.txt").toPath()));
    }

    @Test
    public void aSenderWithoutNameAndAnEmptyFileStillGetThrough() throws Exception {
        byte[] pic = write(new File(ext, "Outbox/pic.jpg"), 2000);
        write(new File(ext, "Outbox/empty.txt"), 0);
        startReceiver("Rita");

        // An empty user name, and the 0-byte file sent before the picture.
        startSender("", new File(ext, "Outbox/empty.txt"), new File(ext, "Outbox/pic.jpg"));

        waitFor("both phones done", () -> dialogShowing("2 files sent.") && dialogShowing("2 files received."));
        assertTrue(received("Documents", "empty.txt").exists());
        // The empty file still arrives, with length 0.
        assertEquals(0, received("Documents", "empty.txt").length());
        assertArrayEquals(pic, Files.readAllBytes(received("Images", "pic.jpg").toPath()));
    }

    @Test
    public void theReceiverCancellingStopsTheSender() throws Exception {
        startReceiver("Rita");
        Activity sender = startSender("Sam", write3Files());
        // Waits until the sender shows its transfer layout and the receiver shows a received size,
        // so the stop comes mid-transfer.
        waitFor("first file in", () -> transferShown(sender) && receiving());

        // Back asks for confirmation first; the positive button finishes the screen.
        receiver.onBackPressed();
        clickDialogButton("Do you want to cancel the transfer?", Dialog.BUTTON_POSITIVE);
        assertTrue(receiver.isFinishing());
        waitFor("sender told", () -> dialogShowing("The receiver cancelled the transfer."));
        clickDialogButton("The receiver cancelled the transfer.", Dialog.BUTTON_POSITIVE);
        assertTrue(sender.isFinishing());
        // The partly received a.jpg is removed rather than left on the receiving phone.
        waitFor("no partial file", () -> !received("Images", "a.jpg").exists());
    }

    @Test
    public void theSenderCancellingStopsTheReceiver() throws Exception {
        startReceiver("Rita");
        Activity sender = startSender("Sam", write3Files());
        waitFor("first file out", () -> transferShown(sender) && receiving());

        sender.onBackPressed();
        clickDialogButton("Do you want to cancel the transfer?", Dialog.BUTTON_POSITIVE);
        assertTrue(sender.isFinishing());
        waitFor("receiver told", () -> dialogShowing("The sender cancelled the transfer."));
        clickDialogButton("The sender cancelled the transfer.", Dialog.BUTTON_POSITIVE);
        assertTrue(receiver.isFinishing());
        waitFor("no partial file", () -> !received("Images", "a.jpg").exists());
    }

    @Test
    public void aFullDiskOnTheReceiverRefusesTheTransferOnBothPhones() throws Exception {
        startReceiver("Rita");
        Activity sender = startSender("Sam", write3Files());
        waitFor("first file out", () -> transferShown(sender) && receiving());

        // A full disk is a device state the host cannot make: the receiving connection reports it
        // as its reader does when a write fails with "No space left on device".
        Object receiving = field(receiver, "mConnection");
        Method lowMemory = receiving.getClass().getDeclaredMethod("onDeviceLowMemory", String.class);
        lowMemory.setAccessible(true);
        // Called with the peer address used on loopback.
        lowMemory.invoke(receiving, "127.0.0.1");

        // Each side shows its own message: low_memory on the receiver and low_memory_sender on the
        // sender.
        waitFor("both phones refuse", () -> dialogShowing(app.getString(R.string.low_memory))
                && dialogShowing(app.getString(R.string.low_memory_sender)));
        clickDialogButton(app.getString(R.string.low_memory_sender), Dialog.BUTTON_POSITIVE);
        assertTrue(sender.isFinishing());
    }

    @Test
    public void withNoSenderInTwoMinutesTheReceiverOffersARetryAndStopsTheHotspot() throws Exception {
        startReceiver("Rita");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // hotspotOnAir looks for the receiver's name among the Wi-Fi scan results.
        assertTrue(hotspotOnAir(wifi));

        // Moves main-looper time on by 120 seconds, so the receiver's wait for a sender runs out.
        ShadowLooper.idleMainLooper(120, java.util.concurrent.TimeUnit.SECONDS);

        assertTrue(dialogShowing(app.getString(R.string.sender_device_not_found)));
        assertFalse(hotspotOnAir(wifi));
    }

    /**
     * The pool's threads come late here: each task waits in a list until the test runs it, after
     * the search has stopped (as its timeout or an error stops it) or the screen has closed.
     */
    @Test
    public void scanAndJoinTasksThatRunAfterTheSearchStoppedRegisterNothingAndDoNotFail() throws Exception {
        List<Runnable> waiting = new ArrayList<>();
        // Background tasks queue in waiting and run only at each Steps.runHeld.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        write(new File(ext, "Outbox/a.txt"), 10);
        SenderDeviceActivity sender = start(SenderDeviceActivity.class, new Intent(app, SenderDeviceActivity.class)
                .putExtra("files_list", new ArrayList<>(Arrays.asList(new File(ext, "Outbox/a.txt")))));
        Intent scanResults = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        // The search is stopped before its queued tasks run. When they run, no scan-results
        // receiver may remain registered.
        sender.mSenderService.stop();
        Steps.runHeld(waiting);
        assertFalse(shadowOf(app).hasReceiverForIntent(scanResults));

        // The search on again; a scan result asks for a join that still waits when the screen
        // closes: it runs without an error.
        sender.mSenderService.start();
        Steps.runHeld(waiting);
        // The broadcast arrives while the search is on, and the join it asks for stays queued
        // until after the destroy below.
        app.sendBroadcast(scanResults);
        shadowOf(Looper.getMainLooper()).idle();
        phones.get(0).pause().stop().destroy();
        Steps.runHeld(waiting);
    }

    @Test
    public void aBatchOverTwoGigabytesShowsItsTotal() throws Exception {
        // A sparse file: its size is on record, its bytes are not on the disk.
        File film = new File(ext, "Outbox/film.mp4");
        film.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(film, "rw")) {
            // 3L << 30 is 3,221,225,472 bytes (3 GiB). It is a long because 3 << 30 as an int
            // would overflow past 2147483647.
            file.setLength(3L << 30);
        }
        startReceiver("Rita");
        startSender("Sam", film);

        waitFor("the list on the receiver", () -> receiver.findViewById(R.id.tv_total_size) != null);
        // The total shows as "3 GB" over "Total".
        assertEquals("3 GB\nTotal", ((TextView) receiver.findViewById(R.id.tv_total_size)).getText().toString());
    }

    @Test
    public void theHotspotSwitchedOffMidTransferAndTheRestartRefusedClosesTheReceiver() throws Exception {
        startReceiver("Rita");
        Activity sender = startSender("Sam", write3Files());
        waitFor("first file in", () -> transferShown(sender) && receiving());

        // The system's word that the hotspot went off (e.g. switched off from the quick settings).
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        // The receiver offers to restart the hotspot.
        waitFor("the restart offer", () -> dialogShowing(app.getString(R.string.disable_hotspot)));
        // Backing out of the offer goes back from the screen, here before the connection's end
        // is reported.
        receiver.onBackPressed();
        // Backing out of that offer finishes the screen.
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void theHotspotSwitchedOffWhileTheReceiverAsksToCancelStillLetsItCancel() throws Exception {
        startReceiver("Rita");
        Activity sender = startSender("Sam", write3Files());
        waitFor("first file in", () -> transferShown(sender) && receiving());

        // The cancel confirmation shows first; the hotspot-off broadcast then brings up the
        // restart offer.
        receiver.onBackPressed();
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        waitFor("the restart offer", () -> dialogShowing(app.getString(R.string.disable_hotspot)));
        // The earlier cancel dialog still answers while the restart offer is showing.
        clickDialogButton("Do you want to cancel the transfer?", Dialog.BUTTON_POSITIVE);
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void theReceiverClosedBeforeAListCameTakesNoFile() throws Exception {
        write(new File(ext, "Outbox/pic.jpg"), 2000);
        startReceiver("Rita");
        SenderDeviceActivity sender = (SenderDeviceActivity) startSender("Sam", new File(ext, "Outbox/pic.jpg"));
        // The sender's name comes before its list on the same connection.
        waitFor("the two connected", () -> field(receiver, "mDeviceMap") != null && sender.mSenderService.isConnected());
        // No receiving connection exists before the list.
        assertEquals(null, field(receiver, "mConnection"));

        // Index 0 is the receiver, closed at this point.
        phones.get(0).pause().stop().destroy();
        waitFor("the sender let go", () -> !sender.mSenderService.isConnected());
        assertFalse(dialogShowing("1 file sent."));
        // Neither side reports a sent file, and nothing arrives on the receiving phone.
        assertFalse(received("Images", "pic.jpg").exists());
    }

    @Test
    public void aSenderClosedWhileSearchingAsksNothingLater() throws Exception {
        write(new File(ext, "Outbox/pic.jpg"), 2000);
        start(SenderDeviceActivity.class, new Intent(app, SenderDeviceActivity.class)
                .putExtra("files_list", new ArrayList<>(Arrays.asList(new File(ext, "Outbox/pic.jpg")))));
        // The sender is closed while it is still searching.
        phones.get(0).pause().stop().destroy();

        ShadowLooper.idleMainLooper(120, java.util.concurrent.TimeUnit.SECONDS);
        // Once its search time has passed, no "receiver not found" dialog appears.
        assertFalse(dialogShowing(app.getString(R.string.receiver_device_not_found)));
    }

    private static Object field(Object of, String name) {
        try {
            // Only fields declared on the object's own class are found, not inherited ones. Any
            // reflection failure becomes an AssertionError that fails the test.
            Field field = of.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void startReceiver(String name) throws Exception {
        AppPreference.getInstance(app).addUserName(name);
        // The intent names the app's class, but the activity is built from the receiving phone's
        // own copy.
        receiver = start(receivingPhone(), new Intent(app, ReceiverShareActivity.class));
        TextView hotspot = receiver.findViewById(R.id.tv_hotspot_name);
        // Waits until the hotspot name is shown, then strips the "HotSpot : " and "Password : "
        // labels.
        waitFor("the hotspot", () -> hotspot.getText().length() > 0);
        ssid = hotspot.getText().toString().replace("HotSpot : ", "");
        password = ((TextView) receiver.findViewById(R.id.tv_hotspot_password)).getText().toString()
                .replace("Password : ", "");
    }

    /** Started as the received-files and search screens start it: with the "files_list" extra. */
    private Activity startSender(String name, File... files) throws InterruptedException {
        AppPreference.getInstance(app).addUserName(name);
        Activity sender = start(SenderDeviceActivity.class, new Intent(app, SenderDeviceActivity.class)
                .putExtra("files_list", new ArrayList<>(Arrays.asList(files))));
        DialogFragment connect = tapReceiver(sender);
        ((EditText) connect.getView().findViewById(R.id.et_password)).setText(password);
        connect.getView().findViewById(R.id.btn_connect).performClick();
        return sender;
    }

    /**
     * Builds, sets up and records the controller so tearDown can close it.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> phone = Robolectric.buildActivity(type, intent).setup();
        phones.add(phone);
        return phone.get();
    }

    /** The sender lists the receiver's hotspot by name; a tap opens the connect screen. */
    private DialogFragment tapReceiver(Activity sender) throws InterruptedException {
        // The receiver appears as a TextView holding its hotspot name somewhere under
        // random_textview.
        View found = sender.findViewById(R.id.random_textview);
        waitFor("the receiver in the list", () -> find(found, ssid) != null);
        find(found, ssid).performClick();
        // The connect screen is a DialogFragment tagged with ScanOreoHotSpotFragment's class name;
        // it counts only once its view exists.
        waitFor("the connect screen", () -> connectScreen(sender) != null && connectScreen(sender).getView() != null);
        return connectScreen(sender);
    }

    private static View filesPage(Activity sender) {
        // The view of the first FilesBrowseFragment, or null until one is added.
        for (Fragment page : ((SendActivity) sender).getSupportFragmentManager().getFragments()) {
            if (page instanceof FilesBrowseFragment) {
                return page.getView();
            }
        }
        return null;
    }

    private static int progress(Activity phone) {
        return ((ProgressBar) phone.findViewById(R.id.progressBar2)).getProgress();
    }

    private static DialogFragment connectScreen(Activity sender) {
        return (DialogFragment) ((SenderDeviceActivity) sender).getSupportFragmentManager()
                .findFragmentByTag(ScanOreoHotSpotFragment.class.getName());
    }

    private boolean receiving() {
        // Non-empty once the receiver has shown any received size.
        TextView received = receiver.findViewById(R.id.tv_transfered_size);
        return received != null && received.getText().length() > 0;
    }

    private static boolean transferShown(Activity sender) {
        return sender.findViewById(R.id.ll_transfer_layout).getVisibility() == View.VISIBLE;
    }

    private boolean hotspotOnAir(WifiManager wifi) {
        // Checks the system Wi-Fi scan results for the receiver's hotspot name.
        for (ScanResult result : wifi.getScanResults()) {
            if (result.SSID.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three files: a stop made while the first (big) is arriving comes before the sender has asked
     * for the last one, since each next file is asked for only after the last one's receipt.
     */
    private File[] write3Files() throws Exception {
        File[] files = {new File(ext, "Outbox/a.jpg"), new File(ext, "Outbox/b.mp4"), new File(ext, "Outbox/c.txt")};
        for (File file : files) {
            // The first file is 40 << 20 = 41,943,040 bytes (40 MiB); the other two are 3000
            // bytes.
            write(file, file == files[0] ? 40 << 20 : 3000);
        }
        return files;
    }

    private TransferFileData transferWith(String device) {
        TransferDataHistory history = Prefs.getSavedObject(app, device, TransferDataHistory.class);
        // The first entry of the device's list for its last transfer date.
        return history.getListMap().get(history.getLastTransferDate()).get(0);
    }

    private Uri mediaUri(File file) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Finds the image's MediaStore id by its absolute path in DATA and builds its content Uri
        // from that id.
        try (Cursor cursor = app.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            cursor.moveToFirst();
            return Uri.withAppendedPath(images, cursor.getString(0));
        }
    }

    private File received(String folder, String name) {
        // Paths are under receiverStorage's SHAREall folder, sorted into folders by kind.
        return new File(receiverStorage, "SHAREall/" + folder + "/" + name);
    }

    /**
     * The receiving phone's own copy of the sharing classes (com.app.share, but for the views its
     * layouts inflate), whose storage root is a folder of its own: the two phones of a run keep
     * apart what each writes under SHAREall (both write .Profiles/profile.png as they connect).
     */
    @SuppressWarnings("unchecked")
    private Class<? extends Activity> receivingPhone() throws Exception {
        ClassLoader app = getClass().getClassLoader();
        // Classes under com.app.share., except com.app.share.views., are defined again from the
        // same class bytes, so this copy keeps static state of its own. All other classes come
        // from the parent loader.
        ClassLoader phone = new ClassLoader(app) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("com.app.share.") || name.startsWith("com.app.share.views.")) {
                    return super.loadClass(name, resolve);
                }
                // Checking findLoadedClass under the class's lock means each name is defined once
                // by this loader.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    try (InputStream in = app.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException | NullPointerException e) {
                        // A missing class file yields a null stream, and its NullPointerException
                        // is reported as ClassNotFoundException.
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        ShadowEnvironment.setExternalStorageDirectory(receiverStorage.toPath());
        // The copy's Utils is initialized while the storage root is receiverStorage. The root is
        // then set back so the sender side keeps ext.
        Class.forName(Utils.class.getName(), true, phone);
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        return (Class<? extends Activity>) phone.loadClass(ReceiverShareActivity.class.getName());
    }

    private static byte[] write(File file, int size) throws Exception {
        byte[] data = new byte[size];
        // The generator is seeded with the size, so the same size always gives the same bytes.
        new Random(size).nextBytes(data);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return data;
    }

    private static TextView find(View view, String text) {
        // Depth-first search: a view is checked before its children, and the first match is
        // returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickRow(View list, String name) throws InterruptedException {
        waitFor(name, () -> find(list, name) != null);
        View row = find(list, name);
        // Climbs from the matched text to the nearest ancestor with a click listener, because the
        // text view itself may not handle clicks.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static Dialog dialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // Only dialogs still showing whose message text equals the given text exactly.
            if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean dialogShowing(String message) {
        return dialog(message) != null;
    }

    /** The button's click reaches the dialog as a message: it is run before anything queued after it. */
    private static void clickDialogButton(String message, int which) throws InterruptedException {
        Dialog dialog = dialog(message);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        // Waits until the dialog has closed, so what the click caused has run.
        waitFor("the answer to " + message, () -> !dialog.isShowing());
    }

    /**
     * Runs the main thread task by task while the sockets work, letting the clock go on a little
     * whenever nothing is due, until the condition holds.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 30-second wall-clock limit on the whole wait.
        long end = System.currentTimeMillis() + 30000;

        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                // When nothing is due, the clock moves 5 ms and the thread sleeps 2 ms, so delayed
                // messages come due and the socket threads get time to run.
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                Thread.sleep(2);
            } else {
                looper.runOneTask();
            }
        }
    }
}
