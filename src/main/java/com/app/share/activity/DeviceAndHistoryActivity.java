/*
 * Shows saved transfer history in two tabs, devices and transfers, and reloads it after a deletion
 * has been flagged. loadDeviceList reads the list from Prefs on a pool thread and sorts it newest
 * first. It then hands the list to updateHistory on the main thread, which toggles the no-history
 * view and calls setUpUI to rebuild the pager. setContentViewData, setUpUI and hasHistory are
 * hooks that DeviceDetailActivity overrides to show a single device with its own layout.
 */
package com.app.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.share.fragments.DeviceHistoryFragment;
import com.app.share.models.TransferDataHistory;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.rennelia.sharefile.R;

import engine.app.adshandler.AHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DeviceAndHistoryActivity extends BaseActivity {

    /**
     * Holds the last loaded list; it may be null.
     */
    public List<TransferDataHistory> historyList;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout hook, called before any findViewById so that subclasses can supply their own
        // layout.
        setContentViewData();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The first load shows the progress dialog.
        loadDeviceList(true);

        AHandler aHandler = AHandler.getInstance();
        LinearLayout adContainer = findViewById(R.id.adsBannerhistory);
        adContainer.addView(aHandler.getAdaptiveBanner(this));

        AHandler.getInstance().showFullAds(this,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared in setUpUI, so one deletion causes one reload.
        if (DeviceHistoryFragment.isDeleted) {
            loadDeviceList(true);
        }
    }

    protected void setContentViewData() {
        setContentView(R.layout.activity_device_and_history);
    }

    protected void setUpUI() {
        DeviceHistoryFragment.isDeleted = false;
        // Create the adapter that will return a fragment for each of the primary sections
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Keeps the selected tab across rebuilds. 0 is the default, so only a later tab is
        // restored.
        int oldSelectedPosition = 0;
        if (mViewPager != null) {
            oldSelectedPosition = mViewPager.getCurrentItem();
        }
        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(app.pnd.adshandler.R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        if (oldSelectedPosition != 0) {
            mViewPager.setCurrentItem(oldSelectedPosition);
        }
        mTabLayout = findViewById(R.id.tabLayout);
        // Tab labels come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 lists devices; any other position lists transfers.
            return DeviceHistoryFragment.newInstance(position == 0 ? DeviceHistoryFragment.ALL_DEVICE : DeviceHistoryFragment.ALL_TRANSFER);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "DEVICE";
                case 1:
                    return "HISTORY";
            }
            // Only positions 0 and 1 exist, since getCount returns 2.
            return null;
        }
    }

    /**
     * The list may be null or empty. The no-history view is hidden when there is at least one
     * entry and shown again when there is none; the UI is rebuilt either way.
     */
    private void updateHistory(List<TransferDataHistory> transferDataInfoList) {
        historyList = transferDataInfoList;
        View noHistoryView = findViewById(R.id.no_history);
        if (noHistoryView != null) {
            noHistoryView.setVisibility(hasHistory() ? View.GONE : View.VISIBLE);
        }
        setUpUI();

    }


    /**
     * Whether the loaded history has anything to show here.
     */
    protected boolean hasHistory() {
        return historyList != null && historyList.size() > 0;
    }

    public void loadDeviceList(final boolean isFirstTime) {
        AsyncTask<Context, Void, List<TransferDataHistory>> asynTask = new AsyncTask<Context, Void, List<TransferDataHistory>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (isFirstTime) {
                    showProgressDialog();
                }

            }

            @Override
            protected List<TransferDataHistory> doInBackground(Context... params) {
                // params[0] is the activity passed to executeOnExecutor.
                List<TransferDataHistory> transferDataInfoList = Prefs.getDeviceTransferInfoList(params[0]);
                if (transferDataInfoList != null) {
                    // newest transfer first
                    Collections.sort(transferDataInfoList, new Comparator<TransferDataHistory>() {
                        @Override
                        public int compare(TransferDataHistory tdh1, TransferDataHistory tdh2) {
                            // The arguments are swapped, so the later transfer compares as smaller
                            // and sorts first: with an earlier and a later record, the later one
                            // comes out at index 0.
                            Date d1 = Utils.getDateFromString(tdh2.getLastTransferDate());
                            Date d2 = Utils.getDateFromString(tdh1.getLastTransferDate());
                            return d1.compareTo(d2);
                        }
                    });
                }
                // A null list skips sorting and reaches updateHistory as null.
                return transferDataInfoList;
            }

            @Override
            protected void onPostExecute(List<TransferDataHistory> transferDataInfoList) {
                super.onPostExecute(transferDataInfoList);
                updateHistory(transferDataInfoList);
            }
        };
        // The thread-pool executor lets this load run alongside other AsyncTasks instead of
        // waiting on the default serial queue.
        asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }


    public void addParticularDeviceHistory(String deviceName) {

        Intent intent = new Intent(this, DeviceDetailActivity.class);
        // DeviceDetailActivity.hasHistory compares records against this "device_name" extra.
        intent.putExtra("device_name", deviceName);
        startActivity(intent);

    }
}
