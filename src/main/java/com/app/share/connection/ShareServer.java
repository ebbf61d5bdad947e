/*
 * Listens for an incoming peer on the hotspot address, on a thread the constructor starts at once.
 * run waits until Utils.getHotSpotIp returns an address, binds a ServerSocket there on
 * RECEIVER_SERVER_PORT and keeps accepting. Each accepted socket is stored in deviceConnection,
 * and when no ShareClient exists yet, deviceConnection is asked to connect back to that peer.
 * tearDown stops this through the flag, an interrupt and closing the socket.
 */
package com.app.share.connection;

import android.os.Handler;
import android.util.Log;

import com.app.share.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * The Class ShareServer.
 */
class ShareServer implements Runnable {

    /**
     * The TAG.
     */
    private static final String TAG = ShareServer.class.getName();

    /**
     * The mServerSocket.
     */
    private ServerSocket mServerSocket = null;

    /**
     * The device connection.
     */
    private DeviceConnection deviceConnection;
    /**
     * The m thread.
     */
    private Thread mThread = null;
    /**
     * Set by tearDown so the wait for a hotspot address can end.
     */
    private boolean isClosed = false;

    /**
     * Instantiates a new share server.
     *
     * @param deviceConnection the device connection
     * @param handler          the handler
     */
    ShareServer(DeviceConnection deviceConnection, Handler handler) {
        this.deviceConnection = deviceConnection;
        isClosed = false;
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void run() {
        try {


            String serverIp;

            // wait until the hotspot address is available or the server is closed
            do {
                // Polls with no pause until an address appears or tearDown sets isClosed.
                serverIp = Utils.getHotSpotIp();
            }
            while (serverIp == null && !isClosed);
            Log.d("ShareServer", "Hello run serverIp = " + serverIp);

            mServerSocket = new ServerSocket();
            // Set before bind, since it only takes effect then; it lets the port be bound again
            // while an earlier connection on it is still closing.
            mServerSocket.setReuseAddress(true);
            mServerSocket.bind(new InetSocketAddress(serverIp, DeviceConnection.RECEIVER_SERVER_PORT));
            while (!Thread.currentThread().isInterrupted()) {

                Log.d(TAG, "ServerSocket Created, awaiting connection");
                // accept blocks until a peer connects; closing mServerSocket in tearDown makes it
                // throw, which ends run through the catch below.
                deviceConnection.setSocket(mServerSocket.accept());
                Log.d(TAG, "Connected.");
                if (deviceConnection.getShareClient() == null) {
                    // The connect-back uses the accepted peer's remote address and port.
                    int port = deviceConnection.getSocket().getPort();

                    InetAddress address = deviceConnection.getSocket().getInetAddress();
                    deviceConnection.connectToServer(address, port);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "Error creating ServerSocket: BindException ", e);
            e.printStackTrace();
        }
    }


    /**
     * Tear down.
     */
    public void tearDown() {
        Log.d("ShareServer", "Hello tearDown");
        isClosed = true;
        // The interrupt alone does not wake a blocked accept; the close below does that.
        mThread.interrupt();
        try {
            if (mServerSocket != null)
                mServerSocket.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        mServerSocket = null;
    }
}
