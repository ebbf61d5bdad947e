/*
 * Runs the sending side of a file share: it turns incoming files into a transfer list, scans for
 * nearby receivers on a radar view, connects through SenderService, and then sends the files one
 * at a time while showing progress. The list of FileData is built on a background task from intent
 * extras or share intents. SenderService reports back through ServiceCallbacks, mainly
 * handleMessage, which switches the screen from radar to transfer view on the first progress
 * message. Each completion message triggers sending the next index, until the last one shows a
 * success dialog. The visibility of the transfer layout serves as the shared flag for whether a
 * transfer is under way.
 */
package com.app.share.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.adapter.FileTransferRecyclerAdapter;
import com.app.share.connection.ClientScanResult;
import com.app.share.fragments.ScanOreoHotSpotFragment;
import com.app.share.interfaces.DialogActionListner;
import com.app.share.interfaces.OnLocationListener;
import com.app.share.interfaces.ServiceCallbacks;
import com.app.share.models.FileData;
import com.app.share.services.SenderService;
import com.app.share.util.OreoDeviceStatus;
import com.app.share.util.Utils;
import com.app.share.views.RadarScanView;
import com.app.share.views.RandomTextView;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.MainActivity;
import com.rennelia.sharefile.activity.SendActivity;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SenderDeviceActivity extends BaseActivity implements ServiceCallbacks, OnLocationListener {

    /**
     * Created lazily in connectToWiFi and reused on retries; most callbacks and stopScanning
     * dereference it, so they assume a connection attempt has already started.
     */
    protected SenderService mSenderService;
    /**
     * Gates vibrate; set true in onSetContentView, so subclasses that override that method decide
     * whether receiver-found vibration happens.
     */
    protected boolean isScanningVisible = true;

    private RandomTextView randomTextView;
    private RecyclerView recyclerView;
    private TextView tvScanStatus;
    private TextView tv_profile_name;
    private TextView tv_time;
    private TextView tv_transfered_size;
    private TextView tv_total_size;
    private ImageView centerImage;
    private RadarScanView radarScanView;
    /**
     * Filled on a background task by doInBackgroundTransferList; only the first element carries
     * the total size of all files, and the adapter and progress code read it from index 0.
     */
    private ArrayList<FileData> fileDataList = new ArrayList<>();
    /**
     * Set once the last file's completion is handled; checked by setTimer, onFileTransferCanceled
     * and onBackPressed to tell a finished transfer from one still running.
     */
    private boolean isCompleted = false;
    private FileTransferRecyclerAdapter mFileTransferAdapter;
    private CountDownTimer mCountDownTimer;
    private LinearLayout mLinearLayout;
    /**
     * Set by createTransferList; setTimer starts the receiver timeout only once this is true.
     */
    private boolean isRadarViewVisible = false;
    private ScanOreoHotSpotFragment oreoHotSpotFragment;
    /**
     * Zero until the first per-file progress update, which records the wall-clock start used for
     * the elapsed-time label.
     */
    private long startTime = 0;
    /**
     * Entries of the form path:size, added as each file completes and written once in onDestroy.
     */
    private List<String> mTransferHistoryList;
    private String receiverPicPath, receiverName;
    private Vibrator vibrator;
    /**
     * Last cumulative sent byte count from a progress message, saved with the history.
     */
    private long totalFileSentSize;
    private ProgressBar progressBar2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and checkIntent runs before
        // connectToReceiver so the file list is already being built when scanning starts.
        super.onCreate(savedInstanceState);
        onSetContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        checkIntent();
        initViews();
        connectToReceiver();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Retry is refused while the transfer layout is visible; otherwise the running scan and
        // service are stopped before a fresh connection starts, so the service is never started
        // twice without a stop.
        if (id == R.id.retry_scan) {
            if (mLinearLayout.getVisibility() == View.VISIBLE){
                showToast("Sharing is In-Progress");
                item.setVisible(false);
            }else {
                stopScanning();
                connectToReceiver();
            }
            return true;           }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On API 26 and above a one-shot VibrationEffect is used at default amplitude; older versions
     * use the duration-only call. The caller must have set vibrator first.
     */
    private void vibrate(long milliSeconds) {
        if (this.isScanningVisible) {
            if (Build.VERSION.SDK_INT >= 26) {
            this.vibrator.vibrate(VibrationEffect.createOneShot(milliSeconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            this.vibrator.vibrate(milliSeconds);
        }
    }
}

    private void initViews() {
        tvScanStatus = findViewById(R.id.tv_text);
        centerImage = findViewById(R.id.centerImage);
        tv_profile_name = findViewById(R.id.tv_profile_name);
        tv_time = findViewById(R.id.tv_time);
        radarScanView = findViewById(R.id.radar_view);
        recyclerView = findViewById(R.id.recycler_view);
        progressBar2 = findViewById(R.id.progressBar2);
        tv_transfered_size = findViewById(R.id.tv_transfered_size);
        tv_total_size = findViewById(R.id.tv_total_size);
        mLinearLayout = findViewById(R.id.ll_transfer_layout);
        randomTextView = findViewById(R.id.random_textview);
        randomTextView.setMode(RandomTextView.MODE_SCALE);
        // Tapping a receiver bubble on the random text view starts the same connection path that
        // onOreoConnected uses.
        randomTextView.setOnRippleViewClickListener(result -> onClickDevice(result));
    }

    /**
     * From API 23 location access is requested first, and connectToWiFi runs only from
     * onLocationGranted; a denial finishes the activity.
     */
    private void connectToReceiver() {
        if (Build.VERSION.SDK_INT >= 23) {
            enableLocation(this);
        } else {
            connectToWiFi();
        }
    }

    private void connectToWiFi() {
        // Skipped while a transfer is shown, so a retry cannot restart discovery in the middle of
        // sending.
        if (mLinearLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        this.isCompleted = false;
        if (this.mSenderService == null) {
            this.mSenderService = new SenderService(this, this);
        }
        this.mSenderService.start();
        radarScanView.start();
    }


    protected void onSetContentView() {
        this.isScanningVisible = true;
        setContentView(R.layout.activity_search_device);
    }

    /**
     * The radar animation restarts on every return to the foreground unless the transfer view has
     * replaced it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mLinearLayout.getVisibility() != View.VISIBLE) {
            radarScanView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        radarScanView.stopScan();
    }

    /**
     * SendActivity subclasses skip this and supply their own list. A share intent needs both the
     * action and a MIME type; anything else falls back to a serializable files_list extra, which
     * may be null and then leads to noDataFound.
     */
    private void checkIntent() {
        if (this instanceof SendActivity) {
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            //Intent with single file
            handleSingleFile(intent);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            //Intent with Multiple file
            handleMultipleFiles(intent);
        } else {
            createTransferList((ArrayList<File>) getIntent().getSerializableExtra("files_list"));
        }
    }

    /**
     * A missing stream URI, or one that cannot be resolved to an existing file outside the app's
     * data directory, shows the not-found dialog instead of an empty list.
     */
    void handleSingleFile(Intent intent) {
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = null;
        if (fileUri != null) {
            file = readFileFromUri(this, fileUri);
            if (file == null || !file.exists()) {
                noDataFound();
                return;
            }
        } else {
            noDataFound();
            return;
        }
        ArrayList<File> fileList = new ArrayList<>();
        fileList.add(file);
        createTransferList(fileList);
    }

    /**
     * URIs that fail to resolve are skipped silently. If every one fails, the empty list reaches
     * createTransferList, which reports no data, as does an absent or empty URI list.
     */
    void handleMultipleFiles(Intent intent) {
        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        ArrayList<File> fileList = null;
        if (uriList != null && uriList.size() != 0) {
            fileList = new ArrayList<>();
            for (Uri uri : uriList) {
                File file = readFileFromUri(this, uri);
                if (file != null && file.exists()) {
                    fileList.add(file);
                }
            }
            createTransferList(fileList);

        } else {
            noDataFound();
        }
    }

    /**
     * file: URIs are used by path directly. Other URIs are queried through the content resolver
     * and the DATA column of the first row gives the path. A missing column is caught and treated
     * as no path, and the cursor is closed on every path that opens it.
     */
    private File readFileFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return fileOutsideAppData(context, uri.getPath());
        }
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        String realPath = null;
        if (cursor.moveToNext()) {
            try {
                realPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        cursor.close();
        if (!TextUtils.isEmpty(realPath)) {
            return fileOutsideAppData(context, realPath);
        }
        return null;
    }

    /**
     * Returns null for anything that resolves into this app's private data directory, or when
     * canonical paths cannot be computed. For example, with dataDir /data/user/0/pkg, a path
     * /data/user/0/pkg/files/a is rejected, while /data/user/0/pkg2/a passes, because the prefix
     * check includes the trailing separator.
     */
    private File fileOutsideAppData(Context context, String path) {
        File file = new File(path);
        try {
            // The canonical form resolves .. segments and symbolic links, so a path that only
            // looks external cannot slip past the prefix comparison.
            String filePath = file.getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            if (filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    private void cancelTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Nulling the field lets a later setTimer create a new timer rather than seeing a stale
        // one.
        mCountDownTimer = null;
    }

    protected void checkHotSpotStatus() {
        hideKeyBoard();
        setTimer();
        if (randomTextView != null) {
            randomTextView.show();
        }

    }

    /**
     * After completion, no timeout is armed unless the transfer view is hidden. A timer is created
     * only when none exists, so repeated calls while scanning do not reset the countdown.
     */
    private void setTimer() {
        if (isCompleted) {
            if (mLinearLayout == null) {
                return;
            }
            if (mLinearLayout.getVisibility() == View.VISIBLE) {
                return;
            }
        }
        if (isRadarViewVisible) {
            if (mCountDownTimer == null) {
                // SCAN_WAIT_TIME is the total wait and the 30-second tick interval is unused
                // because onTick is empty; only onFinish matters.
                mCountDownTimer = new CountDownTimer(SCAN_WAIT_TIME, 30000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // The not-found dialog appears only if no transfer began, but scanning is
                        // stopped in either case.
                        if (mLinearLayout != null && mLinearLayout.getVisibility() != View.VISIBLE) {
                            showTimeoutDialog();
                        }
                        stopScanning();
                    }
                };
                mCountDownTimer.start();
            }
        }
    }

    private void showTimeoutDialog() {
        // Retry goes through connectToReceiver again, including the location check; cancelling
        // closes the screen.
        showAlertErrorString(R.string.receiver_device_not_found, R.string.retry, new DialogActionListner() {
            @Override
            public void onPositiveButton() {
                connectToReceiver();
            }

            @Override
            public void onCancel() {
                finishActivity();
            }
        });

    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }
        String msgType = bundle.getString("TYPE");
        if (msgType == null) {
            return;
        }
        if (msgType.equals("FILE_TRANSFER_PROGRESS")) {
            showTransferList();
            onUpdateTransferList(bundle);
        } else if (msgType.equals("FILE_TRANSFER_COMPLETE")) {
            onFileTransferComplete(bundle);
        } else if (msgType.equals("FILE_TRANSFER_CANCELED")) {
            onFileTransferCanceled();
        } else if (msgType.equals("DEVICE_LOW_MEMORY")) {
            showAlertErrorString(R.string.low_memory_sender, android.R.string.ok, new DialogActionListner() {
                @Override
                public void onPositiveButton() {
                    finishActivity();
                }

                @Override
                public void onCancel() {
                    finishActivity();
                }
            });
        } else if (msgType.equals("ERROR")) {
            // Scanning is stopped before the dialog so the service does not keep reporting while
            // the error is shown; both buttons finish the activity.
            stopScanning();
            showAlertErrorString(bundle.getString("message"), getString(android.R.string.ok), new DialogActionListner() {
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

    @Override
    public void updateScanStatus(String status) {
        if (tvScanStatus != null) {
            tvScanStatus.setText(status);
        }
    }

    @Override
    public void onReceiverFound(ClientScanResult clientScanResult) {
        updateReceiverView(clientScanResult);
    }

    @Override
    public void onOreoConnected(final ClientScanResult clientScanResult) {
        onClickDevice(clientScanResult);
    }

    @Override
    public void onDismissProgress(OreoDeviceStatus oreoDeviceStatus) {
        hideProgressDialog();
        dismissScanOreoFragment(oreoDeviceStatus);
    }


    @Override
    public boolean isTransferingData() {
        return mLinearLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onUpdateUserInfo() {

        if (!TextUtils.isEmpty(mSenderService.getUserName())) {
            tv_profile_name.setText(mSenderService.getUserName());
        }
        centerImage.setImageBitmap(mSenderService.getBitmapUserPic());
    }

    /**
     * Called with the credentials read from the hotspot QR code; the progress dialog stays up
     * until onDismissProgress or the next device click hides it.
     */
    public void onScanOreoSuccess(String ssid, String password) {
        showProgressDialog();
        mSenderService.connectToHotSpot(ssid, password);
    }

    private void scanHotSpotQRCode(final String hotSpotSSID) {
        oreoHotSpotFragment = ScanOreoHotSpotFragment.newInstance(hotSpotSSID);
        FragmentManager fm = getSupportFragmentManager();
        oreoHotSpotFragment.show(fm, ScanOreoHotSpotFragment.class.getName());
    }

    //Start::============Data Transfer...
    private void showTransferList() {
        if (mLinearLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        onDismissProgress(OreoDeviceStatus.CONNECTED);
        radarScanView.stopScan();
        mLinearLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_radar).setVisibility(View.GONE);
        mFileTransferAdapter = new FileTransferRecyclerAdapter(this, fileDataList, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mFileTransferAdapter);
        if (fileDataList.size() > 0) {
            tv_total_size.setText(FileUtils.formatFileSize(fileDataList.get(0).getTotalFileSize()) + "\nTotal");
        }
    }

    /**
     * Reads the cumulative and per-file byte counts from the bundle, scaling them by the total
     * size and by the file's size for the two progress bars. A negative POSITION updates only the
     * overall bar and sent-size text. A zero size is shown as 100 to avoid dividing by zero.
     */
    private void onUpdateTransferList(Bundle bundle) {
        int position = bundle.getInt("POSITION");
        Log.e("SenderDeviceActivity", "Hello Error in onUpdateTransferList "+position);

        long progressInPer = bundle.getLong("FILE_PROGRESS");
        long totalSentSize = bundle.getLong("FILE_PROGRESS_TOTAL");
        String totalSentSizeTxt = bundle.getString("FILE_PROGRESS_TOTAL_TXT");
        String fileSize = bundle.getString("FILE_PROGRESS_TXT");
        totalFileSentSize = totalSentSize;
        int totalPer = (fileDataList.get(0).getTotalFileSize() == 0) ? 100
                : (int) (totalSentSize / fileDataList.get(0).getTotalFileSize());
        progressBar2.setProgress(totalPer);
        tv_transfered_size.setText(totalSentSizeTxt);

        if (position >= 0) {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            FileData fData = fileDataList.get(position);
            int progressPer = (fData.getFileSize() == 0) ? 100
                    : (int) (progressInPer / fData.getFileSize());
            // The formatted file size is computed once and cached on the FileData, so later
            // updates only rebuild the sent / total label.
            if (fData.getFormatFileSize() == null) {
                fData.setFormatFileSize(FileUtils.formatFileSize(fData.getFileSize()));
            }
            fData.setTransferTxt(fileSize + " / " + fData.getFormatFileSize());
            fData.setTransferProgress(progressPer);
            mFileTransferAdapter.setComplete(false);
            mFileTransferAdapter.notifyItemChanged(position);
            tv_time.setText(Utils.convertSecondsToHMmSs((System.currentTimeMillis() - startTime)));
        }
    }

    /**
     * Files are sent one after another: each completion marks its row, adds a history entry, then
     * requests the next index. With three files, completion of position 1 sends position 2, and
     * completion of position 2 makes position 3, which equals the size, so the completion path
     * runs. A message without POSITION yields -1, marks nothing, and sends index 0.
     */
    private void onFileTransferComplete(Bundle bundle) {
        int position = bundle.getInt("POSITION", -1);
        Log.d("SenderDeviceActivity", "Hello SenderDeviceActivity.onFileTransferComplete " + position);
        if (position > -1) {
            FileData fData = fileDataList.get(position);
            fData.setCompleted(true);
            mFileTransferAdapter.notifyItemChanged(position);
            updateTransferList(fData.getFilePath() + ":" + fData.getFileSize());
        }
        position++;
        if (position < fileDataList.size()) {
            // If the service lost its connection, the next file is not sent and only a toast is
            // shown; the transfer then waits with no retry.
            if (mSenderService.isConnected()) {
                FileData fData = fileDataList.get(position);
                File file = new File(fData.getFilePath());
                Bundle transferBundle = new Bundle();
                transferBundle.putString("TYPE", "FILE_TRANSFER");
                transferBundle.putInt("POSITION", position);
                transferBundle.putSerializable("FILE_PATH", file);
                mSenderService.sendMessage(transferBundle);

            } else {
                showToast(getResources().getString(R.string.device_disconnected));
            }
        } else {
            isCompleted = true;
            if (mFileTransferAdapter != null) {
                mFileTransferAdapter.setComplete(true);
                mFileTransferAdapter.notifyDataSetChanged();
                showCompleteDialog(mFileTransferAdapter.getItemCount());
            }
            stopScanning();
        }
        tv_time.setText(Utils.convertSecondsToHMmSs(System.currentTimeMillis() - startTime));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("SenderDeviceActivity", "Error in onActivityResult");
        if (oreoHotSpotFragment != null) {
            oreoHotSpotFragment.onScanActivityResult(requestCode, resultCode, data);
        }
    }
    private void onFileTransferCanceled() {
        // Only an unfinished transfer that is on screen produces the cancellation alert; a cancel
        // after completion or before sending starts is ignored.
        if (mLinearLayout != null && mLinearLayout.getVisibility() == View.VISIBLE && !isCompleted) {
            showAlertErrorString(R.string.canceled_sender_msg, android.R.string.ok, new DialogActionListner() {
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("SenderDeviceActivity", "Hello Error in onDestroy");
        if (mSenderService != null) {
            mSenderService.stop();
        }
        // The receiver timeout would otherwise fire on the closed screen.
        cancelTimer();
        // History is saved after the service stops, so it holds only the files whose completion
        // was handled.
        saveTransferHistory(SenderDeviceActivity.this);
    }
    //End::============Data Transfer...

    protected void createTransferList(ArrayList<File> files) {
        // Set even for an empty list, which lets setTimer arm the timeout later. Building the list
        // runs off the main thread through a task that holds the activity weakly.
        isRadarViewVisible = true;
        if (files == null || files.size() == 0) {
            noDataFound();
            return;
        }
        new TransferListAsyncTask(new WeakReference<SenderDeviceActivity>(SenderDeviceActivity.this), files)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Runs on a background thread and appends to fileDataList; files that do not exist are
     * dropped. Returns false when nothing is left, and otherwise stores the summed size on the
     * first entry only.
     */
    private boolean doInBackgroundTransferList(ArrayList<File> files) {
        long totalFileSize = 0;
        for (File f : files) {
            Log.d("SenderDeviceActivity", "Hello doInBackgroundTransferList exists = " + f.exists() + "  " + f.getAbsolutePath());
            FileData fData = new FileData();
            fData.setFilePath(f.getAbsolutePath());
            // An entry such as app:Name:/path/base.apk:pkg splits into a display name, the real
            // file path and a package name. The stored file path is set before this, from the
            // original entry, while the size and media type come from the resolved file.
            if (f.toString().startsWith("app:")) {
                String[] parts = f.toString().split(":");
                fData.setFileName(parts[1]);
                f = new File(parts[2]);
                fData.setPackageName(parts[3]);
            } else {
                fData.setFileName(f.getName());
            }
            if (f.exists()) {
                fData.setCanceled(false);
                fData.setFileSize(f.length());
                fData.setTransferProgress(0);
                fData.setCompleted(false);
                fData.setTransferTxt(null);
                fData.setMediaType(FileUtils.getMediaType(f));
                fileDataList.add(fData);
                totalFileSize += fData.getFileSize();
            }
        }
        if (fileDataList.size() == 0) {
            return false;
        }
        fileDataList.get(0).setTotalFileSize(totalFileSize);
        return true;
    }

    @Override
    public void onBackPressed() {
        Log.e("SenderDeviceActivity", "Hello Error in onBackPressed");
        // A confirmation is shown only during a connected, unfinished transfer. Yes tells the
        // receiver that the sender cancelled, then closes the screen, while No leaves the transfer
        // running; in every other state back simply finishes.
        if (mLinearLayout != null && mLinearLayout.getVisibility() == View.VISIBLE && !isCompleted
                && mSenderService.isConnected()) {
            showAlertErrorString(R.string.cancel_transfer, app.pnd.adshandler.R.string.yes,android.R.string.no, new DialogActionListner() {
                @Override
                public void onPositiveButton() {
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
                    bundle.putBoolean("SENDER_CANCEL", true);
                    mSenderService.sendMessage(bundle);
                    finishActivity();
                }

                @Override
                public void onCancel() {

                }
            });
        }else {
            finishActivity();
        }
    }

    /**
     * The dialog cannot be dismissed except by its button, which starts MainActivity with the task
     * cleared so that none of the sharing screens stay on the back stack.
     */
    private void showCompleteDialog(int size) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getQuantityString(R.plurals.send_success_message, size, size))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SenderDeviceActivity.this, MainActivity.class);
                        intent.putExtra("key", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    private void updateTransferList(String file) {
        if (mTransferHistoryList == null) {
            mTransferHistoryList = new ArrayList<>();
        }
        mTransferHistoryList.add(file);
    }

    /**
     * Clearing the list afterwards makes a second call do nothing, so history is written at most
     * once per list.
     */
    private void saveTransferHistory(final Context context) {
        if (mTransferHistoryList == null) {
            return;
        }
        Utils.saveTransferHistory(context, true, receiverName, receiverPicPath,
                totalFileSentSize, mTransferHistoryList);
        mTransferHistoryList = null;
    }

    /**
     * Oreo-style receivers are reached through the hotspot QR flow first. Other receivers with an
     * IP address, once connected, get the file list written to transferList.txt and sent as
     * LIST_TRANSFER with this device's profile name. The receiver's name and picture are
     * remembered for the history record.
     */
    private void onClickDevice(final ClientScanResult receiver) {
        hideProgressDialog();
        if (mLinearLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (receiver.isOreo()) {
            scanHotSpotQRCode(receiver.getDevice());
        } else if (receiver.getIpAddr() != null) {
            if (mSenderService.isConnected()) {
                File file = Utils.saveTransferList(fileDataList, "transferList.txt");
                // If the list file cannot be written, nothing is sent and no message is shown.
                if (file == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "LIST_TRANSFER");
                bundle.putString("name", tv_profile_name.getText().toString());
                bundle.putSerializable("FILE_PATH", file);
                mSenderService.sendMessage(bundle);
                receiverName = receiver.getDevice();
                receiverPicPath = receiver.getmPicPath();
                showToast("Sharing Started");
            } else {
                showToast(getResources().getString(R.string.device_disconnected));
            }
        }
    }

    /**
     * Used on timeout, on error, on completion and before a retry; it halts the radar, the service
     * and any open QR fragment together.
     */
    private void stopScanning() {
        hideProgressDialog();
        radarScanView.stopScan();
        mSenderService.stop();
        dismissOreoScanFragment();
    }

    /**
     * A null result means no receivers are currently known, so the view is cleared and the timeout
     * armed. A found receiver is added, the vibrator is fetched before vibrate needs it, and the
     * timeout is cancelled.
     */
    private void updateReceiverView(ClientScanResult clientScanResult) {
        if (clientScanResult != null) {
            randomTextView.addKeyWord(clientScanResult);
            randomTextView.show();
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrate(100);
            cancelTimer();
        } else {
            randomTextView.clear();
            randomTextView.show();
            setTimer();
        }
    }

    /**
     * A successful connection closes the QR fragment, while a disconnection or a failure is
     * reported to it so it can stay open.
     */
    private void dismissScanOreoFragment(OreoDeviceStatus oreoDeviceStatus) {
        Log.d("SenderDeviceActivity", "Hello dismissScanOreoFragment " + oreoDeviceStatus);
        if (oreoHotSpotFragment != null) {
            switch (oreoDeviceStatus) {
                case CONNECTED:
                    dismissOreoScanFragment();
                    break;
                case DISCONNECTED:
                    oreoHotSpotFragment.notifyDeviceDisConnected();
                    break;
                case UNABLE_TO_CONNECT:
                    oreoHotSpotFragment.notifyUnableToConnect();
                    break;
            }
        }
    }

    /**
     * Any exception from dismiss is only logged, and the reference is cleared in every case so
     * later calls do nothing.
     */
    public void dismissOreoScanFragment() {
        try {
            if (oreoHotSpotFragment != null && !oreoHotSpotFragment.isDetached()) {
                oreoHotSpotFragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        oreoHotSpotFragment = null;
    }

    @Override
    protected void finishActivity() {
        super.finishActivity();
    }

    @Override
    public void onLocationGranted() {
        connectToWiFi();
    }

    @Override
    public void onLocationDenied() {
        finishActivity();
    }

    /**
     * Holds the activity weakly so the background work does not keep a finished activity alive.
     */
    private static class TransferListAsyncTask extends AsyncTask<String, Void, Boolean> {
        private final WeakReference<SenderDeviceActivity> weakReference;
        private final ArrayList<File> files;

        private TransferListAsyncTask(WeakReference<SenderDeviceActivity> weakReference, ArrayList<File> files) {
            this.weakReference = weakReference;
            this.files = files;
        }

        @Override
        protected Boolean doInBackground(String... names) {
            // The activity may be gone (closed or rotated) by now: then there is no list to fill.
            SenderDeviceActivity activity = weakReference.get();
            return activity != null && activity.doInBackgroundTransferList(files);
        }

        @Override
        protected void onPostExecute(Boolean hasFiles) {
            super.onPostExecute(hasFiles);
            SenderDeviceActivity activity = weakReference.get();
            if (!hasFiles && activity != null) {
                activity.noDataFound();
            }
        }
    }

    /**
     * Cancelling this alert finishes the activity.
     */
    private void noDataFound() {
        showAlertErrorString(R.string.file_not_exist, R.string.retry, new DialogActionListner() {
            @Override
            public void onPositiveButton() {

            }

            @Override
            public void onCancel() {
                finishActivity();
            }
        });
    }

}
