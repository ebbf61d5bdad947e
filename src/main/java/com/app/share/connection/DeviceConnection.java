/*
 * Manages one peer link: a ShareServer created by createServer, a ShareClient created by
 * connectToServer, the current socket with its remote IP, the local user's name and picture, and a
 * running byte total. Outgoing bundles go through sendMessage to the client. Incoming events
 * arrive as Bundles keyed by "TYPE" and are posted to the UI Handler through updateMessages.
 * tearDown stops whichever of the server and client exist.
 */
package com.app.share.connection;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class DeviceConnection {

    /**
     * Port that connectToServer(String) dials; the two-argument overload lets a caller choose
     * another port.
     */
    static final int RECEIVER_SERVER_PORT = 32988;
    private static final String TAG = "DeviceConnection";
    private ShareClient mShareClient;
    private Handler mUpdateHandler;
    private ShareServer mShareServer;
    private Socket mSocket;
    private String mSocketIp;

    private String userName;
    private Bitmap userBitmap;

    /**
     * Bytes received so far across files; ReceivingThread adds each finished file to it or
     * overwrites it from a completion header.
     */
    private long totalTransfer = 0;

    public DeviceConnection(Handler handler) {
        mUpdateHandler = handler;
        this.totalTransfer = 0;
    }

    public void createServer() {
        //Start the server to listen to client connections
        mShareServer = new ShareServer(this, mUpdateHandler);
    }

    /**
     * Resolves the host and starts the client's sending thread; a name that cannot be resolved is
     * only printed and leaves any earlier client in place.
     */
    public void connectToServer(String ipAddress) {
        try {
            InetAddress address = InetAddress.getByName(ipAddress);
            mShareClient = new ShareClient(this, address, RECEIVER_SERVER_PORT);
            mShareClient.startSendingThread();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    void connectToServer(InetAddress address, int port) {
        mShareClient = new ShareClient(this, address, port);
        mShareClient.startSendingThread();
    }

    /**
     * Does nothing until connectToServer has created a client.
     */
    public synchronized void sendMessage(Bundle metaData) {
        if (mShareClient != null) {
            mShareClient.sendMessage(metaData);
        }
    }

    /**
     * The Message carries no what code, so the handler has to branch on the bundle's TYPE string.
     */
    synchronized void updateMessages(Bundle metaData) {
        Message msg = new Message();
        msg.setData(metaData);
        mUpdateHandler.sendMessage(msg);
    }

    synchronized void setSocket(Socket socket) {
        Log.d(TAG, "setSocket being called.");
        if (socket == null) {
            Log.d(TAG, "Setting a null socket.");
        }
        // A previous socket that is still connected is closed before it is replaced, so only one
        // socket is held at a time.
        if (mSocket != null) {
            if (mSocket.isConnected()) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mSocket = socket;

        InetSocketAddress socketAddress = (InetSocketAddress) socket.getRemoteSocketAddress();
        // Caches the remote host address for getSocketIp and for the IP attached to disconnect and
        // low-memory events.
        mSocketIp = socketAddress.getAddress().getHostAddress();
    }

    void onDeviceLowMemory(String fromIp) {
        Bundle messageBundle = new Bundle();
        messageBundle.putString("TYPE", "DEVICE_LOW_MEMORY");
        messageBundle.putString("ip", fromIp);
        updateMessages(messageBundle);
        // The same bundle goes to the local handler and, through the client, to the peer, so both
        // sides hear of it.
        sendMessage(messageBundle);
    }

    ShareClient getShareClient() {
        return mShareClient;
    }

    /**
     * The message can be null, since callers pass exception messages straight through.
     */
    void onError(String message) {
        Log.e(TAG, "Hello Error in onError " + message);
        Bundle messageBundle = new Bundle();
        messageBundle.putString("TYPE", "ERROR");
        messageBundle.putString("message", message);
        updateMessages(messageBundle);
    }

    void connectionDisconnected(String fromIp) {
        Log.d(TAG, "Hello connectionDisconnected ");
        Bundle messageBundle = new Bundle();
        messageBundle.putString("TYPE", "DEVICE_DISCONNECTED");
        messageBundle.putString("ip", fromIp);
        updateMessages(messageBundle);
    }

    public boolean isDisconnected() {
        // Reports connected only when a client exists and the socket is set, open and connected; a
        // new instance therefore reports disconnected.
        return !(mShareClient != null && mSocket != null && !mSocket.isClosed() && mSocket.isConnected());
    }

    String getSocketIp() {
        return mSocketIp;
    }

    Socket getSocket() {
        return mSocket;
    }

    Bitmap getUserBitmap() {
        return userBitmap;
    }

    String getUserName() {
        return userName;
    }

    long getTotalTransfer() {
        return totalTransfer;
    }

    void setTotalTransfer(long total) {
        this.totalTransfer = total;
    }

    public void setUserBitmap(Bitmap userBitmap) {
        this.userBitmap = userBitmap;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Fields are not cleared, so isDisconnected keeps reflecting the socket's own state
     * afterwards.
     */
    public void tearDown() {
        if (mShareServer != null) {
            mShareServer.tearDown();
        }
        if (mShareClient != null) {
            mShareClient.tearDown();
        }
    }
}
