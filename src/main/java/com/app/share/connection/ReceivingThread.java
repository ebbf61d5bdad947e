/*
 * Reads framed messages from the connection's socket until a read fails, the socket closes or the
 * thread is interrupted. Each message starts with a UTF header "name;dir;type[;extra…]".
 * Completion, cancel and low-memory types carry no body. Every other type is followed by a long
 * size and that many bytes, which are written to a file under Utils.getDirectory(dir). Progress
 * and completion bundles go to DeviceConnection's handler, and a completion is also echoed to the
 * peer through ShareClient. The list-transfer bundle is kept in a static field shared by all
 * instances.
 */
package com.app.share.connection;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.app.share.util.Utils;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

public class ReceivingThread extends Thread {

    private final String TAG = ReceivingThread.class.getName();
    private DeviceConnection deviceConnection;
    private ShareClient shareClient;
    private long startTime = 0;
    /**
     * Static, so every instance shares it; each new thread clears it, and only a LIST_TRANSFER
     * message sets it.
     */
    private static Bundle senderListTransferMetaData;

    ReceivingThread(ShareClient client) {
        startTime = 0;
        shareClient = client;
        deviceConnection = client.getDeviceConnection();
        senderListTransferMetaData = null;
    }

    public void run() {

        DataInputStream dataStream;
        try {
            dataStream = new DataInputStream(deviceConnection.getSocket().getInputStream());
            // With each message, read the contents of the file sent, indicated by size.
            while (!Thread.currentThread().isInterrupted()) {
                if (!deviceConnection.getSocket().isConnected() || deviceConnection.getSocket().isClosed()
                        || !readMsg(dataStream)) {
                    deviceConnection.connectionDisconnected(deviceConnection.getSocketIp());
                    break;
                }
            }
            // Closing a socket's input stream also closes the socket itself.
            dataStream.close();

        } catch (IOException e) {
            // A failure while opening the stream is only logged; no disconnect event is sent.
            Log.e(TAG, "Hello Server loop error: ", e);
        }
    }

