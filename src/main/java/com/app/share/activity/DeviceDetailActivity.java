package com.app.share.activity;

import androidx.fragment.app.FragmentTransaction;

import com.app.share.fragments.DeviceDetailActivityFragment;
import com.app.share.models.TransferDataHistory;
import com.rennelia.sharefile.R;

/**
 * Reuses the parent's loading and reload-on-delete logic, but shows a single detail fragment
 * instead of the tabs.
 */
public class DeviceDetailActivity extends DeviceAndHistoryActivity {
    @Override
    protected void setContentViewData() {
        setContentView(R.layout.activity_device_detail);
    }

    @Override
    protected void setUpUI() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // replace, so each reload swaps in a fresh fragment instead of stacking another.
        transaction.replace(R.id.fragment_container, new DeviceDetailActivityFragment());
        // The load may end after the user left the screen (state saved): the screen is loaded
        // afresh when it is created again.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only the device shown counts: its record is removed with its last transfer.
     */
    @Override
    protected boolean hasHistory() {
        if (historyList != null) {
            for (TransferDataHistory history : historyList) {
                if (history.getDeviceName().equals(getIntent().getStringExtra("device_name"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
