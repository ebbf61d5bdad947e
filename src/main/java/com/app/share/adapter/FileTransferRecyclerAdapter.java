/*
 * Shows one row per FileData in a file transfer, with its name, size or progress text, a progress
 * bar, a type-specific icon and an action button. The button's label and state depend on
 * completion, cancellation and whether this side is sending. The context constructor serves either
 * side, while the fragment constructor fixes the receiving side and keeps the
 * ReceiverShareFragment that each TransferHolder calls with its adapter position when its row is
 * tapped. onBindViewHolder reads all row state from the FileData object, and the cancel button
 * writes back to it, so a cancelled row stays cancelled after its holder is recycled and rebound.
 * Icons load asynchronously on MediaAsync.THREAD_POOL_EXECUTOR, except app icons, which come
 * straight from PackageManager.
 */
package com.app.share.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.fragments.ReceiverShareFragment;
import com.app.share.models.FileData;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.media.ImageLoadAsync;
import com.rennelia.sharefile.fmanager.media.MediaAsync;
import com.rennelia.sharefile.fmanager.media.VideoLoadAsync;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;
import java.util.List;

public class FileTransferRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private LayoutInflater mLayoutInflater;
    private final Context mContext;

   /**
    * Kept by reference; getData and onBindViewHolder index straight into it, so positions must
    * stay within its size.
    */
   private List<FileData> fileDatas;
   private final boolean isFromSender;
    private ReceiverShareFragment shareFragment;

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    /**
     * Defaults to true and is only read and written through isComplete and setComplete; binding
     * does not consult it.
     */
    private boolean isComplete=true;

    public FileData getData(int position){
        return fileDatas.get(position);
    }


    /**
     * With isSender true, completed rows show the app_select marker and app icons come from
     * installed packages; with false, icons come from the received APK files. shareFragment stays
     * null here, so row taps do nothing.
     */
    public FileTransferRecyclerAdapter(Context context,List<FileData> list, boolean isSender){
        fileDatas=list;
        mContext=context;
        isFromSender=isSender;
        mLayoutInflater=LayoutInflater.from(context);
        shareFragment = null;
    }

    /**
     * Needs fragment.getContext() to be non-null at construction time; row clicks are reported to
     * this fragment.
     */
    public FileTransferRecyclerAdapter(ReceiverShareFragment fragment,List<FileData> list){
        this(fragment.getContext(),list,false);
        shareFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.view_file_transfer_row, parent, false);
        return new TransferHolder(view, shareFragment);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TransferHolder transferHolder = (TransferHolder) holder;
        final FileData mediaData = fileDatas.get(position);
        // Only the sending side ever shows the app_select marker, and only on completed rows; the
        // receiving side always hides it.
        if(isFromSender){
            transferHolder.app_select.setVisibility(mediaData.isCompleted() ? View.VISIBLE : View.GONE);
        }else{
            transferHolder.app_select.setVisibility(View.GONE);
        }


        transferHolder.progress_transfer.setVisibility(mediaData.isCompleted() ? View.GONE : View.VISIBLE);
        String transferTxt = mediaData.getTransferTxt();
        // Before the first progress update there is no text yet, so the row shows zero of the
        // total: "0 KB / " followed by the formatted file size.
        if(transferTxt == null){
            transferTxt = "0 KB / " + FileUtils.formatFileSize(fileDatas.get(position).getFileSize());
        }
        // Negative progress values are clamped to 0 before they reach the bar.
        int transferProgress = mediaData.getTransferProgress() < 0 ? 0 : mediaData.getTransferProgress();
        transferHolder.progress_transfer.setProgress(transferProgress);
        // Completed rows show only the total size instead of the transferred-of-total text.
        if(!mediaData.isCompleted()) {
            transferHolder.txt_transfer.setText(transferTxt);
        } else {
            transferHolder.txt_transfer.setText(FileUtils.formatFileSize(fileDatas.get(position).getFileSize()));
        }
        transferHolder.txt_medianame.setText(mediaData.getFileName());

        // media types: 4 = app, 2 = video, 3 = music
        if (mediaData.getMediaType() == MediaConstants.MEDIA_APK) {
            try {
                System.out.println("FileTransferAdapter.getView " + mediaData.getPackageName());
                // The sender looks the icon up by package name among installed apps, so a package
                // that is not installed throws NameNotFoundException and lands in the catch.
                if(isFromSender) {
                    transferHolder.image.setImageDrawable(mContext.getPackageManager()
                            .getApplicationIcon(mediaData.getPackageName()));
                } else {
                    // getPackageArchiveInfo returns null for a file it cannot parse as an APK,
                    // which makes the next line throw a NullPointerException that the catch
                    // handles. Pointing both source paths at the received file lets PackageManager
                    // load the icon resources from that archive.
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(mediaData.getFilePath(), 0);
                    packageInfo.applicationInfo.sourceDir = mediaData.getFilePath();
                    packageInfo.applicationInfo.publicSourceDir = mediaData.getFilePath();
                    transferHolder.image.setImageDrawable(mContext.getPackageManager()
                            .getApplicationIcon(packageInfo.applicationInfo));
                }
            } catch (Exception e) {
                // Any failure above, on either side, falls back to the generic app category icon.
                transferHolder.image.setImageResource(R.drawable.fmanager_ic_cat_app);
            }
        } else if (mediaData.getMediaType() == MediaConstants.MEDIA_VIDEO) {
            int imageSize = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            // The cast requires mContext to be an AppCompatActivity, or binding a video row throws
            // ClassCastException.
            if(mediaData.getFilePath() != null)
                new VideoLoadAsync((AppCompatActivity)mContext, transferHolder.image, false, imageSize, position).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mediaData.getFilePath());
        } else if (mediaData.getMediaType() == MediaConstants.MEDIA_AUDIO) {
            int imageSize = (int) mContext.getResources().getDimension(R.dimen.fm_list_img_height);
            if(mediaData.getFilePath() != null) {
                // The album-art path is looked up synchronously on the main thread before the load
                // starts; it is "" or null when MediaStore has no match. The category drawable for
                // the media type is passed alongside it.
                new ImageLoadAsync(mContext, transferHolder.image, imageSize, FileUtils.getFileImage(mediaData.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR,
                        getArtUriFromMusicFile(mContext,new File(mediaData.getFilePath())));
            }
        } else {
            // Every other type loads from its file path with a fixed size of 120 and the category
            // drawable for that type.
            new ImageLoadAsync(mContext, transferHolder.image, 120, FileUtils.getFileImage(mediaData.getMediaType())).executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, fileDatas.get(position).getFilePath());
        }

        // Each branch below sets or clears the button listener, because holders are reused and a
        // recycled row could otherwise keep another item's cancel listener.
        if (!mediaData.isCompleted()) {

            transferHolder.btn_action.setText(mContext.getString(R.string.action_cancel));
            // The canceled flag lives on the FileData, so a row cancelled earlier rebinds straight
            // into the greyed, inactive branch below.
            if(!mediaData.isCanceled()) {
                transferHolder.btn_action.setClickable(true);
                transferHolder.btn_action.setVisibility(View.VISIBLE);
                transferHolder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                transferHolder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
                transferHolder.btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("FileTransferAdapter.onClick cancel");
                        // Marks the model cancelled and greys the row in place without notifying
                        // the adapter; the flag on this FileData is the only record of the cancel
                        // made here.
                        mediaData.setCanceled(true);
                        transferHolder.btn_action.setClickable(false);
                        transferHolder.btn_action.setOnClickListener(null);
                        transferHolder.btn_action.setVisibility(View.INVISIBLE);
                        transferHolder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, R.color.disable_black));
                        transferHolder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.disable_fm_maintext_color));
                    }
                });
            } else {
                transferHolder.btn_action.setClickable(false);
                transferHolder.btn_action.setVisibility(View.INVISIBLE);
                transferHolder.btn_action.setOnClickListener(null);
                transferHolder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, R.color.disable_black));
                transferHolder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.disable_fm_maintext_color));
            }

        } else if (!isFromSender){
            // Completed rows on the receiving side get a label chosen by type: Install for an APK
            // whose package is not installed, Play for video or audio, Open otherwise. The button
            // itself takes no clicks here.
            transferHolder.btn_action.setClickable(false);
            transferHolder.btn_action.setVisibility(View.VISIBLE);
            transferHolder.btn_action.setOnClickListener(null);
            transferHolder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
            transferHolder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));

            if (mediaData.getMediaType() == MediaConstants.MEDIA_APK && !isPackageInstalled(mediaData.getPackageName())) {
                transferHolder.btn_action.setText(mContext.getString(R.string.option_install));

            } else if (mediaData.getMediaType() == MediaConstants.MEDIA_VIDEO || mediaData.getMediaType() == MediaConstants.MEDIA_AUDIO) {
                transferHolder.btn_action.setText(mContext.getString(R.string.option_play));
            } else {
                transferHolder.btn_action.setText(mContext.getString(R.string.option_open));
            }
        } else {
            // Completed rows on the sending side get no action at all: empty text, no listener,
            // hidden button.
            transferHolder.btn_action.setText("");
            transferHolder.btn_action.setClickable(false);
            transferHolder.btn_action.setVisibility(View.GONE);
            transferHolder.btn_action.setOnClickListener(null);
            transferHolder.txt_medianame.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
            transferHolder.txt_transfer.setTextColor(ContextCompat.getColor(mContext, R.color.fm_maintext_color));
        }
        transferHolder.btn_action.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return fileDatas.size();
    }

    /**
     * Finds a music file's album art in two MediaStore lookups. The first gets the ALBUM_ID of the
     * audio row flagged IS_MUSIC whose DATA column equals the file's absolute path, and the second
     * gets that album's art path. Returns "" when no audio row matches or the query returns null,
     * and otherwise whatever getCoverArtPath returns, which may be null.
     */
    private String getArtUriFromMusicFile(Context context, File musicFile) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Media.ALBUM_ID
        };

        String where = MediaStore.Audio.Media.IS_MUSIC + "=1"
                + " AND " + MediaStore.Audio.Media.DATA + " = ?";

        Cursor cursor = context.getContentResolver().query(uri, projection, where,
                new String[]{musicFile.getAbsolutePath()}, null);
        // When several rows match, only the first row's album id is used.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

            cursor.close();
            return getCoverArtPath(albumId);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
    }

    /**
     * Returns the ALBUM_ART column of the album with this id, or null when the cursor is null or
     * empty; the column value itself may also be null.
     */
    private String getCoverArtPath(long albumId) {
        Cursor albumCursor = mContext.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums._ID + "=?",
                new String[]{Long.toString(albumId)},
                null
        );
        String result = null;
        if (albumCursor != null) {
            if (albumCursor.moveToFirst()) {
                result = albumCursor.getString(0);
            }
            albumCursor.close();
        }
        return result;
    }

    /**
     * Any package name PackageManager cannot resolve counts as not installed; other exceptions are
     * not caught here.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            mContext.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Public fields let the adapter set every view directly during binding, and the whole row is
     * the click target.
     */
    public static class TransferHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView image;
        public TextView txt_medianame, txt_transfer, btn_action;
        public ProgressBar progress_transfer;
        public FrameLayout app_select;
        private final ReceiverShareFragment shareFragment;

        public TransferHolder(View itemView, ReceiverShareFragment shareFragment) {
            super(itemView);
            image = itemView.findViewById(R.id.img_category);
            txt_medianame = itemView.findViewById(R.id.txt_medianame);
            txt_transfer = itemView.findViewById(R.id.txt_transfer);
            progress_transfer = itemView.findViewById(R.id.progress_transfer);
            btn_action = itemView.findViewById(R.id.btn_action);
            app_select = itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            this.shareFragment = shareFragment;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Set only by the fragment constructor, so rows built through the context constructor
            // ignore taps.
            if(shareFragment != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed or is not yet laid out, and that value is passed on as is.
                int position = getAdapterPosition();
                shareFragment.onItemClick(position);
            }
        }
    }

}
