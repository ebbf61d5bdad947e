/*
 * Shows transfer history as a flat list that mixes date header rows with transfer rows, the row
 * type coming from each TransferFileData's getType. A transfer row names sender and receiver with
 * one party's name highlighted, shows the file count and total size, and loads the other device's
 * picture. It also embeds its own vertical RecyclerView of the transferred file paths. Its delete
 * icon opens a three-choice dialog, and the choice travels back through the adapter's
 * onclickDelete to the OnDeleteListener given at construction.
 */
package com.app.share.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.share.activity.BaseActivity;
import com.app.share.interfaces.OnDeleteListener;
import com.app.share.models.TransferFileData;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.media.ImageLoadAsync;
import com.rennelia.sharefile.fmanager.media.MediaAsync;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import engine.app.adshandler.AHandler;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private final List<TransferFileData> mList;
    private AHandler aHandler;
    private final String userName;
    private final OnDeleteListener onDeleteListener;
    private Context mContext;
    /**
     * userName is compared with each row's sender name to decide which part of the label is
     * coloured; mList is kept by reference.
     */
    public HistoryAdapter(Context context, List<TransferFileData> mList, String userName, OnDeleteListener onDeleteListener) {
        this.mContext = context;
        aHandler =  BaseActivity.getHandler();
        this.mList = mList;
        this.userName = userName;
        this.onDeleteListener = onDeleteListener;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 12 is the date header row
        if (viewType == 12) {
            return new DateItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_date_item, parent, false));
        } else {
            // Every other type value gets a transfer row; the holder receives the adapter so its
            // delete dialog can reach onclickDelete.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_item, parent, false);
            return new HistoryItemViewHolder(view,this,mContext);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Exactly one of these checks matches, since every holder is one of the two types created
        // above.
        if (holder instanceof HistoryAdapter.DateItemViewHolder) {
            ((DateItemViewHolder) holder).updateData(mList.get(position));
        }
        if (holder instanceof HistoryAdapter.HistoryItemViewHolder) {
            ((HistoryItemViewHolder) holder).updateData(mList.get(position), userName,position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        return mList == null ? 0 : mList.size();
    }

    /**
     * which is the index of the tapped entry in history_delete_array, so that array's order must
     * be file, history, both for the callbacks to match, and any other index does nothing.
     * position is the one stored in the delete icon's tag, so it names the row as it was when last
     * bound.
     */
    private void onclickDelete(int which, int position) {
            switch (which){
                case 0:
                    onDeleteListener.onDeleteFile(mList.get(position));
                    break;
                case 1:
                    onDeleteListener.onDeleteHistory(mList.get(position));
                    break;
                case 2:
                    onDeleteListener.onDeleteBoth(mList.get(position));
                    break;
            }
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getType();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header rows show only the transfer date text of their item.
     */
    private static class DateItemViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_date_view;

        DateItemViewHolder(View v) {
            super(v);
            tv_date_view = v.findViewById(R.id.tv_date_view);
        }

        void updateData(TransferFileData historyItem) {
            tv_date_view.setText(  historyItem.getTransferDate());
        }
    }


    /**
     * The nested file list gets its LinearLayoutManager once per holder, while updateData swaps in
     * a fresh nested adapter on every bind.
     */
    private static class HistoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView tv_last_transfer_date, tv_device_name;
        final ImageView iv_device_image;
        final ImageView iv_delete;
        final RecyclerView transfer_recycler_view;
        final int imgSize,listItemSize;
        final HistoryAdapter historyAdapter;
        Context mContext;
        HistoryItemViewHolder(View v,final HistoryAdapter historyAdapter,Context context) {
            super(v);
            mContext = context;
            tv_last_transfer_date = v.findViewById(R.id.tv_last_transfer_date);
            tv_device_name = v.findViewById(R.id.tv_device_name);
            iv_device_image = v.findViewById(R.id.iv_device_image);
            iv_delete = v.findViewById(R.id.iv_delete);
            transfer_recycler_view = v.findViewById(R.id.transfer_recycler_view);
            // Both sizes are read once in pixels: the picture's target size and the fixed height
            // given to each nested file row.
            imgSize = iv_device_image.getContext().getResources().getDimensionPixelSize(R.dimen.history_device_img_size);
            listItemSize = iv_device_image.getContext().getResources().getDimensionPixelSize(R.dimen.history_list_item_height);

            this.historyAdapter = historyAdapter;
            iv_delete.setOnClickListener(this);
            transfer_recycler_view.setLayoutManager(new LinearLayoutManager(transfer_recycler_view.getContext()));
        }

        void updateData(TransferFileData historyItem, final String user, int index) {
            // The tag carries the bind position to showDeleteDialog.
            iv_delete.setTag(index);
            int size = historyItem.getFileSize();

            // Sizes the nested list to fit every file without scrolling: the file count from
            // getFileSize times the row height, e.g. 3 files at 60 px each give 180 px.
            transfer_recycler_view.getLayoutParams().height = listItemSize*size;
            String senderReceiver= historyItem.getSenderName()+" send to "+ historyItem.getReceiverName();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(senderReceiver);

            final ForegroundColorSpan foregroundColorSpanEnd = new ForegroundColorSpan(ContextCompat.getColor(tv_device_name.getContext(), app.pnd.adshandler.R.color.colorAccent));
            // When the local user sent the files, the first user.length() characters (the sender's
            // name) are coloured, e.g. "Me" in "Me send to Tab". Otherwise the colour runs from
            // the receiver name's first occurrence to the end of the label.
            if(historyItem.getSenderName().equals(user)){
                spannableStringBuilder.setSpan(foregroundColorSpanEnd, 0, user.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }else {
                spannableStringBuilder.setSpan(foregroundColorSpanEnd, senderReceiver.indexOf(historyItem.getReceiverName()), senderReceiver.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            tv_device_name.setText(spannableStringBuilder);
            tv_last_transfer_date.setText(size + " files, total "+ FileUtils.formatFileSize(historyItem.getTransferFilesSize()/100l));
            Log.d("HistoryItemViewHolder","Hello updateData "+ size);
            new ImageLoadAsync(iv_device_image.getContext(), iv_device_image, imgSize, R.drawable.ic_user_default)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, historyItem.getOtherDeviceProfilePicPath());
            // A new HistoryListAdapter is built from the item's file path list on each bind.
            transfer_recycler_view.setAdapter(new HistoryListAdapter(historyItem.getFilePathList(),mContext));
        }

        @Override
        public void onClick(View view) {
          showDeleteDialog(view);
        }

        private void showDeleteDialog(View view) {
            // The tag was set in updateData to the adapter position at bind time.
            final int position =(int)view.getTag();
            final String[] deleteOptions = view.getResources().getStringArray(R.array.history_delete_array);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("Select");
            builder.setItems(deleteOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the delete callback runs.
                    dialog.dismiss();
                    historyAdapter.onclickDelete(which, position);
                }
            });
            builder.show();
        }
    }

}
