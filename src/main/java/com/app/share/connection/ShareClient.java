/*
 * Opens the outgoing side of a device connection and starts the threads that use it.
 * startSendingThread runs run on a new thread. run creates a socket to the stored address and port
 * only when deviceConnection has none, then starts a ReceivingThread and sends a DEVICE_INFO
 * message carrying the user name and saved profile picture. Each sendMessage starts its own
 * SendingThread on that same shared socket.
 */
package com.app.share.connection;

import android.os.Bundle;
import android.util.Log;

import com.app.share.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The Class ShareClient.
 */
class ShareClient implements Runnable {

    private final DeviceConnection deviceConnection;
    /**
     * The mAddress.
     */
    private final InetAddress mAddress;

    /**
     * The PORT.
     */
    private final int PORT;

    /**
     * Instantiates a new share client.
     *
     * @param deviceConnection the device connection
     * @param address          the _address
     * @param port             the _port
     */
    ShareClient
    (DeviceConnection deviceConnection, InetAddress address, int port) {
        this.deviceConnection = deviceConnection;
        Log.d("ShareClient", "Hello Creating ShareClient");
        mAddress = address;
        PORT = port;
    }

    DeviceConnection getDeviceConnection() {
        return deviceConnection;
    }

    /**
     * Start sending thread.
     */
    void startSendingThread() {
        // The blocking connect in run happens on this new thread, off the caller's thread.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Send device info.
     */
    private void sendDeviceInfo() {
        // The picture is saved to a file first because SendingThread sends profile data as a file
        // under FILE_PATH.
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "DEVICE_INFO");
        bundle.putString("name", deviceConnection.getUserName());
        bundle.putSerializable("FILE_PATH", Utils.saveProfilePic(deviceConnection.getUserBitmap()));
        sendMessage(bundle);
    }

    /**
     * Start receiving thread.
     */
    private void startReceivingThread() {
        ReceivingThread receivingThread = new ReceivingThread(this);
        receivingThread.start();
    }

    /**
     * Tear down.
     */
    public void tearDown() {
        try {
            // Closes the socket shared with the sending and receiving threads; their next reads or
            // writes on it fail.
            if (deviceConnection.getSocket() != null)
                deviceConnection.getSocket().close();
        } catch (IOException ioe) {
            Log.e("ShareClient", "Hello Error when closing server socket.");
        }
    }

    void sendMessage(Bundle bundle) {
        SendingThread sendingThread = new SendingThread(deviceConnection, bundle);
        sendingThread.start();
    }


    @Override
    public void run() {

        try {
            // A socket already accepted by ShareServer is reused rather than replaced by a new
            // connection.
            if (deviceConnection.getSocket() == null) {
                deviceConnection.setSocket(new Socket(mAddress, PORT));
                Log.d("ShareClient", "Hello Client-side socket initialized.");
            } else {
                Log.d("ShareClient", "Hello Socket already initialized. skipping!");
            }
            startReceivingThread();
            sendDeviceInfo();
        } catch (Exception uhe) {
            Log.e("ShareClient", "Hello Initializing socket failed, UHE");
            uhe.printStackTrace();
            // Any failure, including one while saving the profile picture, ends with a disconnect
            // report for the target address.
            deviceConnection.connectionDisconnected(mAddress.getHostAddress());
        }
    }
}
