/*
 * Home screen of the file sharing app. It builds the dashboard, navigation drawer and profile
 * header, then sends each tap to a send, receive, storage, cleaning or campaign screen, logging
 * most taps to Firebase Analytics. onCreate wires views and listeners, acts on a notification
 * launch extra, schedules a repeating alarm and starts an in-app update check. onPostCreate adds
 * the toolbar toggle and button listeners, prefetches app and file lists, and acts on a second
 * launch extra. onResume refreshes the pending-update text, the password switch and, once per
 * instance, the storage bars fed by two background FetchData tasks; flags such as isScroll,
 * permissionResult and clicked_item_id carry state from a click to a later lifecycle callback.
 */
package com.rennelia.sharefile.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.activity.ReceiverShareActivity;
import com.app.share.util.Prefs;
import com.app.share.views.CircleImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rennelia.sharefile.Constants;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.batchuninstaller.BatchUninstaller;
import com.rennelia.sharefile.cachecleaner.CleanerActivity;
import com.rennelia.sharefile.cleanexpert.ui.JunkCleanActivity;
import com.rennelia.sharefile.engine.TransLaunchFullAdsActivity;
import com.rennelia.sharefile.fmanager.FetchData;
import com.rennelia.sharefile.fmanager.MediaData;
import com.rennelia.sharefile.fmanager.appsbackup.AppPreference;
import com.rennelia.sharefile.fmanager.appsbackup.LoadApps;
import com.rennelia.sharefile.fmanager.appsbackup.Utility;
import com.rennelia.sharefile.fmanager.utils.FileUtils;
import com.rennelia.sharefile.fmanager.utils.ProfileDB;
import com.rennelia.sharefile.fmanager.utils.ProgressBarAnimation;
import com.rennelia.sharefile.fmanager.utils.TransitionHelper;
import com.rennelia.sharefile.imagefinder.DuplicateImageActivity;
import com.rennelia.sharefile.notification.NotificationAlarmReceiver;
import com.rennelia.sharefile.notification.NotificationPreference;
import com.rennelia.sharefile.notification.ServicesUtils;
import com.rennelia.sharefile.permissionpromp.PermissionUtils;
import com.rennelia.sharefile.provider.AdsViewWrapper;
import com.rennelia.sharefile.softwareupdate.SoftwareUpdateActivity;
import com.squareup.picasso.Picasso;

import engine.app.adshandler.AHandler;
import engine.app.adshandler.PromptHander;
import engine.app.campaign.CampaignConstant;
import engine.app.campaign.CampaignHandler;
import engine.app.campaign.response.AdsIcon;
import engine.app.inapp.InAppUpdateManager;
import engine.app.listener.InAppUpdateListener;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for drawer menu items, view clicks, app bar offset changes, the password
 * switch and in-app update results, so one instance receives all of those callbacks. The view
 * fields are filled by findViewById in initUI, addUserDetails and handleCustomNavigation, and each
 * must be looked up before any listener that reads it can run.
 */
