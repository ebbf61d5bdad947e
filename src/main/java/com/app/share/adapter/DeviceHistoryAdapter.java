/*
 * Lists past transfer partners as rows of device name, last-transfer date and profile picture, one
 * row per TransferDataHistory in the list it is given. Every row uses the same layout and
 * DeviceItemViewHolder, whatever getItemViewType reports for it. Binding stores the device name as
 * the row view's tag. A tap reads that tag back and hands it to the hosting
 * DeviceAndHistoryActivity, so the adapter has to be shown inside that activity.
 */
package com.app.share.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.models.TransferDataHistory;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.media.ImageLoadAsync;
import com.rennelia.sharefile.fmanager.media.MediaAsync;

import engine.app.adshandler.AHandler;

import java.util.List;

public class DeviceHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private final List<TransferDataHistory> mList;
    private AHandler aHandler;

    /**
     * The list is kept by reference, so later changes to it show only after the caller notifies
     * the adapter.
     */
    public DeviceHistoryAdapter(List<TransferDataHistory> mList) {
        aHandler =  BaseActivity.getHandler();
        this.mList = mList;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_device_history_item, parent, false);
        return new DeviceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((DeviceItemViewHolder) holder).updateData(mList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind call ever indexes into it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getType();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class DeviceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final View view;
        final TextView tv_last_transfer_date, tv_device_name;
        final ImageView iv_device_image;
        final int imgSize;

        DeviceItemViewHolder(View v) {
            super(v);
            view = v;
            tv_last_transfer_date = v.findViewById(R.id.tv_last_transfer_date);
            tv_device_name = v.findViewById(R.id.tv_device_name);
            iv_device_image = v.findViewById(R.id.iv_device_image);
            // Read once per holder in pixels and reused as the target size for every picture
            // loaded into this row.
            imgSize = iv_device_image.getContext().getResources().getDimensionPixelSize(R.dimen.device_img_size);
            view.setOnClickListener(this);
        }

        void updateData(TransferDataHistory historyData) {
            // The tag is the only link between the row and its data when onClick runs, so it must
            // be refreshed on every bind of a recycled holder.
            view.setTag(historyData.getDeviceName());
            tv_device_name.setText(historyData.getDeviceName());
            tv_last_transfer_date.setText(tv_last_transfer_date.getResources().getString(R.string.last_time)+":"+ historyData.getLastTransferDate());
            // Loads the picture off the main thread from the stored path, passing ic_user_default
            // as the default image argument.
            new ImageLoadAsync(iv_device_image.getContext(), iv_device_image, imgSize, R.drawable.ic_user_default)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, historyData.getProfilePicPath());
        }

        /**
         * The cast throws ClassCastException if the row's context is not a
         * DeviceAndHistoryActivity; the string is the device name set in updateData.
         */
        @Override
        public void onClick(View view) {
            ((DeviceAndHistoryActivity)view.getContext()).addParticularDeviceHistory((String) view.getTag());
        }
    }

}
