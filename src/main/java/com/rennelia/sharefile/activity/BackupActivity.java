/*
 * Lists installed apps and archived APKs on two ViewPager tabs and lets the search box filter
 * whichever tab is showing. Filtering copies the current fragment's full list, drops names that
 * don't match and hands the copy back through updateList, so the fragment's own list stays whole
 * for the next query. Public flags and lists carry work between tabs: when backupTaken or
 * fileDeleted is set, selecting the other tab refreshes it with the recorded apps and then clears
 * them. The activity also keeps a toggled set of selected files, can share paths through a
 * send-multiple chooser, and adds a banner ad when ads are on and a network is present.
 */
package com.rennelia.sharefile.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.share.activity.BaseActivity;
import com.google.android.material.tabs.TabLayout;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.adapter.Pager;
import com.rennelia.sharefile.fmanager.appsbackup.AppInfo;
import com.rennelia.sharefile.fmanager.appsbackup.ArchivedAppsFragment;
import com.rennelia.sharefile.fmanager.appsbackup.InstalledAppsFragment;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import engine.app.adshandler.AHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackupActivity extends BaseActivity {
    /**
     * Archive folder: SendActivity.PATH followed by the platform separator and "Archived".
     */
    public static String APK_PATH = SendActivity.PATH + File.separator + "Archived";
    private ViewPager viewPager;
    private Pager adapter;
    /**
     * Read together with lastBackupApps in onPageSelected: when true and tab 1 is selected, the
     * archive tab is refreshed with those apps, then the list is cleared and the flag reset.
     */
    public boolean backupTaken;
    public List<AppInfo> lastBackupApps = new ArrayList<>();
    /**
     * Read together with fileDeleted when tab 0 is selected: the installed tab is refreshed with
     * these apps, then the list is cleared and the flag reset.
     */
    public List<AppInfo> deletedApps = new ArrayList<>();
    public boolean fileDeleted;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, but the item still reaches super, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.backup_search, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The search item's action view; its text field is given the deep_white color for both
        // typed text and hint.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        EditText searchPlate = searchView.findViewById(R.id.search_src_text);

        searchPlate.setTextColor(getResources().getColor(R.color.deep_white));
        searchPlate.setHintTextColor(getResources().getColor(R.color.deep_white));

        // Filtering runs on every text change; returning false from both callbacks leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String paramString) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String paramString) {
                search(paramString);
                return false;
            }
        });

        return true;
    }

    /**
     * Names are matched case-insensitively as substrings, e.g. "ma" keeps "Gmail" because "gmail"
     * contains "ma". An empty query keeps every entry, and entries whose name is null are never
     * removed.
     */
    private void search(String query) {
        List<AppInfo> ai = new ArrayList<>();
        Fragment fragment = getCurrentFragment();
        boolean installed = fragment instanceof InstalledAppsFragment;
        if (installed) {
            ai.addAll(((InstalledAppsFragment) fragment).installed_apps);
        } else if (fragment instanceof ArchivedAppsFragment) {
            ai.addAll(((ArchivedAppsFragment) fragment).archivedApps);
        }

        Iterator<AppInfo> itr = ai.iterator();
        while (itr.hasNext()) {
            AppInfo appInfo = itr.next();
            if (appInfo.getAppName() != null)
                if (!appInfo.getAppName().toLowerCase().contains(query.toLowerCase())) {
                    itr.remove();
                }
        }

        // The filtered list goes back only to the fragment type it came from; any other page is
        // left unchanged.
        if (installed) {
            ((InstalledAppsFragment) fragment).updateList(ai);
        } else if (fragment instanceof ArchivedAppsFragment) {
            ((ArchivedAppsFragment) fragment).updateList(ai);
        }
    }

    /**
     * Read from the launching intent's "isNewBackup" extra in onCreate, false when the extra is
     * absent.
     */
    public boolean isNewBackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNewBackup = getIntent().getBooleanExtra("isNewBackup", false);
        setContentView(R.layout.backup_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        viewPager = findViewById(R.id.pager);
        // The adapter must be set before setupWithViewPager so the tabs are built from its pages
        // and titles.
        setupViewPager();

        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
        doEngineWork();
        // A full-screen ad is requested on every creation, separately from the banner set up just
        // above.
        AHandler.getInstance().showFullAds(BackupActivity.this, false);
    }

    /**
     * Maps the pager's current index to its fragment; only valid after setupViewPager has created
     * adapter.
     */
    public Fragment getCurrentFragment() {
        return adapter.getCurrent(viewPager.getCurrentItem());
    }

    private void setupViewPager() {
        adapter = new Pager(getSupportFragmentManager());
        // Add order fixes the positions: 0 is installed apps and 1 is archives, and onPageSelected
        // casts by these numbers.
        adapter.add(new InstalledAppsFragment(), getString(R.string.frag_installed));
        adapter.add(new ArchivedAppsFragment(), getString(R.string.frag_restore));
        viewPager.setAdapter(adapter);
        // Keeping every page alive means both fragments keep their lists while the other tab
        // shows, so search and refresh can reach them.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1 && backupTaken) {
                    ((ArchivedAppsFragment) adapter.getItem(position)).refresh(lastBackupApps);
                    lastBackupApps.clear();
                    backupTaken = false;
                } else if (position == 0 && fileDeleted) {
                    ((InstalledAppsFragment) adapter.getItem(position)).refresh(deletedApps);
                    deletedApps.clear();
                    fileDeleted = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private ArrayList<File> files = new ArrayList<>();

    public void add(String file) {
        File f = new File(file);
        add(f);
    }

    /**
     * Toggles membership by File equality, that is by path: adding a selected file deselects it,
     * so two calls with the same path leave it unselected.
     */
    public void add(File file) {
        if (files.contains(file))
            files.remove(file);
        else files.add(file);
    }

    public boolean isExist(File file) {
        return files.contains(file);
    }

    public boolean isExist(String file) {
        File f = new File(file);
        return isExist(f);
    }

    @SuppressWarnings("unused")
    private void clearSelection() {
        files.clear();
    }
    
    /**
     * Each path becomes a file Uri after its file is made readable by everyone; the type falls
     * back to the APK MIME type when null, and the chooser starts with request code 101.
     */
    public void MultiShare(List<String> files, String type) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("application");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Files to Share");
        if (type != null)
            sendIntent.setType(type);
        else sendIntent.setType("application/vnd.android.package-archive");

        ArrayList<Uri> uris = new ArrayList<>();
        Uri uri;
        for (String f : files) {
            File file = new File(f);
            file.setReadable(true, false);
            uri = Uri.fromFile(file);
            uris.add(uri);
        }
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.share_using)), 101);
    }

    private AHandler aHandler;

    /**
     * Sets aHandler whenever ads are on, but adds the banner only when a network is up and the
     * layout has an adsbanner container.
     */
    private void doEngineWork() {
        if (Constants.IS_ADS_FILE) {
            aHandler = AHandler.getInstance();
            LinearLayout amainLayoutSmall = findViewById(R.id.adsbanner);
            if (FileUtils.isNetworkConnected(BackupActivity.this)) {
                if (amainLayoutSmall != null) {
                    amainLayoutSmall.setVisibility(View.VISIBLE);
                    LinearLayout addslayout = aHandler.getAdaptiveBanner(BackupActivity.this);
                    amainLayoutSmall.addView(addslayout);
                }
            }
        }
    }

    /**
     * Needs aHandler from doEngineWork; with ads off, no network or no handler, nothing is shown.
     */
    private void showFullAd() {
        if (Constants.IS_ADS_FILE) {
            if (FileUtils.isNetworkConnected(BackupActivity.this)) {
                if (aHandler != null) {
                    aHandler.showFullAds(BackupActivity.this, false);
                }
            }
        }
    }
}
