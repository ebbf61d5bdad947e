/*
 * Runs the receiving side of a file share: it opens a Wi-Fi hotspot, finds the devices that join
 * it, and shows the incoming transfer. Before Android O, WifiApManager enables a regular access
 * point on a worker thread. From O on, the location answer is awaited and then a local-only
 * hotspot is started, and its SSID and password are shown as text and as a QR code. Once the
 * hotspot is up, the client list is polled every 100 ms and a DeviceConnection is opened to each
 * new client IP. Every DeviceConnection shares one handler, and the messages it delivers drive the
 * rest: sender details, the file list that opens ReceiverShareFragment, progress, cancel and
 * errors. A countdown ends the wait with an error if no list arrives, and disableHotSpot followed
 * by clearConnectionData tears everything down.
 */
package com.app.share.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.app.share.connection.ClientScanResult;
import com.app.share.connection.DeviceConnection;
import com.app.share.connection.ReceivingThread;
import com.app.share.fragments.ReceiverShareFragment;
import com.app.share.interfaces.DialogActionListner;
import com.app.share.interfaces.OnLocationListener;
import com.app.share.models.FileData;
import com.app.share.util.FinishScanListener;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.app.share.util.WifiApManager;
import com.app.share.views.RippleView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import engine.app.adshandler.AHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements OnLocationListener so that, on Android O and later, the location answer decides
 * whether the local-only hotspot is started or the screen is closed.
 */
public class ReceiverShareActivity extends BaseActivity implements OnLocationListener {

