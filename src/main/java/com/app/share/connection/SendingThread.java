/*
 * Sends one message to the peer on its own thread, over the socket held by deviceConnection. run
 * looks up that socket and passes a DataOutputStream over its output stream to createAndSendMsg.
 * createAndSendMsg picks the wire form from the bundle's TYPE: a single UTF control line for
 * cancel, low-memory and completion notices, or a UTF header, a long size and the raw file bytes
 * for everything else. While a FILE_TRANSFER streams, each chunk posts a progress bundle back
 * through deviceConnection.updateMessages, adding the bytes sent so far to
 * deviceConnection.getTotalTransfer().
 */
package com.app.share.connection;

import android.os.Bundle;
import android.util.Log;

import com.app.share.util.Utils;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The Class SendingThread.
 */
class SendingThread extends Thread {
    /**
     * Log tag for this class; several log calls below use literal tags instead.
     */
    private final String TAG = SendingThread.class.getName();
    /**
     * The device connection.
     */
    private DeviceConnection deviceConnection;


    /**
     * The bundle.
     */
    private Bundle bundle;

    /**
     * Instantiates a new sending thread.
     *
     * @param deviceConnection the device connection
     * @param bundle           the bundle
     */
    SendingThread(DeviceConnection deviceConnection, Bundle bundle) {
        // Only the connection is kept, not its socket, so the socket is looked up when the thread
        // runs.
        this.deviceConnection = deviceConnection;
        this.bundle = bundle;
    }


    @Override
    public void run() {
        try {
            // Reading the socket here means one set on deviceConnection after construction, for
            // example by the server's accept, is the one written to.
            Socket socket = deviceConnection.getSocket();
            if (socket == null) {
                Log.e(TAG, "Socket is null, wtf?");
            } else if (socket.getOutputStream() == null) {
                Log.e(TAG, "Socket output stream is null, wtf?");
            } else {
                // A new wrapper is made for each message; it is closed only for a sender cancel,
                // so the socket stays open for the next SendingThread.
                DataOutputStream ds = new DataOutputStream(socket.getOutputStream());
                createAndSendMsg(bundle, ds);
            }

        } catch (UnknownHostException e) {
            // Failures are only logged; nothing reports them back to deviceConnection or to the
            // thread's creator.
            Log.d(TAG, "Unknown Host", e);
        } catch (IOException e) {
            Log.d(TAG, "I/O Exception", e);
        } catch (Exception e) {
            Log.d(TAG, "Error3", e);
        }
    }

