/*
 * Runs the send screen. A tabbed pager holds pages for files, apps, images, videos, music and
 * documents, where the user ticks items. A bottom bar shows a running count with send and cancel
 * buttons, and a search box opens a separate results screen. Pages call add to toggle a file; the
 * activity keeps the chosen files, plus the app, media or file objects passed with them, in
 * parallel lists, and isExist lets pages redraw their ticks from that selection. Pressing send
 * hides the tabs and bottom bar, then hands the list to the inherited hotspot and transfer steps.
 */
package com.rennelia.sharefile.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.app.share.activity.SenderDeviceActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.adapter.Pager;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.appsbackup.AppInfo;
import com.rennelia.sharefile.fmanager.browse.FontApplicator;
import com.rennelia.sharefile.fmanager.media.IBucketClick;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fragments.AppsFragmentRecyleSection;
import com.rennelia.sharefile.fragments.DocsFragment;
import com.rennelia.sharefile.fragments.FilesBrowseFragment;
import com.rennelia.sharefile.fragments.ImageFileFragment;
import com.rennelia.sharefile.fragments.ImagesFragment;
import com.rennelia.sharefile.fragments.MusicFragment;
import com.rennelia.sharefile.fragments.PdfFragment;
import com.rennelia.sharefile.fragments.TextFragment;
import com.rennelia.sharefile.fragments.VideosFileFragment;
import com.rennelia.sharefile.fragments.VideosFragment;

import engine.app.adshandler.AHandler;

import java.io.File;
import java.util.ArrayList;

public class SendActivity extends SenderDeviceActivity implements View.OnClickListener, IBucketClick {

    public static final int OPEN = 0;
    public static final int COLS_ONE = 1;
    public static final int COLS_THREE = 3;
    public static final int COLS_FOUR = 4;
    public static final int DETAILS = 1;
    public static final int VERTICAL_ITEM_SPACE = 10;
    public static boolean showHidden = true;
    public static final String EXTRA_DIR = "directory";

    /**
     * Built once when the class loads, from the external storage root joined with
     * FileUtils.folders.
     */
    public static String PATH = Environment.getExternalStorageDirectory().toString() + File.separator + FileUtils.folders;

    private LinearLayout ll_send;
    private TabLayout tabLayout;
    /**
     * True while the image and video pages show the file view; onPrepareOptionsMenu shows
     * folder_view only then and gallery_view otherwise.
     */
    public boolean isFileView = true;
    private ViewPager viewPager;

    private Pager adapter;
    private Button btn_cancel;
    private TextView txt_count;
    /**
     * The selection that gets sent; add toggles entries, and its size drives the count label and
     * whether ll_send is shown.
     */
    private ArrayList<File> files = new ArrayList<File>();
    /**
     * apps, media and extras hold the objects the pages passed in, toggled alongside files by
     * filterObjects and emptied together only in clearSelection.
     */
    private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private ArrayList<MediaData> media = new ArrayList<MediaData>();
    private ArrayList<File> extras = new ArrayList<File>();
    /**
     * Kept from onCreateOptionsMenu so callSendFileProcess can hide the items; it stays null until
     * the menu is first created.
     */
    private Menu menu;
    private SearchView searchView;
    private MenuItem searchItem;
    private RelativeLayout rl_bottom;
    private LinearLayout btn_send;
    /**
     * Shake animation loaded once in onCreate and reused for every added file; its listener is
     * replaced on each add.
     */
    private Animation animation;
    private ImageView iv_animate_view;
    private AHandler aHandler;


    private FontApplicator fontApplicator;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes straight to the base back handling, skipping this class's onBackPressed,
                // which would first clear a non-empty selection.
                super.onBackPressed();
                break;
            case R.id.gallery_view:
                isFileView = true;
                ((ImagesFragment) adapter.getItem(adapter.findImageFragment())).changeView(true);
                ((VideosFragment) adapter.getItem(adapter.findVideoFragment())).changeView(true);
                // invalidateOptionsMenu makes onPrepareOptionsMenu run again so the folder and
                // gallery items swap.
                invalidateOptionsMenu();
                break;
            case R.id.folder_view:
                isFileView = false;
                ((ImagesFragment) adapter.getItem(adapter.findImageFragment())).changeView(true);
                ((VideosFragment) adapter.getItem(adapter.findVideoFragment())).changeView(true);
                invalidateOptionsMenu();
                break;
            case R.id.clear_recent_search:
                // Clears the stored recent queries for that suggestions authority; mode 3 is
                // DATABASE_MODE_QUERIES (1) combined with DATABASE_MODE_2LINES (2).
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.rennelia.sharefile.MySuggestionProvider", 3);
                suggestions.clearHistory();
                break;

