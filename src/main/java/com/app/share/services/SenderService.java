/*
 * Drives the sending side of a hotspot link. It scans Wi‑Fi, joins a matching hotspot, checks for
 * a server IP address, then starts a DeviceConnection server and relays its messages to the
 * ServiceCallbacks host. Scan broadcasts lead to connectToHotSpot, and network-state broadcasts
 * lead to obtainIPAddress or to a reset. Background tasks report back on the main thread through
 * onPost methods that often loop back to startScan. The flags isStopped, isConnecting and
 * isConntected keep a second scan, join or link from starting while one is active. start begins
 * the cycle, and stop ends it through clearConnection.
 */
package com.app.share.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.app.share.activity.BaseActivity;
import com.app.share.connection.ClientScanResult;
import com.app.share.connection.DeviceConnection;
import com.app.share.interfaces.ServiceCallbacks;
import com.app.share.util.OreoDeviceStatus;
import com.app.share.util.Utils;
import com.app.share.util.WifiApManager;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;

import java.lang.ref.WeakReference;

public class SenderService {

    private final BaseActivity mActivity;
    private final ServiceCallbacks mServiceCallbacks;

    /**
     * Created lazily by StartScanAsyncTask and nulled only by clearConnection. onPostConnectToWifi
     * and onPostVerifyConnection return early when it is null, so results that arrive after a
     * teardown are ignored.
     */
    private WifiApManager mWifiApManager;
    private BroadcastReceiver mHotSpotConnectedReceiver, wifiScanReceiver;
    private MyHandler mUpdateHandler;
    private DeviceConnection deviceConnection;
    /**
     * connectedClientScanResult describes the peer once DEVICE_INFO arrives. oreoClientScanResult
     * tracks an Oreo hotspot seen during scans, and its counter falls on each failed join until
     * the hotspot is dropped.
     */
    private ClientScanResult connectedClientScanResult, oreoClientScanResult;
    /**
     * Set by start and stop. While it is true, startScan and StartScanAsyncTask do nothing.
     */
    private boolean isStopped;
    private String mUserName;
    /**
     * Status text for the host. A connect attempt or reset replaces it, and later steps append
     * lines separated by newlines.
     */
    private String textWifiStatus;
    private Bitmap mBitmapUserPic;
    /**
     * isConnecting is true while a join or an IP check is in flight, and isConntected once the
     * server link has started. Both block new scans and new joins.
     */
    private boolean isConntected = false, isConnecting = false;

    public SenderService(BaseActivity activity, ServiceCallbacks serviceCallbacks) {
        this.mActivity = activity;
        this.mServiceCallbacks = serviceCallbacks;
    }

    /**
     * The stop flag is cleared before scanning, because startScan returns at once while isStopped
     * is true. The user name and picture load in parallel.
     */
    public void start() {
        isStopped = false;
        startScan();
        setUserNameAndPic();
    }

    /**
     * isStopped is set first, so a scan task waiting on the service lock finds it set and returns
     * without work once clearConnection releases the lock.
     */
    public void stop() {
        isStopped = true;
        clearConnection();
    }