public class MainActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        AppBarLayout.OnOffsetChangedListener,
        CompoundButton.OnCheckedChangeListener,
        InAppUpdateListener {

    /**
     * Request code for the profile screen; onActivityResult refreshes the header name and picture
     * when a result with this code comes back.
     */
    private final int PROFILE = 101;
    /**
     * Usage percentage above which a storage bar is marked full; exactly 85 still counts as normal
     * because both checks use a strict greater-than.
     */
    private static final int STORAGE_FULL = 85;
    /**
     * State codes passed to setStorage, one normal and one full code per storage; the shown code
     * only passes the two full codes, from setInternalSeek and setExternalSeek.
     */
    private static final int INTERNAL_SPACE_NORMAL = 1;
    private static final int INTERNAL_SPACE_FULL = 2;
    private static final int EXTERNAL_SPACE_NORMAL = 3;
    private static final int EXTERNAL_SPACE_FULL = 4;

    /**
     * Intent extra key read in onPostCreate; the values type4 to type7 pick sharing the app, the
     * rate dialog, the more-apps page or the remove-ads prompt.
     */
    public static final String KEY_NEW_OPEN = "key";

    /**
     * The dashboard and toolbar copies of the send and receive buttons go to the same onClick,
     * which matches either id of a pair.
     */
    private LinearLayout btnSend, btnReceive;
    private RelativeLayout btnMainStorage;
    private LinearLayout btnSDStorage;
    private Button btnSendToolBar, btnReceiveToolBar;
    private ImageView imgInternalStorage, imgExternalStorage;
    private TextView txtInternal, txtExternal;
    private ProgressBar progressInternal, progressExternal;

    private LinearLayout mLinearLayoutHeader;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private Toolbar mToolbar;
    /**
     * Pixel height of the theme's action bar, resolved in setActionsListener and subtracted in
     * onOffsetChanged; it stays 0 if the attribute does not resolve.
     */
    private int actionBarHeight;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    /**
     * Root path of the external storage, set by the second task in fetchStorage and passed as the
     * directory extra when the SD tile is tapped; it stays null until that task reports.
     */
    private String externalPath = null;
    private FirebaseAnalytics mAnalytics;
    /**
     * Guards searchStorageSpace so storage usage is fetched only on the first onResume of this
     * activity instance.
     */
    private boolean isOnResumed = false;
    TextView software_subtxt;
    /**
     * Last prefetch task started by loadWork; kept so a new one starts only when none exists or
     * the previous one has finished.
     */
    private FetchData apkfetch;
    /**
     * Set by clicks and by drawer item handling; the next onResume collapses the app bar and
     * clears it.
     */
    private boolean isScroll;
    private InAppUpdateManager inAppUpdateManager;

    private static String App_PID = "SHAREALL_V2_NOV2017";

    private static String PID_CP = "QUANTUM4U_CP";

    private AdsViewWrapper adsViewWrapper;

    /**
     * Set when the junk cleaner card sends the user to usage access settings; onResume opens the
     * junk cleaner once access is granted and clears it, so it opens only once.
     */
    private boolean permissionResult;

    /**
     * Assigned only in doEngineWork when a network is present at creation, so showFullAd must
     * check it for null.
     */
    private AHandler aHandler;
    private PromptHander promptHander;
    private Utils utils;
    private LinearLayout ads_layout;
    private CircleImageView user_image;
    private TextView user_name;
    private LinearLayout header_layout;
    private SwitchCompat mEnablePassword;
    private ProfileDB profileDB;
    boolean doubleBackToExitPressedOnce = false;

    /**
     * The order of steps matters. profileDB must exist before addUserDetails reads a custom
     * picture. doEngineWork must create utils and promptHander before onPostCreate and the click
     * handlers use them. inAppUpdateManager must be created before the first onResume calls it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAnalytics = FirebaseAnalytics.getInstance(this);

        // Runs before setContentView, so the language chosen in preferences is applied before any
        // view is inflated.
        Utility.changeLang(Utility.getLcode(AppPreference.getInstance(MainActivity.this).getAppLanguage()), MainActivity.this);

        // On first launch the profile screen opens at once; user_image is still null here, so
        // callProfileSetup takes its branch without a shared-element transition.
        if (!AppPreference.getInstance(this).isProfileSetup()) {
            callProfileSetup();
        }

        // Copies the hidden-files preference into a static flag on SendActivity, so that screen
        // sees the current setting when it is next opened.
        SendActivity.showHidden = AppPreference.getInstance(this).getFilesHiddenStatus();

        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // The floating button is null-checked because the layout may not contain it.
        FloatingActionButton fab = findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "Replace with your own action", Snackbar
                            .LENGTH_LONG).setAction("Action", null).show();
                }
            });
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // This toggle also overrides onDrawerClosed. onNavigationItemSelected only records the
        // chosen item and closes the drawer; the follow-up runs here, after the drawer has
        // finished closing.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                handleItemClick(clicked_item_id);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.getMenu();
        }

        initUI();

        // Created before addUserDetails, whose setUserImage reads a stored bitmap from it when the
        // user has a custom picture.
        profileDB = new ProfileDB(MainActivity.this);
        addUserDetails();

        // check password pref
        if (Prefs.getBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", false)) {
            // When the password lock is on, the password page is launched on top, and this screen
            // finishes its setup beneath it.
            Intent i = new Intent(this, PasswordPageActivity.class);
            startActivity(i);
        }


        adsViewWrapper = new AdsViewWrapper(this);
        // Users who have purchased skip ad loading. In both paths the adsProgress spinner is
        // hidden: after loading reports done, or at once.
        if (!engine.app.server.v2.Slave.hasPurchased(this)) {
            adsViewWrapper.loadAds(findViewById(R.id.ads_container), new AdsViewWrapper.IAdsCallback() {
                @Override
                public void onDone() {
                    View viewById = findViewById(R.id.adsProgress);
                    if (viewById != null)
                        viewById.setVisibility(View.GONE);
                }
            });
        } else {
            View viewById = findViewById(R.id.adsProgress);
            if (viewById != null)
                viewById.setVisibility(View.GONE);
        }

        doEngineWork();

        // Copies the stored backup folder into a static field on BackupActivity before any tile
        // can open that screen.
        BackupActivity.APK_PATH = AppPreference.getInstance(this).getAppStorage();

        handleCustomNavigation();
        handleDashBoardViews();

        // setAlarm schedules only when no alarm is registered yet, so running it on every create
        // does not stack alarms.
        setAlarm();

        // A notification may open this activity with a click_value extra that names a tool. Each
        // known value logs its own analytics event and opens that tool on top; an unknown or
        // missing value opens nothing.
        String notify_data = getIntent().getStringExtra("click_value");

        if (notify_data != null)
            switch (notify_data) {
                case "Update Found":
                    MainActivity.this.onClickButtonFirebaseAnalytics(
                            MainActivity.this.mAnalytics, "AN_SOFT_UPDATE_NOTIF_OPENED", 10, "AN_SOFT_UPDATE_NOTIF_OPENED");
                    startActivity(new Intent(MainActivity.this, SoftwareUpdateActivity.class).putExtra("_data", "Update Found"));
                    break;

                case "batchuninstaller":
                    MainActivity.this.onClickButtonFirebaseAnalytics(
                            MainActivity.this.mAnalytics, "AN_BATCH_UNINSTALL_NOTIF_OPENED", 11, "AN_BATCH_UNINSTALL_NOTIF_OPENED");
                    startActivity(new Intent(MainActivity.this, BatchUninstaller.class));
                    break;

                case "ccleaner":
                    MainActivity.this.onClickButtonFirebaseAnalytics(
                            MainActivity.this.mAnalytics, "AN_CACHE_CLEANER_NOTIF_OPENED", 12, "AN_CACHE_CLEANER_NOTIF_OPENED");
                    startActivity(new Intent(MainActivity.this, CleanerActivity.class));
                    break;

                case "junkfile":
                    MainActivity.this.onClickButtonFirebaseAnalytics(
                            MainActivity.this.mAnalytics, "AN_JUNK_FILE_CLEANER_NOTIF_OPENED", 13, "AN_JUNK_FILE_CLEANER_NOTIF_OPENED");
                    startActivity(new Intent(MainActivity.this, JunkCleanActivity.class));
                    break;

                case "junkphoto":
                    MainActivity.this.onClickButtonFirebaseAnalytics(
                            MainActivity.this.mAnalytics, "AN_JUNK_PHOTO_NOTIF_OPENED", 16, "AN_JUNK_PHOTO_NOTIF_OPENED");
                    startActivity(new Intent(MainActivity.this, DuplicateImageActivity.class));
                    break;
            }

        // moreFeatures runs after handleCustomNavigation, so the listeners it sets on the shared
        // batch and cache rows replace the earlier ones.
        moreFeatures();

        // The update check reports back through this class's InAppUpdateListener methods;
        // onUpdateNotAvailable hands over to the ad launch flow.
        inAppUpdateManager = new InAppUpdateManager(MainActivity.this);
        inAppUpdateManager.checkForAppUpdate(MainActivity.this);

    }

    /**
     * Fills the drawer header with the stored user name and picture. Views are looked up only
     * while a field is still null, so the header's click listener is attached once even though
     * this runs again after each profile result.
     */
    private void addUserDetails() {

        if (user_image == null)
            user_image = findViewById(R.id.user_image);

        setUserImage();

        if (header_layout == null) {
            header_layout = findViewById(R.id.header_layout);
            header_layout.setOnClickListener(this);
        }

        if (user_name == null) {
            user_name = findViewById(R.id.user_name);
        }

        // Names longer than two characters get their first letter upper-cased, so sam becomes Sam;
        // names of one or two characters are shown as stored.
        String uname = AppPreference.getInstance(MainActivity.this).getUserName();
        if (uname.length() > 2)
            uname = uname.substring(0, 1).toUpperCase() + uname.substring(1);

        user_name.setText(uname);
    }

    /**
     * The stored path is either a slot number from 1 to 8, which picks a bundled icon, or any
     * other value, which means a custom picture saved in ProfileDB.
     */
    private void setUserImage() {

        String imgpath = AppPreference.getInstance(MainActivity.this).getUserImagePath();

        // An empty or NA path falls back to icon 1 and stores 1, so later calls take the numbered
        // branch.
        if (imgpath.equals("") || imgpath.equalsIgnoreCase("NA")) {
            user_image.setImageResource(R.drawable.share_user_icon_1);
            AppPreference.getInstance(MainActivity.this).setUserImagePath("1");
        } else {
            switch (imgpath) {
                case "1":
                    user_image.setImageResource(R.drawable.share_user_icon_1);
                    break;
                case "2":
                    user_image.setImageResource(R.drawable.share_user_icon_2);
                    break;
                case "3":
                    user_image.setImageResource(R.drawable.share_user_icon_3);
                    break;
                case "4":
                    user_image.setImageResource(R.drawable.share_user_icon_4);
                    break;
                case "5":
                    user_image.setImageResource(R.drawable.share_user_icon_5);
                    break;
                case "6":
                    user_image.setImageResource(R.drawable.share_user_icon_6);
                    break;
                case "7":
                    user_image.setImageResource(R.drawable.share_user_icon_7);
                    break;
                case "8":
                    user_image.setImageResource(R.drawable.share_user_icon_8);
                    break;
                default:
                    // Custom picture. If ProfileDB returns no bitmap, the code falls back to icon
                    // 1 and rewrites the path, as in the empty case.
                    Bitmap bitmap = profileDB.getImage();
                    if (bitmap != null) {
                        user_image.setImageBitmap(bitmap);
                        makeBorder();
                    } else {
                        user_image.setImageResource(R.drawable.share_user_icon_1);
                        AppPreference.getInstance(MainActivity.this).setUserImagePath("1");
                    }
                    break;
            }
        }
    }

    /**
     * Adds a white ring of width 3. It is applied only to custom bitmaps, never to the bundled
     * icons.
     */
    private void makeBorder() {
        user_image.setBorderColor(ContextCompat.getColor(this, android.R.color.white));
        user_image.setBorderWidth(3);
    }

    /**
     * The listeners and the prefetch start here, after onCreate. The KEY_NEW_OPEN actions use
     * utils and promptHander, which doEngineWork created in onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setActionsListener();
        loadWork();

        String a_localNotify = getIntent().getStringExtra(KEY_NEW_OPEN);
        if (a_localNotify != null) {
            if (a_localNotify.equals("type4")) {
                utils.shareUrl(this);
            } else if (a_localNotify.equals("type5")) {
                promptHander.rateUsDialog(true,MainActivity.this);
            } else if (a_localNotify.equals("type6")) {
                utils.moreApps(this);
            } else if(a_localNotify.equals("type7")){
                AHandler.getInstance().showRemoveAdsPrompt(this); // remove ads prompt
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Caches the views used by the click listeners, the offset handler and the storage callbacks.
     * It must run before setActionsListener and fetchStorage, which dereference these fields.
     */
    private void initUI() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nav_view);
        mAppBarLayout = findViewById(R.id.main_appbarlayout);
        btnSend = findViewById(R.id.btn_send);
        btnReceive = findViewById(R.id.btn_receive);
        btnSendToolBar = findViewById(R.id.btn_send_toolbar);
        btnReceiveToolBar = findViewById(R.id.btn_receive_toolbar);
        mLinearLayoutHeader = findViewById(R.id.ll_header);
        mCollapsingToolbarLayout = findViewById(R.id.main_collapsing);

        btnMainStorage = findViewById(R.id.rl_internal);
        btnSDStorage = findViewById(R.id.rl_external);

        txtInternal = findViewById(R.id.txt_internal);
        txtExternal = findViewById(R.id.txt_external);

        imgInternalStorage = findViewById(R.id.img_l_storage);
        imgExternalStorage = findViewById(R.id.img_l_sd);

        progressInternal = findViewById(R.id.progress_internal);
        progressExternal = findViewById(R.id.progress_external);
        // The info icon is not kept in a field, so its listener is attached here during the
        // lookup.
        findViewById(R.id.img_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InformationDialog(MainActivity.this).show();
            }
        });
    }

    /**
     * Called from onPostCreate. Besides the button listeners, it resolves the theme's action bar
     * height in pixels before registering the offset listener that uses it. If the attribute does
     * not resolve, actionBarHeight stays 0 and the whole collapsing height becomes the scroll
     * range.
     */
    private void setActionsListener() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(this);

        btnSend.setOnClickListener(this);
        btnReceive.setOnClickListener(this);
        btnSendToolBar.setOnClickListener(this);
        btnReceiveToolBar.setOnClickListener(this);
        btnMainStorage.setOnClickListener(this);
        btnSDStorage.setOnClickListener(this);

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    /**
     * super.onBackPressed is not called, so back never finishes the activity directly. AHandler's
     * exit handling and exit prompt decide the outcome; they receive TransLaunchFullAdsActivity
     * together with the full_ads_type key and the Exit value.
     */
    @Override
    public void onBackPressed() {

        AHandler.getInstance().v2ManageAppExit(MainActivity.this);

        AHandler.getInstance().v2CallOnExitPrompt(MainActivity.this,
                TransLaunchFullAdsActivity.class,
                "full_ads_type",
                "Exit");
    }

    /**
     * Builds an exit dialog. The positive button finishes this activity; the negative one opens
     * the more-apps page and dismisses the dialog. The later setCancelable(true) replaces the
     * builder's false, so back or an outside tap also dismisses it.
     */
    private void newprompt() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(getApplicationContext().getResources().getString(R.string.app_name))
                .setMessage(getApplicationContext().getResources().getString(R.string.forAlert))
                .setPositiveButton(getApplicationContext().getResources().getString(R.string.forOption), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton(getApplicationContext().getResources().getString(R.string.forMoreOption), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils utils= new Utils();
                        utils.moreApps(MainActivity.this);
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.app_icon)
                .setCancelable(false);

        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Runs on every return to this screen, so each step refreshes state that another screen may
     * have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Re-checks the state of the in-app update each time the screen comes back.
        inAppUpdateManager.checkNewAppVersionState();

        // Acts only on Android O and above, and only after the junk card has sent the user to
        // usage access settings. The flag is cleared before the launch, so a later resume does not
        // reopen the cleaner.
        if (permissionResult) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (PermissionUtils.hasUsageStatsPermission(MainActivity.this)) {
                    permissionResult = false;
                    startActivity(new Intent(this, JunkCleanActivity.class));
                }
            }
        }
        software_subtxt = findViewById(R.id.software_subtxt);

        // The pending-update line is shown only when the stored list is non-empty. Its text uses
        // the list size, so three stored apps give You have 3 pending updates.
        NotificationPreference notificationPreference = new NotificationPreference(this);

        ArrayList<String> pendingdata = notificationPreference.getUpdateApps();

        if (pendingdata != null && pendingdata.size() > 0) {
            software_subtxt.setVisibility(View.VISIBLE);
        } else {
            software_subtxt.setVisibility(View.GONE);
        }

        String ss = String.valueOf(pendingdata.size());
        String pendingText = "You have " + ss + " pending updates";
        software_subtxt.setText(pendingText);

        searchStorageSpace();

        // The switch mirrors whether a password is saved. setChecked calls onCheckedChanged only
        // when the state actually changes, and then PREF_SHOW_PASSWORD is rewritten as well: a
        // saved password sets it true, no password sets it false.
        if (mEnablePassword != null) {
            String password = Prefs.getStringPref(this, "PREF_SAVE_PASSWORD", "");
            mEnablePassword.setChecked(!TextUtils.isEmpty(password));
            mEnablePassword.requestLayout();

        }
        // Collapses the app bar after returning from a screen opened by a click, then clears the
        // flag so later resumes leave the bar alone.
        if (isScroll) {
            AppBarLayout appBarLayout = findViewById(R.id.main_appbarlayout);
            appBarLayout.setExpanded(false);
            isScroll = false;
        }
    }

    /**
     * Opens the profile screen for a result with request code PROFILE. On Lollipop and above, once
     * the header picture has been looked up, that picture becomes a shared element of the
     * transition. Otherwise the plain call is used, as on first launch from onCreate.
     */
    private void callProfileSetup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && user_image != null) {
            Pair[] pairs = TransitionHelper.createSafeTransitionParticipants(MainActivity.this, false,
                    new Pair<>(user_image, user_image.getTransitionName()));
            Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
            startActivityForResult(
                    intent,
                    PROFILE,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this, pairs).toBundle());
        } else {
            Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
            startActivityForResult(intent, PROFILE);
        }
    }

    /**
     * Handles two request codes. PROFILE refreshes the header. 530, the in-app update request,
     * treats any result other than RESULT_OK as no update: the install listener is removed and
     * onUpdateNotAvailable starts the ad launch flow. Other codes, such as 73 from the software
     * update card, only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PROFILE) {
            addUserDetails();
        } else if (requestCode == 530) { // in-app update request
            if (resultCode != RESULT_OK) {
                inAppUpdateManager.unregisterInstallStateUpdListener();
                onUpdateNotAvailable();
                System.out.println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_CANCELED " + resultCode);
            } else {
                System.out.println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_OK " + resultCode);
            }
        }
    }

    /**
     * Every click sets isScroll, so the app bar is collapsed on the next resume. Branches that
     * return skip the full-screen ad at the end; only the receive buttons and unmatched views
     * reach showFullAd.
     */
    @Override
    public void onClick(View v) {

        int vid = v.getId();
        isScroll = true;
        if (vid == header_layout.getId()) {
            callProfileSetup();
            return;
        } else if (vid == btnSend.getId() || vid == btnSendToolBar.getId()) {
            MainActivity.this.onClickButtonFirebaseAnalytics(
                    MainActivity.this.mAnalytics, "AN_SEND_BUTTON", v.getId(), "AN_SEND_BUTTON");
            callSharingActivity(SendActivity.class);
            return;
        } else if (vid == btnMainStorage.getId()) {
            // The internal storage tile starts two activities in a row, so CleanerActivity,
            // started last, opens on top of BatchUninstaller.
            startActivity(new Intent(this, BatchUninstaller.class));
            startActivity(new Intent(this, CleanerActivity.class));
            return;
        } else if (vid == btnSDStorage.getId()) {
            // Opens SendActivity at the external storage root; externalPath is null if the storage
            // task has not reported yet.
            Intent intent = new Intent(this, SendActivity.class);
            intent.putExtra("directory", externalPath);
            startActivity(intent);
            return;
        } else if (v.getId() == btnReceive.getId() || v.getId() == btnReceiveToolBar.getId()) {
            MainActivity.this.onClickButtonFirebaseAnalytics(MainActivity.this.mAnalytics, "AN_RECEIVE_BUTTON", v.getId(), "AN_RECEIVE_BUTTON");
            callSharingActivity(ReceiverShareActivity.class);
        }
        showFullAd();
    }

    /**
     * Fades the expanded header in as the app bar collapses. verticalOffset runs from 0 down to
     * minus the scroll range, so alpha works out to -verticalOffset / scrollRange. For example, a
     * collapsing height of 600 px and an action bar of 168 px give a range of 432. An offset of
     * -216 then gives alpha 1 - 216/432 = 0.5, and an offset of 0 gives 0.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int scrollRange = mCollapsingToolbarLayout.getHeight() - actionBarHeight;
        float alpha = 1 - (float) (scrollRange + verticalOffset) / scrollRange;

        // Clamps alpha to the range 0 to 1; an offset larger than scrollRange would otherwise push
        // it above 1.
        if (alpha < 0) {
            alpha = 0;
        }

        if (alpha > 1) {
            alpha = 1;
        }


        mLinearLayoutHeader.setAlpha(alpha);
        // At alpha 0, the fully expanded state, the header is removed from layout and the toolbar
        // turns transparent. Any other alpha gives a visible header and a primary-colour toolbar.
        int visibility = alpha == 0 ? View.GONE : View.VISIBLE;
        mLinearLayoutHeader.setVisibility(visibility);

        if (alpha != 0) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.trans));
        }
    }

    /**
     * Drawer menu item chosen last, with 0 for none. It is set when an item is picked and reset by
     * handleItemClick after the drawer closes.
     */
    int clicked_item_id = 0;

    /**
     * Only records the item and closes the drawer; the follow-up runs in the onDrawerClosed
     * override from onCreate once the drawer is shut. Returning true shows the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        clicked_item_id = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null)
            drawer.closeDrawer(GravityCompat.START);
        return true;

    }

    /**
     * Runs on each drawer close through the toggle from onCreate. It shows a full-screen ad when
     * possible, clears the stored item and asks the next resume to collapse the app bar.
     */
    private void handleItemClick(int id) {
        showFullAd();   // show full ads here

        clicked_item_id = 0;
        isScroll = true;
    }


    /**
     * utils and promptHander are always created. The ad handler and the banner are set up only
     * when a network is present at this moment, so a screen created offline shows no full ads even
     * if a network appears later.
     */
    private void doEngineWork() {
        promptHander = new PromptHander();
        utils = new Utils();
        boolean isInternetConnected = FileUtils.isNetworkConnected(MainActivity.this);
        if (isInternetConnected) {
            aHandler = AHandler.getInstance();
            ads_layout = findViewById(R.id.adsbanner);
            if (ads_layout != null)
                ads_layout.setVisibility(View.VISIBLE);
        }
    }

    // to show full ads
    public void showFullAd() {
        // Both checks are needed: aHandler is null when onCreate ran offline, and the network may
        // have dropped since then.
        if (FileUtils.isNetworkConnected(MainActivity.this) && aHandler != null) {
            aHandler.showFullAds(MainActivity.this,false);
        }
    }

    /**
     * Wires the drawer's custom rows. Views are used without null checks, so every id looked up
     * here must exist in the drawer layout.
     */
    private void handleCustomNavigation() {

        LinearLayout removeAds = findViewById(R.id.layoutRemoveAds);
        LinearLayout setting = findViewById(R.id.layoutSettings);


        LinearLayout junkPhoto = findViewById(R.id.layoutJunkPhoto);
        LinearLayout batchUnInstaller = findViewById(R.id.layoutBatch);
        LinearLayout cacheCleaner = findViewById(R.id.layoutCache);
        LinearLayout backup = findViewById(R.id.layoutAppBackup);
        LinearLayout nav_Setting = findViewById(R.id.layoutSetting);

        nav_Setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.onClickButtonFirebaseAnalytics(
                        MainActivity.this.mAnalytics, "AN_SMART_TOOLS_SOFTWARE_SETTINGS", v.getId(), "AN_SMART_TOOLS_SOFTWARE_SETTINGS");
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        // On Android O and above the cache cleaner row is hidden and the settings row is shown;
        // below O it is the other way round.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cacheCleaner.setVisibility(View.GONE);
            nav_Setting.setVisibility(View.VISIBLE);
        } else {
            cacheCleaner.setVisibility(View.VISIBLE);
            nav_Setting.setVisibility(View.GONE);
        }

        // Kept in a field so onResume can keep the switch in step with the saved password.
        mEnablePassword = findViewById(R.id.switchPassword);
        mEnablePassword.setOnCheckedChangeListener(this);

        LinearLayout resetPassword = findViewById(R.id.layoutPasswordRecovery);
        LinearLayout shareApp = findViewById(R.id.layoutShare);
        LinearLayout feedBack = findViewById(R.id.layoutFeedback);
        LinearLayout rateApp = findViewById(R.id.layoutRate);
        LinearLayout aboutUs = findViewById(R.id.layoutAbout);

        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AHandler.getInstance().showAboutUs(MainActivity.this);
            }
        });

        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AHandler.getInstance().showRemoveAdsPrompt(MainActivity.this);
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        junkPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DuplicateImageActivity.class));
            }
        });

        batchUnInstaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BatchUninstaller.class));
            }
        });

        cacheCleaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CleanerActivity.class));
            }
        });

        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backup and password recovery rows show a full ad straight through AHandler,
                // without the network and null checks that showFullAd makes.
                startActivity(new Intent(MainActivity.this, BackupActivity.class));
                // to show full ads
                AHandler.getInstance().showFullAds(MainActivity.this,false);
            }
        });

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SetPassRecoveryActivity.class));
                // to show full ads
                AHandler.getInstance().showFullAds(MainActivity.this,false);
            }
        });

        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // utils is set in doEngineWork, which runs before any of these rows can be tapped.
                utils.shareUrl(MainActivity.this);
            }
        });

        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.sendFeedback(MainActivity.this);
            }
        });

        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptHander.rateUsDialog(true,MainActivity.this);
            }
        });
    }


    /**
     * Wires the dashboard cards; each card logs its own analytics event before opening its screen.
     */
    private void handleDashBoardViews() {
        findViewById(R.id.layoutHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.onClickButtonFirebaseAnalytics(
                        MainActivity.this.mAnalytics, "AN_DEVICE_SHARING_HISTORY", v.getId(), "AN_DEVICE_SHARING_HISTORY");
                startActivity(new Intent(MainActivity.this, DeviceAndHistoryActivity.class));
            }
        });

        findViewById(R.id.layoutRecieved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.onClickButtonFirebaseAnalytics(
                        MainActivity.this.mAnalytics, "AN_RECEIVED_FILE_HISTORY", v.getId(), "AN_RECEIVED_FILE_HISTORY");
                startActivity(new Intent(MainActivity.this, ReceivedDataActivity.class));
            }
        });

        findViewById(R.id.layoutJunk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.onClickButtonFirebaseAnalytics(
                        MainActivity.this.mAnalytics, "AN_SMART_TOOLS_JUNK_FILE_CLEANER", v.getId(), "AN_SMART_TOOLS_JUNK_FILE_CLEANER");
                // From Android O the junk cleaner needs usage access. Without it, permissionResult
                // is set, the usage access settings screen opens without staying in the back
                // history, and a prompt explains the request; onResume opens the cleaner once
                // access is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!PermissionUtils.hasUsageStatsPermission(MainActivity.this)) {
                        permissionResult = true;
                        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                        PermissionUtils.showPermission(MainActivity.this, getString(R.string.main_usage_access));
                    } else {
                        startActivity(new Intent(MainActivity.this, JunkCleanActivity.class));
                    }
                } else {
                    startActivity(new Intent(MainActivity.this, JunkCleanActivity.class));
                }
            }
        });

        findViewById(R.id.layoutPending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The software update card needs a connection and only shows a toast when offline.
                // Its request code 73 matches neither branch in onActivityResult.
                boolean isInternetConnected = new ServicesUtils(MainActivity.this).checkConnection();

                if (isInternetConnected) {
                    MainActivity.this.onClickButtonFirebaseAnalytics(
                            MainActivity.this.mAnalytics, "AN_SMART_TOOLS_SOFTWARE_UPDATE", v.getId(), "AN_SMART_TOOLS_SOFTWARE_UPDATE");
                    startActivityForResult(new Intent(MainActivity.this, SoftwareUpdateActivity.class).putExtra("_data", "Update Found"), 73);
                } else {
                    //Display internet alert
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.internetConnetion), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout more = findViewById(R.id.layoutMore);
        // Relies on the card's layout holding the icon as child 0 and the label as child 1; the
        // casts throw if that order changes. With IS_ADS_FILE the card offers the remove-ads
        // prompt; without it, the card opens settings.
        ImageView iv = (ImageView) more.getChildAt(0);
        TextView tv = (TextView) more.getChildAt(1);
        if (Constants.IS_ADS_FILE) {
            iv.setImageResource(R.drawable.ic_db_get_pro);
            tv.setText("Get Pro");
        } else {
            iv.setImageResource(R.drawable.ic_db_setting);
            tv.setText(getString(R.string.action_settings));
        }

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.IS_ADS_FILE) {
                    AHandler.getInstance().showRemoveAdsPrompt(MainActivity.this);
                } else {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                }
            }
        });

    }

    /**
     * Fills the menu campaign item from the third entry, index 2, of the campaign icon list, and
     * hides the item when the list has two or fewer entries. Picasso loads the icon only for
     * sources starting with http:, and an empty title falls back to Free Apps.
     */
    private void handleCampaign() {

        final List<AdsIcon> list = CampaignHandler.getInstance().loadIconAdsList();

        System.out.println("0110 list size is " + list.size());

        LinearLayout ll_menu_cp1 = findViewById(R.id.layoutMenuCP1);

        if (list == null || list.size() <= 2) {
            ll_menu_cp1.setVisibility(View.GONE);
        } else {

            ImageView img = findViewById(R.id.ivMenuCP1);
            TextView tv_title = findViewById(R.id.tvMenuCP1);

            if (list.get(2).src != null &&
                    !list.get(2).src.equalsIgnoreCase("") && list.get(2).src.startsWith("http:")) {
                Picasso.get().load(list.get(2).src).placeholder(R.drawable.icon_cp).into(img);
            }

            if (!list.get(2).srctext.equalsIgnoreCase("")) {
                tv_title.setText(list.get(2).srctext);
            } else {
                tv_title.setText("Free Apps");
            }
        }

        // Each click re-checks the network. With at least three entries, the third one opens its
        // deep link by page_id or its http: click URL, and any other subtype does nothing; with
        // fewer entries the more-apps page opens.
        ll_menu_cp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileUtils.isNetworkConnected(MainActivity.this)) {

                    if (list != null && list.size() > 2) {

                        CampaignConstant campaignConstant = new CampaignConstant(MainActivity.this);
                        if (list.get(2).subtype.equalsIgnoreCase("DEEPLINK")) {
                            campaignConstant.openDeepLink(MainActivity.this, list.get(2).page_id);
                        } else if (list.get(2).subtype.equalsIgnoreCase("URL") && list.get(2).clickurl != null &&
                                !list.get(2).clickurl.equalsIgnoreCase("") && list.get(2).clickurl.startsWith("http:")) {
                            campaignConstant.openURL(MainActivity.this, list.get(2).clickurl);
                        }
                    } else {
                        Utils utils = new Utils();
                        utils.moreApps(MainActivity.this);
                    }
                } else {
                    System.out.println("HomeFragment.onClick 3");
                    Toast.makeText(MainActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Hides the ads spinner once the campaign item has been set up.
        View viewById = findViewById(R.id.adsProgress);
        if (viewById != null)
            viewById.setVisibility(View.GONE);

    }

    private void moreFeatures() {

        LinearLayout cp1 = findViewById(R.id.cp1);
        LinearLayout cp2 = findViewById(R.id.cp2);

        cp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils utils = new Utils();
                utils.moreApps(MainActivity.this);
            }
        });

        cp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils utils = new Utils();
                utils.moreApps(MainActivity.this);
            }
        });


        findViewById(R.id.layoutPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.onClickButtonFirebaseAnalytics(
                        MainActivity.this.mAnalytics, "AN_SMART_TOOLS_JUNK_PHOTO", v.getId(), "AN_SMART_TOOLS_JUNK_PHOTO");
                startActivity(new Intent(MainActivity.this, DuplicateImageActivity.class));
            }
        });

        // As this runs after handleCustomNavigation, these analytics-logging listeners are the
        // ones that stay on the batch and cache rows.
        findViewById(R.id.layoutBatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.onClickButtonFirebaseAnalytics(
                        MainActivity.this.mAnalytics, "AN_SMART_TOOLS_BATCH_UNINSTALL", v.getId(), "AN_SMART_TOOLS_BATCH_UNINSTALL");
                startActivity(new Intent(MainActivity.this, BatchUninstaller.class));
            }
        });

        findViewById(R.id.layoutCache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.onClickButtonFirebaseAnalytics(
                        MainActivity.this.mAnalytics, "AN_SMART_TOOLS_CACHE_CLEANER", v.getId(), "AN_SMART_TOOLS_CACHE_CLEANER");
                startActivity(new Intent(MainActivity.this, CleanerActivity.class));
            }
        });

        findViewById(R.id.layoutAppBackUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BackupActivity.class));
            }
        });


        // With ads enabled, both cards become campaign slots and their click listeners are
        // replaced. Otherwise they take the share and rate labels and clicks set here.
        if (Constants.IS_ADS_FILE) {
            handleSmartToolCampaigns();
        } else {
            // Plain mode sets fixed icons and labels with share and rate actions; utils and
            // promptHander already exist from doEngineWork.
            ImageView first_iv = findViewById(R.id.ivCp1);
            TextView tv = findViewById(R.id.tvCP1);

            first_iv.setImageResource(R.drawable.ic_db_smart_share_app);
            tv.setText(getString(R.string.share_app));

            ImageView second_iv = findViewById(R.id.ivCP2);
            TextView tv2 = findViewById(R.id.tvCP2);

            second_iv.setImageResource(R.drawable.ic_db_smart_rate);
            tv2.setText(getString(R.string.nav_option_rate));

            cp1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    utils.shareUrl(MainActivity.this);
                }
            });

            cp2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptHander.rateUsDialog(true, MainActivity.this);
                }
            });
        }
    }

    /**
     * Fills cp1 from the first campaign entry and cp2 from the second, with different bounds: cp1
     * needs more than one entry, cp2 more than two. For example, with exactly two entries cp1
     * shows entry 0 and opens its campaign, while cp2 keeps its layout defaults and opens the
     * more-apps page.
     */
    private void handleSmartToolCampaigns() {

        final List<AdsIcon> list = CampaignHandler.getInstance().loadIconAdsList();

        if (list != null && list.size() > 1) {

            ImageView first_iv = findViewById(R.id.ivCp1);
            TextView tv = findViewById(R.id.tvCP1);

            if (list.get(0).src != null &&
                    !list.get(0).src.equalsIgnoreCase("") && list.get(0).src.startsWith("http:")) {
                Picasso.get().load(list.get(0).src).placeholder(R.drawable.icon_cp).into(first_iv);
            }
            if (!list.get(0).srctext.equalsIgnoreCase("")) {
                tv.setText(list.get(0).srctext);
            } else {
                tv.setText("Free Apps");
            }
        }

        findViewById(R.id.cp1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click needs a network. With enough entries, a DEEPLINK subtype opens its
                // page_id and a URL subtype opens its clickurl only when it starts with http:; any
                // other subtype does nothing.
                if (FileUtils.isNetworkConnected(MainActivity.this)) {

                    System.out.println("0516 checking step 1");

                    if (list != null && list.size() > 1) {

                        System.out.println("0516 checking step 2");
                        CampaignConstant campaignConstant = new CampaignConstant(MainActivity.this);

                        if (list.get(0).subtype.equalsIgnoreCase("DEEPLINK")) {

                            System.out.println("0516 checking step 3");
                            campaignConstant.openDeepLink(MainActivity.this, list.get(0).page_id);
                        } else if (list.get(0).subtype.equalsIgnoreCase("URL")) {

                            System.out.println("0516 checking step 4");
                            if (list.get(0).clickurl != null && !list.get(0).clickurl.equalsIgnoreCase("") && list.get(0).clickurl.startsWith("http:")) {
                                System.out.println("0516 checking step 5");
                                campaignConstant.openURL(MainActivity.this, list.get(0).clickurl);
                            }
                        }
                    } else {
                        System.out.println("0516 checking step 6");
                        Utils utils = new Utils();
                        utils.moreApps(MainActivity.this);
                    }
                } else {
                    System.out.println("HomeFragment.onClick 3");
                    Toast.makeText(MainActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (list != null && list.size() > 2) {

            ImageView second_iv = findViewById(R.id.ivCP2);

            TextView tv2 = findViewById(R.id.tvCP2);

            if (list.get(1).src != null &&
                    !list.get(1).src.equalsIgnoreCase("") && list.get(1).src.startsWith("http:")) {
                Picasso.get().load(list.get(1).src).placeholder(R.drawable.icon_cp).into(second_iv);
            }

            if (!list.get(1).srctext.equalsIgnoreCase("")) {
                tv2.setText(list.get(1).srctext);
            } else {
                tv2.setText("Free Apps");
            }
        }

        findViewById(R.id.cp2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileUtils.isNetworkConnected(MainActivity.this)) {

                    if (list != null && list.size() > 2) {

                        CampaignConstant campaignConstant = new CampaignConstant(MainActivity.this);

                        if (list.get(1).subtype.equalsIgnoreCase("DEEPLINK")) {
                            campaignConstant.openDeepLink(MainActivity.this, list.get(1).page_id);
                        } else if (list.get(1).subtype.equalsIgnoreCase("URL") && list.get(1).clickurl != null &&
                                !list.get(1).clickurl.equalsIgnoreCase("") && list.get(1).clickurl.startsWith("http:")) {
                            campaignConstant.openURL(MainActivity.this, list.get(1).clickurl);
                        }
                    } else {
                        Utils utils = new Utils();
                        utils.moreApps(MainActivity.this);
                    }
                } else {
                    System.out.println("HomeFragment.onClick 3");
                    Toast.makeText(MainActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs fetchStorage only on the first resume of this instance; later resumes keep the bars as
     * first drawn.
     */
    private void searchStorageSpace() {
        if (!isOnResumed) {
            isOnResumed = true;
            fetchStorage();
        }
    }

    /**
     * fetches internal and external storage usage and updates the storage views
     */

    private void fetchStorage() {

        // The first task's result is read as space left and percent used, joined by #. For
        // example, 20 GB#72 shows 20 GB and animates the bar to 72, below the full mark of 85. A
        // result without # shows its text with 0 percent, and Integer.valueOf throws if the part
        // after # is not a number.
        new FetchData(this, new FetchData.IProgressUpdate() {
            @Override
            public void onUpdate(int progress, List<MediaData> fileList, String data, List<MediaData> appsList) {
                if (data != null) {
                    String spaceLeft = data.split("#")[0];
                    int percentOccupied = data.split("#").length == 2 ? Integer.valueOf(data.split("#")[1]) : 0;
                    setInternalSeek(percentOccupied);
                    txtInternal.setText(spaceLeft);
                }
            }
        }).execute(12);


        // The second task reports a path, optionally followed by @ and the same space#percent
        // pair; null hides the SD tile. For example, /storage/X@5 GB#90 sets externalPath to
        // /storage/X, shows 5 GB and marks the bar full because 90 > 85. A path alone shows the
        // tile with empty text and 0 percent. The percent comes from splitting the whole string on
        // #.
        new FetchData(this, new FetchData.IProgressUpdate() {
            @Override
            public void onUpdate(int progress, List<MediaData> fileList, String data, List<MediaData> appsList) {

                if (data != null) {
                    String[] list = data.split("@");
                    externalPath = list[0];
                    String spaceLeftOnExternalSD = "";
                    int percentOccupiedOfExternalSD = 0;
                    if (list.length == 2) {
                        spaceLeftOnExternalSD = data.split("@")[1].split("#")[0];
                        percentOccupiedOfExternalSD = Integer.valueOf(data.split("#")[1]);
                    }
                    btnSDStorage.setVisibility(View.VISIBLE);

                    txtExternal.setText(spaceLeftOnExternalSD);
                    setExternalSeek(percentOccupiedOfExternalSD);

                } else {
                    // no sd card
                    btnSDStorage.setVisibility(View.GONE);
                }
            }
        }).execute(13);
    }

    /**
     * @param percent set progress and state based on percentage
     */

    private void setInternalSeek(int percent) {
        // Each call restarts the animation from 0. Only the full state is set here, so below the
        // mark the bar keeps whatever selected state it already had.
        ProgressBarAnimation animation = new ProgressBarAnimation(
                progressInternal, 0f, percent);
        animation.setDuration(1000);
        progressInternal.startAnimation(animation);
        // mark internal storage as full when usage exceeds STORAGE_FULL
        if (percent > STORAGE_FULL) {
            setStorage(INTERNAL_SPACE_FULL);
        }
    }

    /**
     * Same steps as setInternalSeek, applied to the external bar and icon.
     */
    private void setExternalSeek(int percent) {
        ProgressBarAnimation animation = new ProgressBarAnimation(
                progressExternal, 0f, percent);
        animation.setDuration(1000);
        progressExternal.startAnimation(animation);
        // mark external storage as full when usage exceeds STORAGE_FULL
        if (percent > STORAGE_FULL) {
            setStorage(EXTERNAL_SPACE_FULL);
        }
    }

    /**
     * Turning the switch on with no saved password reverts it and opens ChangePasswordActivity.
     * The setChecked(false) call re-enters this method through the else branch, which clears the
     * show flag and the saved password. With a saved password, turning it on only enables the lock
     * screen. Turning it off clears both prefs, so a new password must be set next time.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (TextUtils.isEmpty(Prefs.getStringPref(getApplicationContext(), "PREF_SAVE_PASSWORD", ""))) {
                mEnablePassword.setChecked(false);
                Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                startActivity(intent);
                Prefs.setBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", false);
            } else {
                Prefs.setBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", true);
            }
        } else {
            Prefs.setBooleanPref(getApplicationContext(), "PREF_SHOW_PASSWORD", false);
            Prefs.setStringPref(getApplicationContext(), "PREF_SAVE_PASSWORD", "");
        }
    }

    /**
     * @param state set color for progressbar and storage image based on level
     */

    private void setStorage(int state) {
        // Shows full or normal storage through the selected state of a bar and its icon. Each code
        // touches only its own pair of views, and an unknown code does nothing.
        switch (state) {
            case INTERNAL_SPACE_NORMAL:
                progressInternal.setSelected(false);
                imgInternalStorage.setSelected(false);
                break;
            case INTERNAL_SPACE_FULL:
                progressInternal.setSelected(true);
                imgInternalStorage.setSelected(true);
                break;
            case EXTERNAL_SPACE_NORMAL:
                progressExternal.setSelected(false);
                imgExternalStorage.setSelected(false);
                break;
            case EXTERNAL_SPACE_FULL:
                progressExternal.setSelected(true);
                imgExternalStorage.setSelected(true);
                break;
        }
    }


    /**
     * do apk list and other files list fetch for next data availability
     */

    private void loadWork() {
        // LoadApps starts on every call. The FetchData prefetch starts only when none exists or
        // the last one has finished, so repeated calls never run two at once. Its callback ignores
        // the results.
        new LoadApps(this).execute();
        if (apkfetch == null || apkfetch.getStatus() == AsyncTask.Status.FINISHED) {
            apkfetch = new FetchData(this, new FetchData.IProgressUpdate() {

                @Override
                public void onUpdate(int progress, List<MediaData> fileList, String pathName, List<MediaData> appList) {

                }
            });
            apkfetch.execute(4);
        }
    }

    /**
     * On Android M and above the sharing screens open only when this app may write system
     * settings. Otherwise the user is sent to grant that permission and must tap the button again
     * afterwards, since nothing reopens the target. Older versions open the target directly.
     */
    private void callSharingActivity(Class<? extends BaseActivity> target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                startActivity(new Intent(this, target));
            } else {
                // ask for the write settings permission first
                allowWriteSettings();
            }
        } else {
            startActivity(new Intent(this, target));
        }
    }

    private void allowWriteSettings() {
        // Opens the write-settings screen for this app; the package is named by a package: URI.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onUpdateAvailable() {
    }

    /**
     * Also called from onActivityResult when the update request returns anything other than
     * RESULT_OK, so the launch ad flow runs in both cases.
     */
    @Override
    public void onUpdateNotAvailable() {
        AHandler.getInstance().v2CallonAppLaunch(MainActivity.this);
    }

    /**
     * The broadcast intent and request code 0 identify the alarm. FLAG_NO_CREATE returns null when
     * no matching PendingIntent exists, which is taken to mean no alarm is set yet.
     */
    private void setAlarm() {
        Intent myIntent = new Intent(this, NotificationAlarmReceiver.class);

        boolean alarmUp = (PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_NO_CREATE) != null);
        if (!alarmUp) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);

            // 1000 * 60 * 60 * 6 is 21,600,000 ms, well within int range. An RTC alarm does not
            // wake a sleeping device, so an alarm that falls due is delivered when the device next
            // wakes.
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            // first run after 6 hours, then repeats every 6 hours

            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + (1000 * 60 * 60 * 6), (1000 * 60 * 60 * 6), pendingIntent);
        }
    }
}