            case R.id.menu_navigate_up:
                ((FilesBrowseFragment) adapter.getItem(viewPager.getCurrentItem())).goBack();
                invalidateOptionsMenu();
                break;
        }
        // Returns the base result even for handled items, so the base class also sees each
        // selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Chooses the visible items from the page now in the pager; for example, on the images
        // page with isFileView true, folder_view shows while gallery_view and navigate-up hide.
        Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ImagesFragment || fragment instanceof VideosFragment) {
            menu.findItem(R.id.folder_view).setVisible(isFileView);
            menu.findItem(R.id.gallery_view).setVisible(!isFileView);
            menu.findItem(R.id.menu_navigate_up).setVisible(false);
        } else if (fragment instanceof FilesBrowseFragment) {
            // Navigate-up shows only while the file browser has a folder open; on any other page
            // it is hidden.
            if (((FilesBrowseFragment) adapter.getItem(viewPager.getCurrentItem())).isFolderOpen()) {
                menu.findItem(R.id.menu_navigate_up).setVisible(true);
            } else {
                menu.findItem(R.id.menu_navigate_up).setVisible(false);
            }
            menu.findItem(R.id.folder_view).setVisible(false);
            menu.findItem(R.id.gallery_view).setVisible(false);
        } else {
            menu.findItem(R.id.menu_navigate_up).setVisible(false);
            menu.findItem(R.id.folder_view).setVisible(false);
            menu.findItem(R.id.gallery_view).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.search);
        // The search view uses this activity's searchable config. Submitting goes through
        // callSearchActivity, and returning true keeps the SearchView from also sending its own
        // search intent, which would open a second screen.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                callSearchActivity(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Stored after the search view is wired, for callSendFileProcess to hide items later.
        this.menu = menu;
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A search intent delivered to this running activity is forwarded to the results screen;
        // other intents are ignored, and getIntent still returns the launch intent.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            callSearchActivity(query);
        }
    }

    private void callSearchActivity(String strQuery) {
        // A blank query such as "   " shows a prompt and opens nothing; a non-blank query is
        // passed on untrimmed under the key "query".
        if (TextUtils.isEmpty(strQuery.trim())) {
            showToast(getResources().getString(R.string.enter_text));
            return;
        }
        Intent intent = new Intent(this, SearchActivityNew.class);
        intent.putExtra("query", strQuery);
        startActivity(intent);
    }

    @Override
    protected void onSetContentView() {
        // Layout hook for the base activity; isScanningVisible is cleared here and set to true
        // only in callSendFileProcess.
        isScanningVisible = false;
        setContentView(R.layout.sendactivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.sendpage_title));
        }
        // Applies the font to the whole view tree now and keeps the applicator so pages can reuse
        // it through getFontApplicator.
        fontApplicator = new FontApplicator(getApplicationContext(), "Roboto_Light.ttf").applyFont(getWindow().getDecorView());

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_send = findViewById(R.id.btn_send);
        iv_animate_view = findViewById(R.id.iv_animate_view);
        ll_send = findViewById(R.id.ll_send);
        rl_bottom = findViewById(R.id.rl_bottom);
        txt_count = findViewById(R.id.txt_count);
        btn_send.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // The pager gets its adapter before setupWithViewPager, so the tabs get one title per
        // page.
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
        animation = AnimationUtils.loadAnimation(SendActivity.this, R.anim.shake);
        // Without a starting directory the pager opens on page 1, the apps page; with one it stays
        // on page 0, the file browser that received that directory.
        if (!getIntent().hasExtra(EXTRA_DIR))
            viewPager.setCurrentItem(1);
        doEngineWork();

    }


    private void setupViewPager() {
        // Page order fixes the positions: 0 files, 1 apps, 2 images, 3 videos, 4 music, 5 docs.
        adapter = new Pager(getSupportFragmentManager());
        FilesBrowseFragment filesBrowseFragment = new FilesBrowseFragment();
        // The directory extra goes only to the file browser page, as an argument under the same
        // key.
        if (getIntent().hasExtra(EXTRA_DIR)) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_DIR, getIntent().getStringExtra(EXTRA_DIR));
            filesBrowseFragment.setArguments(bundle);
        }
        adapter.add(filesBrowseFragment, getString(R.string.frag_files));
        adapter.add(new AppsFragmentRecyleSection(), getString(R.string.frag_apps));
        adapter.add(new ImagesFragment(), getString(R.string.frag_images));
        adapter.add(new VideosFragment(), getString(R.string.frag_video));
        adapter.add(new MusicFragment(), getString(R.string.frag_music));
        adapter.add(new DocsFragment(), getString(R.string.frag_docs));
        viewPager.setAdapter(adapter);
        // The limit equals the page count (6), so no page is destroyed when swiped away and each
        // keeps its state.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Showing the image or video page always calls changeView(false) on it. Every
                // page shown redraws its ticks, which another page may have changed.
                Fragment fragment = adapter.getItem(position);
                refreshPage(fragment);
                if (fragment instanceof ImagesFragment) {
                    ((ImagesFragment) fragment).changeView(false);
                } else if (fragment instanceof VideosFragment) {
                    ((VideosFragment) fragment).changeView(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public FontApplicator getFontApplicator() {
        return fontApplicator;
    }

    /**
     * Checks existence only for the path form; a missing file shows a message and returns false
     * without touching any list.
     */
    public boolean add(String path, Object originalFile) {
        File f = new File(path);
        if (!f.exists()) {
            showToast(R.string.file_not_exist);
            return false;
        }
        return add(f, originalFile);
    }

    /**
     * Toggles f and returns true only when it was added; adding a.jpg twice returns false the
     * second time, empties files and hides ll_send.
     */
    public boolean add(File f, Object originalFile) {
        // The companion object is toggled on its own, so it stays in step with f only if callers
        // pass the same pair each time.
        filterObjects(originalFile);
        boolean added;
        if (files.contains(f)) {
            files.remove(f);
            added = false;
            // On removal the count updates at once; on adding it waits for the shake to end.
            txt_count.setText(String.valueOf(files.size()));
        } else {
            added = files.add(f);
            // The shake runs on btn_send only when a file is added, not when one is removed.
            btn_send.startAnimation(animation);
            // The listener is set after startAnimation and replaces any earlier one; the count
            // text and pop-in run when the shake ends.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Scales from 0 to 1 around the label's centre (0.5 of its own width and
                    // height), and the overshoot makes it briefly grow past full size.
                    ScaleAnimation popIn = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    popIn.setDuration(500);
                    popIn.setInterpolator(new OvershootInterpolator());
                    txt_count.startAnimation(popIn);
                    txt_count.setText(String.valueOf(files.size()));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Shows the send bar once the first file is in; the check below hides it again when the
        // last one is removed.
        if (ll_send.getVisibility() != View.VISIBLE) {
            if (files.size() > 0) {
                ll_send.setVisibility(View.VISIBLE);
            }
        }
        if (files.size() == 0) {
            ll_send.setVisibility(View.GONE);
        }
        return added;
    }

    /**
     * Toggles originalFile in the list matching its runtime type; any other type, including null,
     * is ignored, and lookups use each class's equals.
     */
    private void filterObjects(Object originalFile) {
        if (originalFile instanceof AppInfo) {
            if (apps.contains(originalFile)) {
                apps.remove(originalFile);
            } else {
                apps.add((AppInfo) originalFile);
            }
        } else if (originalFile instanceof MediaData) {
            if (media.contains(originalFile)) {
                media.remove(originalFile);
            } else {
                media.add((MediaData) originalFile);
            }
        } else if (originalFile instanceof File) {
            if (extras.contains(originalFile)) {
                extras.remove(originalFile);
            } else {
                extras.add((File) originalFile);
            }
        }
    }

    /**
     * Membership uses File.equals, which compares abstract paths, so the same file reached through
     * different path strings counts as different.
     */
    public boolean isExist(File f) {
        return files.contains(f);
    }

    public boolean isExist(String filePath) {
        // A null path gives false instead of building a File.
        return filePath != null && isExist(new File(filePath));
    }

    @Override
    public void onClick(View view) {
        // The full-screen ad is tried on every click, before the action runs.
        showFullAd();
        if (view == btn_cancel) {
            clearSelection();
        } else if (view == btn_send) {
            // An empty selection only shows a snackbar, so a transfer never starts with zero
            // files.
            if (files.size() == 0) {
                Snackbar.make(view, "Please add files to send.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                return;
            }
            callSendFileProcess(files);
        }

    }

    /**
     * Switches the screen from picking to sending: hides the tabs and bottom bar, runs the
     * inherited hotspot check, builds the transfer list, then hides every menu item except
     * retry_scan.
     */
    private void callSendFileProcess(final ArrayList<File> files) {
        isScanningVisible = true;
        tabLayout.setVisibility(View.GONE);
        rl_bottom.setVisibility(View.GONE);
        checkHotSpotStatus();
        createTransferList(files);
        // Uses the menu stored in onCreateOptionsMenu; hiding all items keeps search and view
        // switching out of the sending view.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        MenuItem retry_scan = menu.findItem(R.id.retry_scan);
        if (retry_scan != null) {
            retry_scan.setVisible(true);
        }
        // Collapses the search box so a half-typed query does not stay open over the sending view.
        if (searchView != null) {
            searchView.clearFocus();
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    /**
     * Empties all four lists and hides the send bar, then asks every page to redraw, since any
     * page may show ticks.
     */
    private void clearSelection() {
        apps.clear();
        media.clear();
        extras.clear();
        files.clear();
        ll_send.setVisibility(View.GONE);
        for (int i = 0; i < adapter.getCount(); i++) {
            refreshPage(adapter.getItem(i));
        }
    }

    /**
     * Redraws a page's ticks from the selection lists: each page's clearSelection only refreshes
     * its lists.
     */
    private void refreshPage(Fragment fragment) {
        if (fragment != null) {
            if (fragment instanceof AppsFragmentRecyleSection) {
                ((AppsFragmentRecyleSection) fragment).clearSelection();
            } else if (fragment instanceof DocsFragment) {
                ((DocsFragment) fragment).clearSelection();
            } else if (fragment instanceof ImagesFragment) {
                ((ImagesFragment) fragment).clearSelection();
            } else if (fragment instanceof MusicFragment) {
                ((MusicFragment) fragment).clearSelection();
            } else if (fragment instanceof PdfFragment) {
                ((PdfFragment) fragment).clearSelection();
            } else if (fragment instanceof TextFragment) {
                ((TextFragment) fragment).clearSelection();
            } else if (fragment instanceof VideosFragment) {
                ((VideosFragment) fragment).clearSelection();
            } else if (fragment instanceof FilesBrowseFragment) {
                ((FilesBrowseFragment) fragment).clearSelection();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A hidden bottom bar means sending has begun, so back goes straight to the base handling.
        // Otherwise, in order: a non-empty selection is cleared and back stops there; an image or
        // video page whose file list is on top of the back stack handles back itself; any other
        // page pops the whole back stack before the base handling runs.
        if (rl_bottom.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            if (files.size() > 0) {
                clearSelection();
                return;
            }
            // With nothing selected and an empty back stack, only the base handling runs.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                Fragment f = adapter.getItem(viewPager.getCurrentItem());
                if (f instanceof ImagesFragment) {
                    if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(ImageFileFragment.class.getName())) {
                        ((ImagesFragment) f).onBackPress();
                        return;
                    }
                } else if (f instanceof VideosFragment) {
                    if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(VideosFileFragment.class.getName())) {
                        ((VideosFragment) f).onBackPress();
                        return;
                    }
                } else {
                    // A null name with POP_BACK_STACK_INCLUSIVE removes every entry, and
                    // super.onBackPressed still runs afterwards.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onBucketClick(int type, String bucket) {
        // type 1 is an image bucket, type 2 a video bucket
        if (type == 2) {
            // Finds the videos page through the adapter, not the pager's current position, so it
            // works from any tab; the same holds for images below. Any type other than 1 or 2 is
            // ignored.
            Fragment f = adapter.getItem(adapter.findVideoFragment());
            if (f != null) {
                ((VideosFragment) f).onBucketClick(bucket);
            }
        } else if (type == 1) {
            Fragment f = adapter.getItem(adapter.findImageFragment());
            if (f != null) {
                ((ImagesFragment) f).onBucketClick(bucket);
            }
        }
    }

    public void setLastFolder(File file) {
        //do nothing
    }

    /**
     * Flies a copy of the tapped item's icon into the send button: the floating image is placed
     * over the button's centre, then animated from the icon's spot on screen to that place while
     * it fades and shrinks.
     */
    public void animate(View view) {
        iv_animate_view.setVisibility(View.VISIBLE);
        ImageView imageView = view.findViewById(R.id.img_category);
        // Falls back to the file-list icon id when the category icon is absent.
        if (imageView == null) {
            imageView = view.findViewById(R.id.imgFileIcon);
        }
        if (imageView == null) {
            return;
        }
        iv_animate_view.setImageDrawable(imageView.getDrawable());
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageView.getWidth(), imageView.getHeight());
        iv_animate_view.setLayoutParams(params);
        int[] location = new int[2];
        // Screen positions are turned into positions inside rl_bottom by subtracting its own
        // screen origin.
        rl_bottom.getLocationOnScreen(location);
        int offsetX = location[0];
        int offsetY = location[1];
        int[] buttonLocation = new int[2];
        btn_send.getLocationOnScreen(buttonLocation);
        int x = buttonLocation[0];
        int y = buttonLocation[1];
        // A position of zero or less is taken to mean btn_send is not on screen, so the copy
        // button's position is used instead.
        if (x <= 0 || y <= 0) {
            findViewById(R.id.btn_send_copy).getLocationOnScreen(buttonLocation);
            x = buttonLocation[0];
            y = buttonLocation[1];
        }
        x = x - offsetX;
        y = y - offsetY;
        // Centres the floating view on the button; a button at x 300 and 100 wide, with a 40-wide
        // view, gives 300 + 50 - 20 = 330.
        iv_animate_view.setX(x + btn_send.getWidth() / 2 - iv_animate_view.getWidth() / 2);
        iv_animate_view.setY(y + btn_send.getHeight() / 2 - iv_animate_view.getHeight() / 2);
        iv_animate_view.requestLayout();
        // Reuses location to read the floating view's screen spot after it was moved.
        iv_animate_view.getLocationOnScreen(location);
        int[] iconLocation = new int[2];
        imageView.getLocationOnScreen(iconLocation);
        // The deltas run from the icon to the floating view, so the move starts at minus the
        // delta, on top of the icon, and ends at 0, on the button; a view at 330 and an icon at
        // 100 give deltaX 230.
        float deltaX = location[0] - iconLocation[0];
        float deltaY = location[1] - iconLocation[1];
        AnimationSet animationSet = new AnimationSet(true);
        // Fill-after keeps the last frame, at alpha 0, until the end listener hides the view.
        animationSet.setFillAfter(true);
        animationSet.setDuration(600);
        animationSet.setInterpolator(new AccelerateInterpolator());
        Animation translateAnimation = new TranslateAnimation(-deltaX, 0, -deltaY, 0);
        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        // A pivot of 1, 1 relative to the parent is the parent's bottom-right corner.
        Animation scaleAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_PARENT, 1F, Animation.RELATIVE_TO_PARENT, 1F);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_animate_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        iv_animate_view.startAnimation(animationSet);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    private void doEngineWork() {
        // Does nothing unless the ads flag is on; the banner is added only with a network
        // connection and an adsbanner container in the layout.
        if (!Constants.IS_ADS_FILE)
            return;
        aHandler = AHandler.getInstance();
        LinearLayout bannerAd = findViewById(R.id.adsbanner);
        if (FileUtils.isNetworkConnected(this) && bannerAd != null) {
            bannerAd.setVisibility(View.VISIBLE);
            bannerAd.addView(aHandler.getAdaptiveBanner(SendActivity.this));
        }
    }

    private void showFullAd() {
        if (!Constants.IS_ADS_FILE)
            return;
        // aHandler is set only in doEngineWork, so no full ad is shown until that has run with ads
        // on.
        if (FileUtils.isNetworkConnected(this) && aHandler!=null)
            aHandler.showFullAds(SendActivity.this, false);
    }
}