    /**
     * Synchronized so the flag checks cannot interleave with clearConnection or
     * onConnectedToHotSpot. The receiver registration and the scan request run in
     * StartScanAsyncTask, which rechecks the flags under the same lock.
     */
    private synchronized void startScan() {
        Log.d("SenderService", "Hello startScan isStopped = " + isStopped);
        Log.d("SenderService", "Hello startScan isConntected = " + isConntected);
        Log.d("SenderService", "Hello startScan isConnecting = " + isConnecting);
        // No scan while the service is stopped, linked, mid-connect, or while the host reports a
        // transfer in progress.
        if (isStopped || isConntected || isConnecting || mServiceCallbacks.isTransferingData())
            return;
        Log.d("SenderService", "Hello going to startScan ");
        new StartScanAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Interprets the result of ConnectToWifiAsyncTask on the main thread. A null result restarts
     * scanning. A result containing a colon stops scan broadcasts. A plain name is tested with
     * isOreoHotSpot.
     */
    private void onPostConnectToWifi(String wifiName) {
        // A null manager means clearConnection ran while the task was running, so the late result
        // is dropped.
        if (mWifiApManager == null)
            return;

        if (wifiName == null) {
            isConnecting = false;
            textWifiStatus += "\nScanning HotSpot...";
            startScan();
            // Each failed join costs the remembered Oreo hotspot one count. For example, a count
            // of 1 drops to 0 here, the record is cleared, and the host gets a null receiver and
            // DISCONNECTED. Seeing the hotspot again refills the count to MAX_OREO_SCAN.
            if (oreoClientScanResult != null) {
                oreoClientScanResult.setOreoCount(oreoClientScanResult.getOreoCount() - 1);
                if (oreoClientScanResult.getOreoCount() <= 0) {
                    oreoClientScanResult = null;
                    mServiceCallbacks.onReceiverFound(null);
                    mServiceCallbacks.onDismissProgress(OreoDeviceStatus.DISCONNECTED);
                }
            }
            return;
        }

        String[] splitStr = wifiName.split(":");
        if (splitStr.length > 1) {
            // isConnecting stays true on this branch, so scans and joins stay blocked. The
            // network-state receiver registered in connectToHotSpot then leads to the IP check.
            unRegisterWifiScanReceiver();
        } else {
            isConnecting = false;
            wifiName = splitStr[0];
            // An Oreo hotspot is only reported to the host here, not joined. Scanning continues so
            // the miss counter can be refreshed.
            if (mWifiApManager.isOreoHotSpot(wifiName)) {
                if (oreoClientScanResult == null) {
                    oreoClientScanResult = new ClientScanResult();
                    oreoClientScanResult.setDevice(wifiName);
                    oreoClientScanResult.setOreo(true);
                    mServiceCallbacks.onReceiverFound(oreoClientScanResult);
                } else {
                    oreoClientScanResult.setOreoCount(ClientScanResult.MAX_OREO_SCAN);

                    // The host is told again only when the hotspot name changed, which avoids
                    // repeated callbacks for the same device.
                    if (!oreoClientScanResult.getDevice().equals(wifiName)) {
                        oreoClientScanResult.setDevice(wifiName);
                        mServiceCallbacks.onReceiverFound(oreoClientScanResult);
                    }
                }

                startScan();
            } else {
                // Any other plain name ends scan broadcasts.
                unRegisterWifiScanReceiver();
            }
        }
    }

    /**
     * Scan-broadcast path. It uses the fixed hotspot name and a null password, so
     * ConnectToWifiAsyncTask takes the connectToNetwork branch.
     */
    private void connectToHotSpot() {
        connectToHotSpot("SHAREAall_app", null);
    }

    /**
     * Also callable with a name and password. A non-empty password routes the task to
     * connectToOreoConfig. The call returns at once while another attempt or a link is active. The
     * state receiver is registered before the task starts, so network changes caused by the join
     * are not missed.
     */
    public void connectToHotSpot(String wifiName, String wifiPwd) {
        Log.e("SenderService", "Error in connectToHotSpot isConnecting = " + isConnecting + " isConntected = " + isConntected);
        if (isConnecting || isConntected)
            return;
        isConnecting = true;
        textWifiStatus = "Connecting to HotSpot(" + wifiName + ")...";
        sendScanStatus();
        registerWifiStateReceiver();
        Log.e("SenderService", "Hello Error in connectToHotSpot " + wifiName);
        new ConnectToWifiAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wifiName, wifiPwd);
    }

    private void sendScanStatus() {
        if (mServiceCallbacks != null)
            mServiceCallbacks.updateScanStatus(getTextWifiStatus());
    }