    private ImageView ivProfileImage;
    private RippleView mRippleView;
    private AlertDialog dataDialog;
    private Handler mUpdateHandler;
    private WifiApManager mWifiApManager;
    private CountDownTimer mCountDownTimer;
    /**
     * Connection to the sender whose file list is on screen; it is picked from mConnectionMap in
     * showTransferList and is what onBackPressed and the cancel dialog check and message.
     */
    private DeviceConnection mConnection;
    private TextView tvHotSpotStatus, tvProfileName;
    /**
     * Open connections keyed by client IP, added by callReceiverService, removed on
     * DEVICE_DISCONNECTED, and all torn down by clearConnectionData.
     */
    private Map<String, DeviceConnection> mConnectionMap;
    /**
     * Sender details keyed by IP, filled from DEVICE_INFO messages; showTransferList reads the
     * sender's name and picture path from here.
     */
    private Map<String, ClientScanResult> mDeviceMap;
    /**
     * IPs that already have a connection, so that the 100 ms client polling in waitForServer opens
     * only one connection per client.
     */
    private Set<String> mWaitingSet;
    private ReceiverShareFragment mReceiverShareFragment;
    /**
     * Checked by setTimer and onHotSpotStopped; while false, the timeout and the hotspot-stopped
     * dialog can fire.
     */
    private boolean isCompleted = false;
    /**
     * Local-only hotspot lease on Android O and later; non-null means the hotspot is up, so
     * turnOnHotspotOreo will not start a second one.
     */
    private WifiManager.LocalOnlyHotspotReservation mReservation;
    private List<FileData> transferList;
    private View rlOreoHotspot;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_share);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Views must be bound first, because setUserInfo and showDataDialog write to them and
        // showDataDialog may start the hotspot at once.
        initViews();
        setUserInfo();
        showDataDialog();
        doEngineWork();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Handles a return from the settings screen opened by the data dialog: if mobile data is
        // now off, the dialog goes away and the hotspot is started.
        if (dataDialog != null && !Utils.isInternetConnected(this)) {
            dataDialog.dismiss();
            enableHotSpot();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only logs the trim level; no memory is released here.
        Log.e(ReceiverShareActivity.class.getSimpleName(), "Error in onTrimMemory " + level);
    }

    private void initViews() {
        mRippleView = findViewById(R.id.rippleView_receiver);
        ivProfileImage = findViewById(R.id.centerImage);
        tvHotSpotStatus = findViewById(R.id.tv_text);
        tvProfileName = findViewById(R.id.tv_profile_name);
        rlOreoHotspot = findViewById(R.id.rl_oreo_hotspot);
    }

    private void setUserInfo() {
        // Loads the profile picture off the main thread; the image view is filled in later, when
        // the task posts its result.
        new SetUserImageAsyncTask(ivProfileImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        String name = AppPreference.getInstance(this).getUserName();
        if (!TextUtils.isEmpty(name)) {
            tvProfileName.setText(name);
        }
    }

    /**
     * Called once a hotspot is up, from either path: it writes the status text, starts polling for
     * clients and starts the sender timeout.
     */
    private void onHotSpotCreated(String hotspotText) {
        tvHotSpotStatus.setText(getString(R.string.creating_hotspot) + hotspotText + ")");
        tvHotSpotStatus.append(getString(R.string.hotspot_created));
        waitForServer();
        setTimer();
    }

    private void onHotSpotError() {
        tvHotSpotStatus.append(getString(R.string.hotspot_failure));
        mRippleView.stopRippleAnimation();
    }

    /**
     * Swaps the ripple view for the hotspot panel used on Android O and later, showing the SSID,
     * the password and a QR code of both, with the current profile picture and name copied across.
     */
    @SuppressLint("SetTextI18n")
    private void showHotSpotBarCode(String hotSpot, String password) {
        Log.d("ReceiverShareActivity", "Hello in showHotSpotBarCode");
        ImageView ivHotSpotBarcode = findViewById(R.id.iv_oreo_hotspot_barcode);
        ImageView ivProfileNameCurvedHotSpot = findViewById(R.id.centerImage_oreo);
        TextView tvProfileNameCurvedHotSpot = findViewById(R.id.tv_profile_name_oreo);
        TextView tvHotSpotName = findViewById(R.id.tv_hotspot_name);
        TextView tvHotSpotPassword = findViewById(R.id.tv_hotspot_password);
        // The SSID is kept as the name view's tag; callReceiverService reads it back to build the
        // name it sends to each client.
        tvProfileName.setTag(hotSpot);
        ivProfileNameCurvedHotSpot.setImageDrawable(ivProfileImage.getDrawable());
        tvProfileNameCurvedHotSpot.setText(tvProfileName.getText().toString());
        tvHotSpotName.setText("HotSpot : " + hotSpot);
        tvHotSpotPassword.setText("Password : " + password);
        try {
            // The QR text is the SSID and password joined by a colon, for example SSID Net and
            // password abc123 give "Net:abc123". If encoding fails, the barcode image is cleared.
            Bitmap bitmap = getBarCode(hotSpot + ":" + password);
            ivHotSpotBarcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            ivHotSpotBarcode.setImageBitmap(null);
        }
        ivProfileImage.setVisibility(View.GONE);
        tvProfileName.setVisibility(View.GONE);
        mRippleView.setVisibility(View.GONE);
        rlOreoHotspot.setVisibility(View.VISIBLE);
        if (mRippleView != null) {
            mRippleView.stopRippleAnimation();
        }
    }

    /**
     * Encodes the text as a 400 by 400 pixel QR code bitmap; ZXing throws WriterException when the
     * text cannot be encoded.
     */
    private Bitmap getBarCode(String text) throws WriterException {
        BarcodeEncoder barCodeEncoder = new BarcodeEncoder();
        return barCodeEncoder.encodeBitmap(text, BarcodeFormat.QR_CODE, 400, 400);
    }

    /**
     * Opens a connection to one client IP, sending this user's name and picture, and records it in
     * mConnectionMap under that IP.
     */
    private void callReceiverService(final String deviceAddress) {
        String userName = tvProfileName.getText().toString();
        String hotspotName = (String) tvProfileName.getTag();
        if (!TextUtils.isEmpty(hotspotName)) {
            // On the O hotspot path the tag holds the SSID, so name Ann with SSID Net is sent as
            // "AnnOREONet". Before O the tag is never set, and the plain name is sent.
            userName = userName + "OREO" + hotspotName;
        }
        DeviceConnection connection = new DeviceConnection(mUpdateHandler);
        connection.setUserName(userName);
        // The profile image's drawable is cast to BitmapDrawable here, so it must already hold a
        // bitmap.
        connection.setUserBitmap(((BitmapDrawable) ivProfileImage.getDrawable()).getBitmap());
        connection.connectToServer(deviceAddress);
        if (mConnectionMap == null) {
            mConnectionMap = new HashMap<>();
        }
        // A second connection to the same IP replaces the map entry; mWaitingSet keeps
        // waitForServer from doing that while the IP is still listed.
        mConnectionMap.put(deviceAddress, connection);
    }

    /**
     * Starts, or restarts, hotspot creation: the handler and manager are created only when
     * missing, and the ripple layout is restored in case a previous attempt showed the O panel.
     */
    private void enableHotSpot() {
        if (mUpdateHandler == null) {
            // Created here on the main thread, so every message the connections send is handled on
            // the main thread.
            mUpdateHandler = new MyHandler(this);
        }
        if (mWifiApManager == null) {
            mWifiApManager = new WifiApManager(this);
        }
        ivProfileImage.setVisibility(View.VISIBLE);
        tvProfileName.setVisibility(View.VISIBLE);
        mRippleView.setVisibility(View.VISIBLE);
        rlOreoHotspot.setVisibility(View.GONE);
        mRippleView.startRippleAnimation();
        tvHotSpotStatus.setText(getString(R.string.creating_hotspot) + "SHAREAall_app)");

        // From O on, the hotspot waits for enableLocation to call onLocationGranted on this
        // listener. Before O, the legacy access point is switched on in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enableLocation(this);
        } else {
            new EnableWiFiAsyncTask(mWifiApManager, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Closes the manager's resources and every connection, then drops the handler. Because
     * mUpdateHandler becomes null, the pending waitForServer poll stops at its next check.
     */
    private void clearConnectionData() {
        if (mWifiApManager != null) {
            mWifiApManager.clearMemory(this);
        }
        if (mConnection != null) {
            mConnection.tearDown();
        }
        // Every client connected so far is closed too, not only the one that sent a list.
        if (mConnectionMap != null) {
            for (DeviceConnection connection : mConnectionMap.values()) {
                connection.tearDown();
            }
        }
        mUpdateHandler = null;
        mWifiApManager = null;
        mConnection = null;
    }

    /**
     * Stops the timeout and the ripple, then turns the hotspot off. It can be called again after a
     * teardown, since each step checks for null.
     */
    public void disableHotSpot() {
        cancelTimer();
        if (tvHotSpotStatus != null) {
            tvHotSpotStatus.setText(getString(R.string.disabling_hotspot));
        }
        if (mRippleView != null) {
            mRippleView.stopRippleAnimation();
        }
        // On O the reservation is closed and the data is cleared at once. Before O,
        // clearConnectionData runs only after the access point has been disabled in the
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            turnOffHotSpotOreo();
            clearConnectionData();
        } else {
            new DisableWiFiAsyncTask(mWifiApManager, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Cancels the sender timeout, if any, and forgets it, so a later setTimer can start a new one.
     */
    private void cancelTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = null;
    }


    /**
     * Starts the sender timeout once, unless one is already running. If it expires before a file
     * list has cancelled it, the user is offered a retry (recreate) or leaving, and the hotspot is
     * turned off.
     */
    private void setTimer() {
        if (!isCompleted) {
            if (mCountDownTimer == null) {
                // Interval and length are both SCAN_WAIT_TIME, so onTick does no work and only
                // onFinish matters.
                mCountDownTimer = new CountDownTimer(SCAN_WAIT_TIME, SCAN_WAIT_TIME) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        showAlertErrorString(R.string.sender_device_not_found, R.string.retry, new DialogActionListner() {
                            @Override
                            public void onPositiveButton() {
                                recreate();
                            }

                            @Override
                            public void onCancel() {
                                finishActivity();
                            }
                        });
                        disableHotSpot();
                    }
                }.start();
            }
        }
    }

    /**
     * Decides when hotspot creation starts. On O it starts at once. Before O, mobile data being on
     * triggers a blocking dialog, unless the user chose not to see it again.
     */
    private void showDataDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enableHotSpot();
        } else {
            // With "do not show again" set, the hotspot starts anyway and the user is only
            // reminded by a toast if data is still on.
            boolean toShowDataDialog = Prefs.getBooleanPref(this, "TO_SHOW_DATA_DIALOG", false);
            if (toShowDataDialog) {
                enableHotSpot();
                if (Utils.isInternetConnected(this)) {
                    showToast("Please disable mobile data");
                }
            } else if (!Utils.isInternetConnected(this)) {
                enableHotSpot();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View view = layoutInflater.inflate(R.layout.dialog_data, null, false);
                builder.setView(view);
                CheckBox cbDoNotShowAgain = view.findViewById(R.id.cb_do_not_show_again);
                cbDoNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox writes the preference on every change, so unticking it
                        // before leaving brings the dialog back next time.
                        Prefs.setBooleanPref(ReceiverShareActivity.this, "TO_SHOW_DATA_DIALOG", isChecked);
                    }
                });
                Button btnOk = view.findViewById(R.id.btn_thats_ok);
                Button btnClose = view.findViewById(R.id.btn_close_data);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dataDialog != null) {
                            dataDialog.dismiss();
                        }
                        enableHotSpot();
                    }
                });
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent();
                            // Tries the system data-usage screen first. Any failure to start it
                            // falls back to the general settings screen, and onRestart then
                            // resumes once data is off.
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }
                });
                dataDialog = builder.create();
                dataDialog.setCancelable(false);
                dataDialog.setCanceledOnTouchOutside(false);
                dataDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disableHotSpot must run before clearMemory, because before O it hands the still-set
        // mWifiApManager to the disabling task.
        disableHotSpot();
        clearMemory();
    }

    /**
     * Drops every view, dialog, map and connection reference held by the activity, then asks the
     * runtime to collect garbage.
     */
    private void clearMemory() {
        tvHotSpotStatus = null;
        tvProfileName = null;
        ivProfileImage = null;
        mRippleView = null;
        dataDialog = null;
        mUpdateHandler = null;
        mWifiApManager = null;
        mCountDownTimer = null;
        mConnection = null;
        mReceiverShareFragment = null;
        mDeviceMap = null;
        mWaitingSet = null;
        mConnectionMap = null;
        transferList = null;
        rlOreoHotspot = null;
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Replaces the radar and scroll views with a ReceiverShareFragment for the sender at this IP,
     * stops the timeout and ripple, and keeps the list for getTransferList. Nothing happens if
     * either map is still null.
     */
    private void showTransferList(String deviceAddress, ArrayList<FileData> transferList) {
        Log.d("ReceiverShareActivity", "showTransferList");
        if (mConnectionMap != null && mDeviceMap != null) {
            // This becomes the connection that back and cancel act on; the others in the map stay
            // open until teardown.
            mConnection = mConnectionMap.get(deviceAddress);
            ClientScanResult deviceResult = mDeviceMap.get(deviceAddress);
            findViewById(R.id.rl_radar).setVisibility(View.GONE);
            findViewById(R.id.scroll_view).setVisibility(View.GONE);
            this.transferList = transferList;
            cancelTimer();
            mRippleView.stopRippleAnimation();
            mRippleView.setVisibility(View.GONE);
            mReceiverShareFragment = new ReceiverShareFragment();
            mReceiverShareFragment.setSenderName(deviceResult.getDevice());
            mReceiverShareFragment.setSenderPicPath(deviceResult.getmPicPath());
            addFragment(mReceiverShareFragment, false, R.id.fl_container);
            // The fragment's list must be there for the next progress or completion message,
            // which may already be queued behind this one.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            Log.e("ReceiverShareActivity", "Error in showTransferList Objects should not be null here");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the main thread for each message from a connection. It reads the TYPE string from
     * the bundle and ignores messages that have no data or no type.
     */
    private void handleMessage(Message msg) {
        Log.d("ReceiverShareActivity", "Hello in handleMessage");
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }
        String msgType = bundle.getString("TYPE");
        if (msgType == null) {
            return;
        }
        Log.d("ReceiverShareActivity", "Hello in handleMessage type = " + msgType);
        if (msgType.equals("FILE_TRANSFER_PROGRESS")) {
            // A progress message can come before any list message has built the fragment; the
            // fragment is then built from the metadata ReceivingThread keeps for the current list.
            if (mReceiverShareFragment == null) {
                onStartListTransfer(ReceivingThread.getSenderListTransferMetaData());
            }
            if (mReceiverShareFragment != null) {
                mReceiverShareFragment.onUpdateTransferList(bundle);
            }
        } else if (msgType.equals("FILE_TRANSFER_COMPLETE")) {
            if (mReceiverShareFragment != null) {
                mReceiverShareFragment.onFileTransferComplete(bundle);
            }
        } else if (msgType.equals("FILE_TRANSFER_CANCELED")) {
            onFileTransferCanceled();
        } else if (msgType.equals("LIST_TRANSFER")) {
            // The bundle's "pic" key carries the path of the list metadata file, and "ip" carries
            // the sender's address; onStartListTransfer reads both.
            onStartListTransfer(bundle);
        } else if (msgType.equals("DEVICE_DISCONNECTED")) {
            if (mReceiverShareFragment != null) {
                mReceiverShareFragment.setDisconnected(true);
            }
            String deviceAddress = bundle.getString("ip");
            Log.d("ReceiverShareActivity", "Hello handleMessage DEVICE_DISCONNECTED " + deviceAddress);
            // Forgetting the IP in all three collections lets the same device be found by polling
            // again and get a new connection.
            clearConnectionList(deviceAddress);
        } else if (msgType.equals("DEVICE_INFO")) {
            ClientScanResult result = new ClientScanResult();
            result.setIpAddr(bundle.getString("ip"));
            result.setHWAddr(bundle.getString("mac"));
            result.setDevice(bundle.getString("name"));
            result.setmPicPath(bundle.getString("pic"));
            Log.d("ReceiverShareActivity", "Hello handleMessage  DEVICE_INFO = " + result.getDevice());
            if (mDeviceMap == null) {
                mDeviceMap = new HashMap<>();
            }
            // Keyed by the reported IP, so a repeated DEVICE_INFO from the same address replaces
            // the earlier details.
            mDeviceMap.put(result.getIpAddr(), result);
        } else if (msgType.equals("DEVICE_LOW_MEMORY")) {
            showLowMemoryDialog();
        } else if (msgType.equals("ERROR")) {
            if (mReceiverShareFragment != null) {
                mReceiverShareFragment.setDisconnected(true);
            }
            // Any error ends the session: the hotspot goes off first, then the message is shown,
            // and either button leaves through onBackPressed.
            disableHotSpot();
            showAlertErrorString(bundle.getString("message"), getString(android.R.string.ok), new DialogActionListner() {
                @Override
                public void onPositiveButton() {
                    onBackPressed();
                }

                @Override
                public void onCancel() {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Reads the file list from the metadata file named in the bundle and shows it for the sending
     * IP; a null bundle, as when ReceivingThread has no metadata, does nothing.
     */
    private void onStartListTransfer(Bundle bundle) {
        Log.e("ReceiverShareActivity", "Hello Error in onStartListTransfer");
        if (bundle == null) {
            return;
        }
        String metaFilePath = bundle.getString("pic");
        File file = new File(metaFilePath);
        ArrayList<FileData> transferList = Utils.readTransferList(file);
        String deviceAddress = bundle.getString("ip");
        showTransferList(deviceAddress, transferList);
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only while a transfer is live: a fragment exists that is neither
        // complete nor disconnected, and its connection is still up. Otherwise it leaves at once.
        if (mReceiverShareFragment != null && !mReceiverShareFragment.isCompleted() && !mReceiverShareFragment.isDisconnected()
                && mConnection != null && !mConnection.isDisconnected()) {
            showCancelTransferDialog();
        } else {
            finishActivity();
        }
    }

    /*
     * Shows the native ad when ads are enabled and the network is connected.
     */
    private void doEngineWork() {
        if (Constants.IS_ADS_FILE) {
            final AHandler aHandler = AHandler.getInstance();
            LinearLayout ll_ad_banner = findViewById(R.id.adsbanner);
            // The ad view is added only when the network is up and this layout has the banner
            // container.
            if (FileUtils.isNetworkConnected(this) && ll_ad_banner != null) {
                ll_ad_banner.setVisibility(View.VISIBLE);
                ll_ad_banner.addView(aHandler.getNativeMedium(this));
            }
        }
    }

    /**
     * Polls the manager's client list and opens a connection to each IP not already in
     * mWaitingSet. After each scan, successful or failed, it posts itself again 100 ms later until
     * mUpdateHandler is cleared.
     */
    private void waitForServer() {
        if (mUpdateHandler == null) {
            return;
        }
        mWifiApManager.getClientList(true, new FinishScanListener() {
            @Override
            public void onFinishScan(ArrayList<ClientScanResult> clients) {
                if (mUpdateHandler == null) {
                    return;
                }
                // For example, a scan that lists a new IP twice in a row opens one connection on
                // the first pass and skips it on the second.
                for (ClientScanResult client : clients) {
                    if (mWaitingSet == null) {
                        mWaitingSet = new HashSet<>();
                    }
                    if (!mWaitingSet.contains(client.getIpAddr())) {
                        mWaitingSet.add(client.getIpAddr());
                        callReceiverService(client.getIpAddr());
                    }
                }
                mUpdateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitForServer();
                    }
                }, 100);
            }

            @Override
            public void onFailure() {
                if (mUpdateHandler == null) {
                    return;
                }
                mUpdateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitForServer();
                    }
                }, 100);
            }
        });

    }

    /**
     * Forwards every message to the activity's handleMessage on the looper it was created on,
     * which is the main one.
     */
    private static class MyHandler extends Handler {

        private ReceiverShareActivity receiverShareActivity;

        public MyHandler(ReceiverShareActivity receiverShareActivity) {
            this.receiverShareActivity = receiverShareActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            receiverShareActivity.handleMessage(msg);
        }
    }

    /**
     * Enables the legacy access point on a worker thread, then reports success or failure to the
     * activity if it still exists.
     */
    private static class EnableWiFiAsyncTask extends AsyncTask<String, Void, Boolean> {

        private final WeakReference<WifiApManager> mWifiApManager;
        private final WeakReference<ReceiverShareActivity> mReceiverShareActivity;

        private EnableWiFiAsyncTask(WifiApManager wifiApManager, ReceiverShareActivity receiverShareActivity) {
            mWifiApManager = new WeakReference<>(wifiApManager);
            mReceiverShareActivity = new WeakReference<>(receiverShareActivity);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // True only when the manager reports that the access point feature exists and enabling
            // it succeeds; a missing feature skips the enable call.
            return mWifiApManager.get().isWiFiApExits() && mWifiApManager.get().setWifiApEnabled(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            ReceiverShareActivity activity = mReceiverShareActivity.get();
            if (activity == null) {
                return;
            }
            if (result) {
                activity.onHotSpotCreated("SHAREAall_app");
            } else {
                activity.onHotSpotError();
            }
        }
    }

    /**
     * Disables the legacy access point on a worker thread, then clears the activity's connection
     * data if the activity is still reachable.
     */
    private static class DisableWiFiAsyncTask extends AsyncTask<String, Void, Boolean> {

        // Held strongly: the activity may drop its own reference (clearMemory) before this runs,
        // and the access point must still be turned off.
        private final WifiApManager mWifiApManager;
        private final WeakReference<ReceiverShareActivity> mReceiverShareActivity;

        private DisableWiFiAsyncTask(WifiApManager wifiApManager, ReceiverShareActivity receiverShareActivity) {
            mWifiApManager = wifiApManager;
            mReceiverShareActivity = new WeakReference<>(receiverShareActivity);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // False when there was no manager. The activity still clears its connection data
            // afterwards.
            return mWifiApManager != null && mWifiApManager.setWifiApEnabled(false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            ReceiverShareActivity activity = mReceiverShareActivity.get();
            if (activity != null) {
                activity.clearConnectionData();
            }
        }
    }

    /**
     * Loads the user's picture on a worker thread and sets it on the view, unless the view has
     * already been collected.
     */
    private static class SetUserImageAsyncTask extends AsyncTask<Context, Void, Bitmap> {

        private final WeakReference<ImageView> ivProfileImage;

        private SetUserImageAsyncTask(ImageView ivProfileImage) {
            this.ivProfileImage = new WeakReference<>(ivProfileImage);
        }

        @Override
        protected Bitmap doInBackground(Context... params) {
            return Utils.getUserImage(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            ImageView imageView = ivProfileImage.get();
            if (imageView != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * The list shown by the last showTransferList; null before any list arrives and after
     * clearMemory.
     */
    public List<FileData> getTransferList() {
        return transferList;
    }

    /**
     * Shows the failure state, releases any reservation and asks the manager to stop tethering, so
     * a retry starts from nothing.
     */
    private void onHotSpotCreateError() {
        onHotSpotError();
        turnOffHotSpotOreo();
        mWifiApManager.stopTethering();
    }

    /**
     * Reacts to the O hotspot going down while the screen is in use: turns everything off and
     * offers recreate or leaving.
     */
    private void onHotSpotStopped() {
        if (!isCompleted) {
            disableHotSpot();
            showAlertErrorString(R.string.disable_hotspot, R.string.restart, new DialogActionListner() {
                @Override
                public void onPositiveButton() {
                    recreate();
                }

                @Override
                public void onCancel() {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Reads the SSID and pre-shared key from the reservation just stored by onStarted. It then
     * starts polling and shows the panel with the QR code, in that order, so the panel ends up on
     * screen.
     */
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void onOreoHotSpotStarted() {
        WifiConfiguration wifiConfiguration = mReservation.getWifiConfiguration();
        String hotSpotName = wifiConfiguration.SSID;
        String password = wifiConfiguration.preSharedKey;
        onHotSpotCreated(hotSpotName);
        showHotSpotBarCode(hotSpotName, password);
    }

    /**
     * Starts the local-only hotspot once, if no reservation is held and the manager exists.
     * Callbacks are delivered on the main looper, so they may touch views directly.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void turnOnHotspotOreo() {
        Log.d("ReceiverShareActivity", "Hello in turnOnHotspotOreo");
        if (mReservation != null) {
            Log.d("ReceiverShareActivity", "Hello hot spot already created");
            return;
        }
        Log.d("ReceiverShareActivity", "Hello creating HotspotOreo");
        if (mWifiApManager == null) {
            Log.e("ReceiverShareActivity", "Error in turnOnHotspotOreo");
            return;
        }
        // onStarted stores the reservation before onOreoHotSpotStarted reads it; onFailed goes
        // through onHotSpotFailed, which tears down and offers a retry via enableHotSpot.
        mWifiApManager.startLocalOnlyHotspot(new WifiApManager.OreoLocalOnlyHotspotCallback() {
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                super.onStarted(reservation);
                ReceiverShareActivity.this.mReservation = reservation;
                ReceiverShareActivity.this.onOreoHotSpotStarted();
            }

            @Override
            public void onStopped() {
                super.onStopped();
                Log.d("ReceiverShareActivity", "Hello onStopped");

            }

            @Override
            public void onFailed(int reason) {
                super.onFailed(reason);
                onHotSpotFailed();
            }

            @Override
            public void onHotSpotDisabled() {
                super.onHotSpotDisabled();
                Log.d("ReceiverShareActivity", "Hello in onHotSpotDisabled");
                // Only a hotspot that this screen had reserved counts as stopped; a disable before
                // any reservation is ignored.
                if (ReceiverShareActivity.this.mReservation != null) {
                    ReceiverShareActivity.this.onHotSpotStopped();
                }
            }

            @Override
            public void onHotSpotFailed() {
                ReceiverShareActivity.this.onHotSpotCreateError();
                Log.d("ReceiverShareActivity", "Hello onFailed");
                showAlertErrorString(R.string.create_hotspot_error, R.string.retry, new DialogActionListner() {
                    @Override
                    public void onPositiveButton() {
                        enableHotSpot();
                    }

                    @Override
                    public void onCancel() {
                        onBackPressed();
                    }
                });
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * Closes and forgets the reservation on the UI thread, so it never races the main-looper
     * callbacks that set it.
     */
    private void turnOffHotSpotOreo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mReservation != null) {
                    mReservation.close();
                }
                mReservation = null;
            }
        });
    }

    /**
     * Switches to the UI thread to start the hotspot, whichever thread the answer arrives on.
     */
    @Override
    public void onLocationGranted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                turnOnHotspotOreo();
            }
        });
    }

    /**
     * Without location permission the O hotspot cannot start, so the screen closes.
     */
    @Override
    public void onLocationDenied() {
        finishActivity();
    }

    /**
     * Removes one IP from the connection, device and waiting collections; the connection itself is
     * not torn down here.
     */
    private void clearConnectionList(String deviceAddress) {
        if (mConnectionMap != null) {
            mConnectionMap.remove(deviceAddress);
        }
        if (mDeviceMap != null) {
            mDeviceMap.remove(deviceAddress);
        }
        if (mWaitingSet != null) {
            mWaitingSet.remove(deviceAddress);
        }
    }

    /**
     * Shows the cancel notice only while an unfinished list is on screen; both buttons close the
     * screen.
     */
    public void onFileTransferCanceled() {
        if (mReceiverShareFragment != null && !mReceiverShareFragment.isCompleted()) {
            showAlertErrorString(R.string.canceled_receiver_msg, android.R.string.ok, new DialogActionListner() {
                @Override
                public void onPositiveButton() {
                    finishActivity();
                }

                @Override
                public void onCancel() {
                    finishActivity();
                }
            });
        }
    }

    /**
     * Tells the user there is not enough storage space; both buttons leave through onBackPressed,
     * which may still ask before cancelling.
     */
    private void showLowMemoryDialog() {
        showAlertErrorString(R.string.low_memory, android.R.string.ok, new DialogActionListner() {
            @Override
            public void onPositiveButton() {
                onBackPressed();
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    /**
     * Turns the hotspot off before the base class closes the screen, so every exit path releases
     * it.
     */
    @Override
    protected void finishActivity() {
        disableHotSpot();
        super.finishActivity();
    }

    /**
     * Confirms cancelling a live transfer. Yes tells the sender and closes the screen; No keeps
     * the transfer running.
     */
    private void showCancelTransferDialog() {
        showAlertErrorString(R.string.cancel_transfer, app.pnd.adshandler.R.string.yes, android.R.string.no, new DialogActionListner() {
            @Override
            public void onPositiveButton() {
                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
                // false here marks that the cancel came from this receiving side.
                bundle.putBoolean("SENDER_CANCEL", false);
                // The connection may have gone while the question was up (the hotspot went off).
                if (mConnection != null) {
                    mConnection.sendMessage(bundle);
                }
                finishActivity();
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