    /**
     * Returns true to keep reading and false to stop; an empty header falls through to false.
     */
    private boolean readMsg(DataInputStream dataStream) {
        // The file being written until all its bytes are in; one that stops short is not kept.
        File partial = null;
        try {
            // readUTF reads a two-byte length and then modified UTF-8, so headers are capped at
            // 65535 encoded bytes; end of stream here throws EOFException, which is reported as
            // FILE_TRANSFER_CANCELED.
            String header = dataStream.readUTF();
            System.out.println("ReceivingThread.readMsg " + header);
            if (!TextUtils.isEmpty(header)) {
                Log.d("ReceivingThread", "Hello ReceivingThread.readMsg " + header);
                // At least three fields are needed, otherwise indexing throws and the general
                // catch reports it through onError; e.g. "a.jpg;d;FILE_TRANSFER;2" gives name
                // "a.jpg", dir "d", type FILE_TRANSFER and position 2.
                String[] arr = header.split(";");
                String name = arr[0];
                String dir = arr[1];
                String type = arr[2];

                Log.d("ReceivingThread", "Hello readMsg type = " + type);
                if (type.equals("FILE_TRANSFER_COMPLETE")) {
                    Bundle messageBundle = new Bundle();
                    messageBundle.putString("TYPE", "FILE_TRANSFER_COMPLETE");
                    System.out.println("ReceivingThread.readMsg1 " + Integer.parseInt(arr[3]));
                    messageBundle.putInt("POSITION", Integer.parseInt(arr[3]));
                    // Here arr[3] is the row position and arr[4] replaces the running total rather
                    // than adding to it.
                    deviceConnection.setTotalTransfer(Long.parseLong(arr[4]));
                    messageBundle.putLong("FILE_PROGRESS_TOTAL", deviceConnection.getTotalTransfer());
                    deviceConnection.updateMessages(messageBundle);
                    return true;
                }
                if (type.equals("FILE_TRANSFER_CANCELED")) {
                    Bundle messageBundle = new Bundle();
                    messageBundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
                    deviceConnection.updateMessages(messageBundle);
                    return false;
                }
                if (type.equals("DEVICE_LOW_MEMORY")) {
                    Bundle messageBundle = new Bundle();
                    messageBundle.putString("TYPE", "DEVICE_LOW_MEMORY");
                    deviceConnection.updateMessages(messageBundle);
                    return false;
                }
                File dest = Utils.getDirectory(dir);
                // The size field follows the header only for types that carry a body.
                long size = dataStream.readLong();
                Log.d("ReceivingThread", "Hello ReceivingThread.readMsg size = " + size);

                // A name that would resolve outside dest throws IOException here, before anything
                // is written.
                File fullPathFileName = resolveInDirectory(dest, name);
                // Opening with append false truncates any existing file of the same name.
                FileOutputStream outputStream = new FileOutputStream(fullPathFileName, false);
                partial = fullPathFileName;
                BufferedOutputStream bf = new BufferedOutputStream(outputStream);
                boolean isFileTransfer = type.equals("FILE_TRANSFER");
                byte[] buffer = new byte[4096];
                long alreadyCopied = 0;

                // Reads up to 4096 bytes per pass, never past this message's size, adding up short
                // reads until size bytes have been counted. An empty body reads nothing.
                while (alreadyCopied < size) {
                    // The int cast cannot overflow because the bound is at most 4096; e.g. size
                    // 10000 requests 4096, 4096 and then 1808.
                    int bytes = dataStream.read(buffer, 0, (int) Math.min(4096, size - alreadyCopied));
                    System.out.println("ReceivingThread.createAndSendMsg bytes " + bytes + " " + alreadyCopied + " " + 4096);
                    // The stream ended before size bytes arrived. If nothing was read yet for a
                    // file transfer, one zero-progress bundle is posted. The file is then left
                    // incomplete, so finally deletes it, no completion is sent and the method
                    // still returns true.
                    if (bytes == -1) {
                        System.out.println("ReceivingThread.createAndSendMsg code break");
                        if (alreadyCopied == 0 && isFileTransfer) {
                            System.out.println("ReceivingThread.createAndSendMsg message update ");
                            if (startTime == 0) {
                                startTime = System.currentTimeMillis();
                            }
                            // Adds the bytes read so far in this file to the total from earlier
                            // files.
                            long totalCopied = deviceConnection.getTotalTransfer() + alreadyCopied;
                            int position = Integer.parseInt(arr[3]);
                            String totalText = FileUtils.formatFileSize(totalCopied) + "\nReceived";
                            String progressText = FileUtils.formatFileSize(alreadyCopied);
                            String timeTxt = Utils.convertSecondsToHMmSs(System.currentTimeMillis() - startTime);

                            Bundle messageBundle = new Bundle();
                            messageBundle.putString("TYPE", "FILE_TRANSFER_PROGRESS");
                            messageBundle.putInt("POSITION", position);
                            // Progress values are byte counts multiplied by 100, e.g. 4096 bytes
                            // gives 409600.
                            messageBundle.putLong("FILE_PROGRESS", alreadyCopied * 100);
                            messageBundle.putLong("FILE_PROGRESS_TOTAL", totalCopied * 100);
                            messageBundle.putString("FILE_PROGRESS_TOTAL_TXT", totalText);
                            messageBundle.putString("FILE_PROGRESS_TXT", progressText);
                            messageBundle.putString("FILE_TIME_TXT", timeTxt);

                            deviceConnection.updateMessages(messageBundle);
                        }
                        break;
                    }

                    bf.write(buffer, 0, bytes);
                    alreadyCopied = alreadyCopied + bytes;
                    bf.flush();

                    if (isFileTransfer) {
                        // startTime is set on the first data and never reset, so elapsed time
                        // covers every file received on this thread.
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis();
                        }
                        long totalCopied = deviceConnection.getTotalTransfer() + alreadyCopied;
                        int position = Integer.parseInt(arr[3]);
                        String totalText = FileUtils.formatFileSize(totalCopied) + "\nReceived";
                        String progressText = FileUtils.formatFileSize(alreadyCopied);
                        String timeTxt = Utils.convertSecondsToHMmSs(System.currentTimeMillis() - startTime);

                        Bundle messageBundle = new Bundle();
                        messageBundle.putString("TYPE", "FILE_TRANSFER_PROGRESS");
                        messageBundle.putInt("POSITION", position);
                        messageBundle.putLong("FILE_PROGRESS", alreadyCopied * 100);
                        messageBundle.putLong("FILE_PROGRESS_TOTAL", totalCopied * 100);
                        messageBundle.putString("FILE_PROGRESS_TOTAL_TXT", totalText);
                        messageBundle.putString("FILE_PROGRESS_TXT", progressText);
                        messageBundle.putString("FILE_TIME_TXT", timeTxt);
                        deviceConnection.updateMessages(messageBundle);
                    }

                    System.out.println("ReceivingThread.readMsg alreadyCopied= " + alreadyCopied + " " + size);
                }
                Log.d("ReceivingThread", "Hello ReceivingThread.readMsg file recieved sucessfully" + name);
                if (type.equals("DEVICE_INFO")) {
                    Bundle messageBundle = new Bundle();
                    messageBundle.putString("TYPE", type);
                    // For DEVICE_INFO the body is the peer's picture, saved like any other file,
                    // and the IP comes from the socket's remote address.
                    messageBundle.putString("ip", ((InetSocketAddress) deviceConnection.getSocket().getRemoteSocketAddress()).getAddress().getHostAddress());
                    // An empty name leaves no fourth field, since split drops trailing empty fields.
                    if (arr.length > 3) {
                        messageBundle.putString("name", arr[3]);
                    } else {
                        messageBundle.putString("name", "");
                    }
                    messageBundle.putString("pic", fullPathFileName.getAbsolutePath());
                    String deviceUniqueIdentifier = "NA";
                    // The "mac" value is always "NA".
                    messageBundle.putString("mac", deviceUniqueIdentifier);
                    deviceConnection.updateMessages(messageBundle);
                } else if (type.equals("LIST_TRANSFER")) {
                    Bundle messageBundle = new Bundle();
                    messageBundle.putString("TYPE", type);
                    messageBundle.putString("pic", fullPathFileName.getAbsolutePath());
                    messageBundle.putString("ip", deviceConnection.getSocketIp());
                    // Keeps this bundle so getSenderListTransferMetaData can return it later.
                    senderListTransferMetaData = messageBundle;
                    deviceConnection.updateMessages(messageBundle);
                }
                bf.close();
                // Only a body that arrived in full is kept; clearing partial stops finally from
                // deleting it.
                if (alreadyCopied >= size) {
                    partial = null;
                }
                // List and file transfers that finished are confirmed. A file transfer also adds
                // its bytes to the total, e.g. a total of 1000 plus a 500-byte file gives 1500.
                if ((alreadyCopied >= size) && (type.equals("LIST_TRANSFER") || isFileTransfer)) {
                    Bundle messageBundle = new Bundle();
                    messageBundle.putString("TYPE", "FILE_TRANSFER_COMPLETE");
                    if (isFileTransfer) {
                        deviceConnection.setTotalTransfer(deviceConnection.getTotalTransfer() + alreadyCopied);
                        messageBundle.putInt("POSITION", Integer.parseInt(arr[3]));
                        messageBundle.putString("FILE_PATH", fullPathFileName.getAbsolutePath());
                        messageBundle.putLong("FILE_PROGRESS_TOTAL", deviceConnection.getTotalTransfer());
                    }
                    // The same bundle goes to the peer and to the local handler.
                    shareClient.sendMessage(messageBundle);
                    deviceConnection.updateMessages(messageBundle);
                }
                return true;
            }

        } catch (EOFException eof) {
            eof.printStackTrace();
            Bundle messageBundle = new Bundle();
            messageBundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
            deviceConnection.updateMessages(messageBundle);
        } catch (IOException io) {
            io.printStackTrace();
            Log.e("ReceivingThread", "Hello readMsg IOException");
            if (io.getMessage() != null) {
                // A full disk is reported as low memory both locally and to the peer, and returns
                // true so reading goes on; finally still deletes the partial file.
                if (io.getMessage().contains("No space left on device")) {
                    Log.d("ReceivingThread", "Hello ReceivingThread.readMsg ");
                    deviceConnection.onDeviceLowMemory(deviceConnection.getSocketIp());
                    return true;
                }
                // Any other IOException that has a message, including the invalid-name error from
                // resolveInDirectory, is reported as a disconnect.
                deviceConnection.connectionDisconnected(deviceConnection.getSocketIp());
            } else {
                deviceConnection.onError(io.getMessage());
            }
        } catch (Exception exp) {
            deviceConnection.onError(exp.getMessage());
        } finally {
            // Runs on every exit path, including the early end-of-stream case that returns true.
            if (partial != null) {
                partial.delete();
            }
        }
        return false;
    }

    /**
     * Can be null; it holds the last LIST_TRANSFER bundle seen by any instance until the next
     * thread is constructed.
     */
    public static Bundle getSenderListTransferMetaData() {
        return senderListTransferMetaData;
    }

    /**
     * Both paths are made canonical, so a name like "../e/f" under directory "/d" resolves to
     * "/e/f", fails the prefix test and throws.
     */
    private static File resolveInDirectory(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String dirPath = dir.getCanonicalPath();
        // The trailing separator keeps "/d" from matching "/dx/f", and it makes a name that
        // resolves to the directory itself, such as ".", fail too.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!target.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }
}