    /**
     * Returns when no receiver is held. An unregister failure is only logged, and the field is
     * still cleared, so the next scan registers a fresh receiver.
     */
    private void unRegisterWifiScanReceiver() {
        Log.d("SenderService", "Hello Error in unRegisterWifiScanReceiver ");
        if (wifiScanReceiver == null)
            return;

        try {
            mActivity.unregisterReceiver(wifiScanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        wifiScanReceiver = null;
    }

    /**
     * Keeps at most one network-state receiver, even though connectToHotSpot calls this on every
     * attempt.
     */
    private void registerWifiStateReceiver() {
        if (mHotSpotConnectedReceiver == null) {
            mHotSpotConnectedReceiver = new MyWifiConnectedReceiver(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mActivity.registerReceiver(mHotSpotConnectedReceiver, intentFilter);
        }
    }

    private void unRegisterWifiStateReceiver() {
        Log.e("SenderService", "Hello Error in unRegisterWifiStateReceiver");
        if (mHotSpotConnectedReceiver == null)
            return;

        try {
            mActivity.unregisterReceiver(mHotSpotConnectedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mHotSpotConnectedReceiver = null;
    }

    /**
     * Clears both flags so the next startScan is not blocked. Unlike clearConnection, it keeps the
     * manager, the receivers and the connection.
     */
    private void onConnectionReset() {
        isConnecting = false;
        isConntected = false;
        textWifiStatus = "Connecting to HotSpot(SHAREAall_app)...";
        sendScanStatus();
    }

    /**
     * Skipped once linked. isConnecting is set so scans and joins pause while the IP check runs.
     */
    private void obtainIPAddress() {
        if (isConntected)
            return;

        isConnecting = true;
        new VerifyConnectionAsyncTask(new WeakReference<>(this))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Calls Utils.isConnectedToHotSpot off the main thread and hands the resulting string to
     * onPostVerifyConnection through a weak reference to the service.
     */
    private static class VerifyConnectionAsyncTask extends AsyncTask<SenderService, Void, String> {
        private final WeakReference<SenderService> senderService;

        private VerifyConnectionAsyncTask(WeakReference<SenderService> senderService) {
            this.senderService = senderService;
        }

        @Override
        protected String doInBackground(SenderService... params) {
            SenderService service = params[0];
            return Utils.isConnectedToHotSpot(service.mActivity, service.mWifiApManager);
        }

        @Override
        protected void onPostExecute(String serverIP) {
            super.onPostExecute(serverIP);
            senderService.get().onPostVerifyConnection(serverIP);
        }
    }

    private void onPostVerifyConnection(String serverIP) {
        if (mWifiApManager == null || isConntected)
            return;
        // Cleared before branching, so the startScan on the failure path is not blocked.
        isConnecting = false;
        if (TextUtils.isEmpty(serverIP) || !Patterns.IP_ADDRESS.matcher(serverIP).matches()) {
            textWifiStatus += "\nScanning HotSpot...";
            sendScanStatus();
            startScan();
            if (oreoClientScanResult != null) {
                mServiceCallbacks.onDismissProgress(OreoDeviceStatus.UNABLE_TO_CONNECT);
            }
            return;
        }

        textWifiStatus += "\nConnected to HotSpot.";
        sendScanStatus();
        unRegisterWifiScanReceiver();
        if (!isConntected) {
            onConnectedToHotSpot(serverIP);
        }
    }

    /**
     * Synchronized with StartScanAsyncTask. Once isConntected is set under the lock, a scan task
     * waiting for the lock returns without registering a receiver or scanning.
     */
    private synchronized void onConnectedToHotSpot(String serverIP) {
        unRegisterWifiScanReceiver();
        isConntected = true;
        callSenderService(serverIP);
    }


    public Bitmap getBitmapUserPic() {
        return mBitmapUserPic;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getTextWifiStatus() {
        return textWifiStatus;
    }

    /**
     * Reflects the socket link, not the flags. It is false before callSenderService runs and after
     * clearConnection nulls deviceConnection.
     */
    public boolean isConnected() {
        return deviceConnection != null && !deviceConnection.isDisconnected();
    }

    /**
     * Precondition: a link must exist, because deviceConnection is null before the hotspot join
     * completes and after clearConnection.
     */
    public void sendMessage(Bundle bundle) {
        deviceConnection.sendMessage(bundle);
    }

    /**
     * Full teardown, in order: reset the flags and status, close the device connection, disconnect
     * and release the Wi‑Fi manager, unregister both receivers, and drop the references. Nulling
     * mWifiApManager makes pending onPost handlers ignore late results. The host is told that no
     * receiver is selected. Synchronized so a scan task cannot run halfway through.
     */
    private synchronized void clearConnection() {
        onConnectionReset();
        if (deviceConnection != null)
            deviceConnection.tearDown();
        Log.d("SenderService", "Hello clearConnection");

        if(mWifiApManager!=null){
            mWifiApManager.disConnect();
            mWifiApManager.clearMemory();
        }

        unRegisterWifiStateReceiver();
        unRegisterWifiScanReceiver();
        mWifiApManager = null;
        deviceConnection = null;
        connectedClientScanResult = null;
        isConntected = false;
        isConnecting = false;
        if (mServiceCallbacks != null) {
            mServiceCallbacks.onReceiverFound(null);
        }
    }

    /**
     * Builds a new handler and DeviceConnection for each link. The user name and picture are
     * passed in before createServer, so they are still null if SetUserInfoAsyncTask has not
     * finished.
     */
    private void callSenderService(String serverIP) {
        Log.d("SenderService", "Hello callSenderService " + serverIP);
        mUpdateHandler = new MyHandler(this);
        deviceConnection = new DeviceConnection(mUpdateHandler);
        deviceConnection.setUserName(mUserName);
        deviceConnection.setUserBitmap(mBitmapUserPic);
        deviceConnection.createServer();
    }

    /**
     * Routes connection messages to SenderService.handleMessage on the looper of the thread that
     * built it. That thread is the main thread, since callSenderService runs from
     * onPostVerifyConnection.
     */
    private static class MyHandler extends Handler {
        private SenderService senderService;

        public MyHandler(SenderService senderService) {
            this.senderService = senderService;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            senderService.handleMessage(msg);
        }
    }

    private void setUserNameAndPic() {
        new SetUserInfoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Loads the profile picture and the stored user name in the background, writes them straight
     * into the service fields, then notifies the host on the main thread.
     */
    private static class SetUserInfoAsyncTask extends AsyncTask<SenderService, Void, SenderService> {
        @Override
        protected SenderService doInBackground(SenderService... params) {
            SenderService service = params[0];
            service.mBitmapUserPic = Utils.getUserImage(service.mActivity);
            service.mUserName = AppPreference.getInstance(service.mActivity).getUserName();
            return service;
        }

        @Override
        protected void onPostExecute(SenderService service) {
            super.onPostExecute(service);

            service.mServiceCallbacks.onUpdateUserInfo();
        }
    }

    /**
     * Handles two message types itself. A DEVICE_DISCONNECTED message has no return, so after
     * teardown it also reaches the host's handleMessage at the end. DEVICE_INFO returns early and
     * never reaches the host's handleMessage. Every other type is only forwarded.
     */
    private void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (data == null)
            return;
        String type = data.getString("TYPE");

        if (type == null)
            return;

        if (type.equals("DEVICE_DISCONNECTED")) {
            // During a transfer, a disconnect is dropped entirely, including the forward to the
            // host.
            if (mServiceCallbacks != null && mServiceCallbacks.isTransferingData())
                return;
            Log.d("SenderService", "Hello handleMessage DEVICE_DISCONNECTED " + data.getString("ip"));

            // clearConnection resets the flags but leaves isStopped unchanged, so startScan
            // rescans unless stop was called.
            clearConnection();
            startScan();
        }

        if (type.equals("DEVICE_INFO")) {
            String deviceName = data.getString("name");
            // Keeps only the text before the first OREO marker for display; for example,
            // ABCOREOxyz becomes ABC. The full name is still used for the isOreoHotSpot check
            // below.
            deviceName = deviceName.split("OREO")[0];
            connectedClientScanResult = new ClientScanResult();
            connectedClientScanResult.setIpAddr(data.getString("ip"));
            connectedClientScanResult.setHWAddr(data.getString("mac"));
            connectedClientScanResult.setDevice(deviceName);
            connectedClientScanResult.setmPicPath(data.getString("pic"));

            if (mServiceCallbacks != null) {
                // An Oreo-type name is reported as an established Oreo link, and any other name as
                // a found receiver.
                if (mWifiApManager.isOreoHotSpot(data.getString("name"))) {
                    Log.d("SenderService", "Hello handleMessage DEVICE_INFO " + data.getString("name"));
                    mServiceCallbacks.onOreoConnected(connectedClientScanResult);
                } else {
                    Log.d("SenderService", "Hello handleMessage DEVICE_INFO " + connectedClientScanResult.getDevice());
                    mServiceCallbacks.onReceiverFound(connectedClientScanResult);
                }
            }

            return;
        }

        if (mServiceCallbacks != null) {
            mServiceCallbacks.handleMessage(msg);
        }
    }


    /**
     * Registers the scan receiver and creates WifiApManager off the main thread. isDestroyed is
     * checked again before the scan request because the activity may finish meanwhile. It runs
     * under the service's lock, which clearConnection and onConnectedToHotSpot also take, so a
     * scan that a stop or a live link overtook while it waited does nothing.
     */
    private static class StartScanAsyncTask extends AsyncTask<SenderService, Void, String> {

        @Override
        protected String doInBackground(SenderService... params) {
            SenderService service = params[0];
            synchronized (service) {
                if (service.isStopped || service.isConntected)
                    return null;
                if (service.mActivity == null)
                    return null;
                if (service.mActivity.isDestroyed())
                    return null;
                // Registered once per scan cycle. unRegisterWifiScanReceiver nulls the field, so a
                // later scan registers the receiver again.
                if (service.wifiScanReceiver == null) {
                    service.wifiScanReceiver = new MyWifiScanReceiver(service);
                    service.mActivity.registerReceiver(service.wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                }
                if (service.mWifiApManager == null)
                    service.mWifiApManager = new WifiApManager(service.mActivity);
                if (service.mActivity.isDestroyed())
                    return null;

                // Results arrive later as a broadcast to MyWifiScanReceiver, which starts a join.
                service.mWifiApManager.requestWiFiScan();
                return null;
            }
        }
    }

    /**
     * Each scan broadcast tries a join with the fixed hotspot name. connectToHotSpot ignores the
     * call while an attempt or a link is active.
     */
    private static class MyWifiScanReceiver extends BroadcastReceiver {
        private final SenderService senderService;

        public MyWifiScanReceiver(SenderService senderService) {
            this.senderService = senderService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            senderService.connectToHotSpot();
        }
    }

    /**
     * Tracks Wi‑Fi state changes during a join. It remembers an Oreo hotspot seen while
     * AUTHENTICATING, so that a later DISCONNECTED from an app hotspot, or a CONNECTED to any
     * network other than an app hotspot, reports that attempt once as UNABLE_TO_CONNECT.
     */
    private static class MyWifiConnectedReceiver extends BroadcastReceiver {
        private final SenderService senderService;
        private String lastOreoWiFiAuthenticating = null;

        public MyWifiConnectedReceiver(SenderService senderService) {
            this.senderService = senderService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                return;
            }

            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return;
            }

            String wifiName = networkInfo.getExtraInfo();
            NetworkInfo.DetailedState state = networkInfo.getDetailedState();
            Log.d("MyWifiConnectedReceiver", "Hello onReceive NetworkInfo wifiName = " + wifiName);
            // When NetworkInfo carries no extra info, the SSID is read from the manager's current
            // connection instead.
            if (wifiName == null) {
                wifiName = senderService.mWifiApManager.getConnectionInfo().getSSID();
                Log.d("MyWifiConnectedReceiver", "Hello onReceive WifiInfo wifiName = " + wifiName);
            }

            Log.d("MyWifiConnectedReceiver", "Hello onReceive NetworkInfo.DetailedState : " + state);

            switch (state) {
                case DISCONNECTED:
                    // Losing an app hotspot resets the flags and rescans.
                    if (senderService.mWifiApManager.isAppsHotSpotType(wifiName)) {
                        senderService.onConnectionReset();
                        senderService.startScan();
                        notifyOreo();
                    }
                    break;
                case AUTHENTICATING:
                    if (senderService.mWifiApManager.isOreoHotSpot(wifiName))
                        lastOreoWiFiAuthenticating = wifiName;
                    break;
                case CONNECTED:
                    // Joined an app hotspot, so the next step is the IP check, which then opens
                    // the server.
                    if (senderService.mWifiApManager.isAppsHotSpotType(wifiName)) {
                        senderService.obtainIPAddress();
                        break;
                    }
                    // Joined some other network, so reset and rescan, unless a join is still in
                    // flight.
                    if (!senderService.isConnecting) {
                        senderService.onConnectionReset();
                        senderService.startScan();
                    }
                    notifyOreo();
                    break;
                default:
                    break;

            }
        }

        /**
         * Reports a remembered Oreo authentication at most once, by clearing it before notifying
         * the host.
         */
        private void notifyOreo() {
            if (lastOreoWiFiAuthenticating != null) {
                lastOreoWiFiAuthenticating = null;
                if (senderService.mServiceCallbacks != null)
                    senderService.mServiceCallbacks.onDismissProgress(OreoDeviceStatus.UNABLE_TO_CONNECT);
            }
        }
    }

    private static class ConnectToWifiAsyncTask extends AsyncTask<String, Void, String> {
        private final SenderService mSenderService;

        private ConnectToWifiAsyncTask(SenderService senderService) {
            this.mSenderService = senderService;
        }

        @Override
        protected String doInBackground(String... params) {
            String wifiSSID = params[0];
            String wifiPwd = params[1];
            Log.e("ConnectToWifiAsyncTask", "Hello Error in doInBackground " + wifiSSID);
            // Null once clearConnection has run while this join waited; onPostConnectToWifi
            // drops the null result for the same reason.
            WifiApManager wifiApManager = mSenderService.mWifiApManager;
            if (wifiApManager == null)
                return null;
            // An empty or null password means the default hotspot join. Otherwise the given name
            // and password build an Oreo configuration.
            if (wifiPwd == null || wifiPwd.length() == 0)
                return wifiApManager.connectToNetwork();
            return wifiApManager.connectToOreoConfig(wifiSSID, wifiPwd);
        }

        @Override
        protected void onPostExecute(String wifiName) {
            super.onPostExecute(wifiName);
            // Back on the main thread, the returned name string decides the next step in
            // onPostConnectToWifi.
            mSenderService.onPostConnectToWifi(wifiName);
        }
    }
}