    /**
     * Writes the message described by the bundle and, when a file is sent,
     * its header, size and contents.
     *
     * @param bundle the bundle
     * @param ds     the ds
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void createAndSendMsg(Bundle bundle, DataOutputStream ds) throws IOException {

        // A null bundle sends nothing and logs nothing.
        if (bundle == null)
            return;

        String type = bundle.getString("TYPE");
        System.out.println("SendingThread.createAndSendMsg " + type);
        if (type == null) {
            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg Null type");
            return;
        }

        // Control messages reuse the five-field header with NA in the file fields. When
        // SENDER_CANCEL is set the stream is closed instead, which also closes the socket's
        // output; otherwise the cancel is announced to the peer as a control line.
        if (type.equals("FILE_TRANSFER_CANCELED")) {
            if (bundle.getBoolean("SENDER_CANCEL"))
                ds.close();
            else {
                ds.writeUTF("NA;NA;" + type + ";NA;NA");
                ds.flush();
            }
            return;
        }

        if (type.equals("DEVICE_LOW_MEMORY")) {
            ds.writeUTF("NA;NA;" + type + ";NA;NA");
            ds.flush();
            return;
        }
        if (type.equals("FILE_TRANSFER_COMPLETE")) {
            // For example, POSITION 3 and FILE_PROGRESS_TOTAL 500 give
            // "NA;NA;FILE_TRANSFER_COMPLETE;3;500"; a missing POSITION sends -1 and a missing
            // total sends 0.
            ds.writeUTF("NA;NA;" + type + ";" + String.valueOf(bundle.getInt("POSITION", -1)) + ";" + String.valueOf(bundle.getLong("FILE_PROGRESS_TOTAL")));
            ds.flush();
            return;
        }

        // Every remaining type, including FILE_TRANSFER, LIST_TRANSFER and DEVICE_INFO, must carry
        // a File under FILE_PATH or nothing is sent.
        File file = (File) bundle.getSerializable("FILE_PATH");
        if (file == null) {
            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg null file");
            return;
        }
        String filename;

        // Form "/app:name:path". For example "/app:Notes:/data/n.apk" splits into "/app", "Notes"
        // and "/data/n.apk", so the name sent is "Notes.apk" and the bytes come from /data/n.apk.
        if (file.toString().startsWith("/app:")) {
            String[] fl = file.toString().split(":");
            filename = fl[1] + ".apk";
            file = new File(fl[2]);
        } else {
            filename = file.getName();
        }

        // A missing file is dropped before any header goes out, so the peer sees no sign of this
        // message.
        if (!file.exists()) {
            Log.e("SendingThread", "Hello ShareClient.createAndSendMsg file not exists " + file);
            return;
        }


        Log.d("SendingThread", "Hello ShareClient.createAndSendMsg " + filename);
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        long fileSize = file.length();

        // An empty file is only logged. Its header and a size of 0 are still sent, and the read
        // loop below does not run.
        if (fileSize == 0) {
            Log.e("SenderService", "Hello SenderService.onHandleIntent file size 0");

        }
        String folder = null;
        // Profile data always lands in the .Profiles folder; other files get a folder chosen by
        // Utils from the file itself.
        if (type.equals("LIST_TRANSFER") || type.equals("DEVICE_INFO"))
            folder = ".Profiles";
        else
            folder = Utils.getFolderName(file);

        fileInputStream = new FileInputStream(file);
        bufferedInputStream = new BufferedInputStream(fileInputStream);
        try {

            //Header: filename;folder;type;position (or device name for profile data)
            if (type.equals("DEVICE_INFO") || type.equals("LIST_TRANSFER")) {
                String deviceName = bundle.getString("name");
                // For example, name "Phone" and file "pic.png" give
                // "Phone_pic.png;.Profiles;DEVICE_INFO;Phone". Every other type is labelled
                // FILE_TRANSFER in the header, with POSITION defaulting to 0.
                ds.writeUTF(deviceName + "_" + filename + ";" + folder + ";" + type + ";" + deviceName);
            } else
                ds.writeUTF(filename + ";" + folder + ";" + "FILE_TRANSFER" + ";" + bundle.getInt("POSITION"));
            // The size follows the header as an 8-byte long, so the receiver knows how many raw
            // bytes come next.
            ds.writeLong(fileSize);
            int bytesRead;
            int blckSize = 4096;
            byte buffer[] = new byte[blckSize];
            boolean isTransferType = type.equals("FILE_TRANSFER");
            int position = bundle.getInt("POSITION", 0);
            long totalSent = 0;
            // Reads up to 4096 bytes at a time and flushes after each write, so progress matches
            // what has left this side.
            while ((bytesRead = bufferedInputStream.read(buffer, 0, blckSize)) != -1) {
                Log.e(TAG, "Hello SendingThread.createAndSendMsg bytes " + bytesRead + " " + totalSent + " " + blckSize);
                ds.write(buffer, 0, bytesRead);
                totalSent += bytesRead;
                ds.flush();
                if (isTransferType) {
                    System.out.println("SendingThread.createAndSendMsg message update ");
                    // Values are stored times 100. For example, after two full chunks totalSent is
                    // 8192, so FILE_PROGRESS is 819200; with a prior total of 10000,
                    // FILE_PROGRESS_TOTAL is 1819200.
                    long progress = deviceConnection.getTotalTransfer() + totalSent;
                    String msgTotal = FileUtils.formatFileSize(progress) + "\nSent";
                    String msg = FileUtils.formatFileSize(totalSent);
                    Bundle progressBundle = new Bundle();
                    progressBundle.putString("TYPE", "FILE_TRANSFER_PROGRESS");
                    progressBundle.putInt("POSITION", position);
                    progressBundle.putLong("FILE_PROGRESS", totalSent * 100);
                    progressBundle.putLong("FILE_PROGRESS_TOTAL", progress * 100);
                    progressBundle.putString("FILE_PROGRESS_TOTAL_TXT", msgTotal);
                    progressBundle.putString("FILE_PROGRESS_TXT", msg);
                    deviceConnection.updateMessages(progressBundle);
                }
            }
            Log.e(TAG, "Hello SendingThread.createAndSendMsg bytes " + bytesRead + " " + totalSent + " " + blckSize);
            Log.e(TAG, "Hello SendingThread.createAndSendMsg code break");
            // Only a zero-byte file reaches this, so it still gets one progress update, showing 0
            // for itself and the prior total.
            if (totalSent == 0) {
                long progress = deviceConnection.getTotalTransfer() + totalSent;
                String msgTotal = FileUtils.formatFileSize(progress) + "\nSent";
                String msg = FileUtils.formatFileSize(totalSent);
                Bundle progressBundle = new Bundle();
                progressBundle.putString("TYPE", "FILE_TRANSFER_PROGRESS");
                progressBundle.putInt("POSITION", position);
                progressBundle.putLong("FILE_PROGRESS", totalSent * 100);
                progressBundle.putLong("FILE_PROGRESS_TOTAL", progress * 100);
                progressBundle.putString("FILE_PROGRESS_TOTAL_TXT", msgTotal);
                progressBundle.putString("FILE_PROGRESS_TXT", msg);
                deviceConnection.updateMessages(progressBundle);
            }
            Log.d("SendingThread", "Hello ShareClient.createAndSendMsg sent successful " + filename);
        } finally {
            // This also closes the file stream, whether or not the send failed. The
            // DataOutputStream stays open, because closing it would close the socket shared by
            // later messages.
            bufferedInputStream.close();
        }

    }


}
