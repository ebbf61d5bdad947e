/*
 * Base screen for the app that guards return to the app with a password page, wraps progress
 * dialogs, alerts, toasts and snackbars, and runs the flow that turns location on. The password
 * guard rests on static flags shared by every subclass: onStop raises isMainMenuPassword, finish
 * and back clear it, and onRestart opens PasswordPageActivity if it is still raised and the
 * preference is on. enableLocation stores a listener. Then verifyLocationPermission,
 * onRequestPermissionsResult, showLocationRequest and onActivityResult hand control between the
 * permission prompt and the system location-settings check, ending in onLocationGranted or
 * onLocationDenied. A refusal leads to the app settings page or to finishActivity.
 */
package com.app.share.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.share.interfaces.DialogActionListner;
import com.app.share.interfaces.OnLocationListener;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.PasswordPageActivity;

import engine.app.adshandler.AHandler;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Shared by requestFineLocationPermission and verifyLocationPermission, so a grant from either
     * path enters the location flow; onRequestPermissionsResult acts on this code only.
     */
    private static final int FINE_LOCATION_REQUEST_CODE = 201;
    /**
     * Static, so every screen and getHandler share one instance, fetched once when the class
     * loads.
     */
    private static AHandler aHandler = AHandler.getInstance();

    /**
     * Type codes read by showPermissionDenialDialog to pick which permission the "Grant Now"
     * button requests again.
     */
    public static final int TYPE_PERMISSION_STORAGE = 1;
    public static final int TYPE_PERMISSION_ACCOUNT = 2;
    public static final int TYPE_FINE_LOCATION = 3;
    public static final int TYPE_CAMERA = 4;
    /**
     * Passed to startResolutionForResult and matched in onActivityResult to learn whether the user
     * turned location on.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1001;

    /**
     * Only the most recent progress dialog is tracked; showProgressDialog replaces it and
     * hideProgressDialog dismisses it.
     */
    private Dialog mProgressDialog;
    /**
     * Set by enableLocation; while null, granted or denied location outcomes are dropped without
     * effect.
     */
    private OnLocationListener mOnLocationListener;
    /**
     * 2 * 60 * 1000 = 120000 ms, that is two minutes.
     */
    public static final long SCAN_WAIT_TIME = 2 * 60 * 1000;
    /**
     * All five must be granted before the settings check runs, and they are requested together.
     * INTERNET and the Wi-Fi and network state permissions are normal permissions granted at
     * install, so on API 23+ the fine location grant is what decides.
     */
    private final String[] SHARING_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
    };
    /**
     * Raised when the user is sent to the app settings page, so onRestart checks the permissions
     * again once they come back.
     */
    private boolean isAskingForLocationPermission = false;

    /**
     * Static and public, so it is shared across screens: raised by onStop, read by onRestart,
     * cleared by finish, back and onCreate.
     */
    public static boolean isMainMenuPassword = false;
    /**
     * Static, so the splash password check runs at most once per process, whichever screen calls
     * it first.
     */
    private static boolean isSplashLauncher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each newly created screen starts with the flag cleared.
        isMainMenuPassword = false;
    }

    protected void showSplashPassword() {
        if (!isSplashLauncher) {
            boolean showPassword = Prefs.getBooleanPref(this, "PREF_SHOW_PASSWORD", false);
            System.out.println("here is the password boolean " + showPassword);

            if (showPassword) {
                Intent intent = new Intent();
                intent.setClassName(this, PasswordPageActivity.class.getName());
                startActivity(intent);
            }
            // Set even when the password preference is off, so later calls never read the
            // preference again.
            isSplashLauncher = true;
        }
    }

    /**
     * Trace: screen A starts B, so A.onStop raises the flag. If B closes through finish or back,
     * the flag is cleared, so A.onRestart skips the password. If the app is left from B and
     * reopened, B.onStop raised it, so B.onRestart opens the password page.
     */
    protected void onRestart() {
        super.onRestart();
        if (isMainMenuPassword) {
            boolean showPassword = Prefs.getBooleanPref(this, "PREF_SHOW_PASSWORD", false);
            System.out.println("here is the password boolean " + showPassword);
            if (showPassword) {
                Intent intent = new Intent();
                intent.setClassName(this, PasswordPageActivity.class.getName());
                startActivity(intent);
            }
        }

        // Cleared whether or not the page opened, so one return asks at most once.
        isMainMenuPassword = false;

        // Cleared before verifying so that coming back from settings re-checks only once; the
        // check itself may raise a new permission request.
        if (isAskingForLocationPermission) {
            isAskingForLocationPermission = false;
            verifyLocationPermission();
        }
    }

    protected void onStop() {
        super.onStop();
        isMainMenuPassword = true;
    }

    public void onBackPressed() {
        super.onBackPressed();
        isMainMenuPassword = false;
    }

    /**
     * Clearing here keeps the screen below from asking for the password when it restarts.
     */
    public void finish() {
        super.finish();
        isMainMenuPassword = false;
    }

    /**
     * Any earlier dialog is dismissed first so only one spinner shows. The new one cannot be
     * cancelled by the user, so callers must pair this with hideProgressDialog.
     */
    public void showProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        try {
            mProgressDialog = new Dialog(this, R.style.TransDialog);
            mProgressDialog.setContentView(R.layout.view_progress_dialog);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses only a dialog that is still showing; errors from dismissing are swallowed.
     */
    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void showAlertError(int errorId) {
        String errorMsg = getResources().getString(errorId);
        showAlertErrorString(errorMsg);
    }

    /**
     * Single OK button and "Alert" title; nothing is shown while the activity is finishing. The ""
     * + prefix turns a null message into the text "null".
     */
    public void showAlertErrorString(final String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("" + errorMsg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                alertDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves both string ids and delegates with no listener; getString throws
     * Resources.NotFoundException for an unknown id.
     */
    public void showAlertErrorString(int errorMsg, int positiveBtnTxtId) {
        showAlertErrorString(getResources().getString(errorMsg), getResources().getString(positiveBtnTxtId), null);
    }

    public void showAlertErrorString(int errorMsg, int positiveBtnTxtId, DialogActionListner dialogActionListner) {
        showAlertErrorString(getResources().getString(errorMsg), getResources().getString(positiveBtnTxtId), dialogActionListner);
    }

    /**
     * Resolves message, positive and negative ids, then delegates to the yes/no overload.
     */
    public void showAlertErrorString(int errorMsg, int positiveBtnTxtId, int negativeBtnTxtId, DialogActionListner dialogActionListner) {
        showAlertErrorString(getResources().getString(errorMsg), getResources().getString(positiveBtnTxtId), getResources().getString(negativeBtnTxtId), dialogActionListner);
    }



    /**
     * Positive button dismisses, then calls onPositiveButton; back or cancel calls onCancel. There
     * is no isFinishing check here: if show throws, the message falls back to a toast. The dialog
     * is returned so the caller can dismiss it.
     */
    public AlertDialog showAlertErrorString(final String errorMsg, String posBtnStr, final DialogActionListner dialogActionListner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("" + errorMsg);
        builder.setCancelable(true);
        builder.setPositiveButton(posBtnStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (dialogActionListner != null) {
                    dialogActionListner.onPositiveButton();
                }

            }

        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogActionListner != null) {
                    dialogActionListner.onCancel();
                }
            }
        });
        AlertDialog alert = builder.create();

        try {
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            showToast(errorMsg);
        }
        return alert;
    }

    /* for Yes, No */
    public void showAlertErrorString(final String errorMsg, String posBtnStr, String negBtnStr, final DialogActionListner dialogActionListner) {
        // Yes/no dialog in which the listener is optional.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("" + errorMsg);
        builder.setCancelable(true);
        builder.setPositiveButton(posBtnStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (dialogActionListner != null) {
                    dialogActionListner.onPositiveButton();
                }

            }

        });
        // The negative button and back both call onCancel, so the listener cannot tell them apart.
        builder.setNegativeButton(negBtnStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (dialogActionListner != null) {
                    dialogActionListner.onCancel();
                }

            }

        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogActionListner != null) {
                    dialogActionListner.onCancel();
                }
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.setCanceledOnTouchOutside(false);
            // When the activity is finishing the dialog never shows, so neither listener method is
            // called.
            if (!isFinishing()) {
                alert.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The window token comes from the focused view; with nothing focused the keyboard is left as
     * is.
     */
    public void hideKeyBoard() {
        View view = this.getCurrentFocus();
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Null or empty text is skipped; the application context lets the toast outlive this activity.
     */
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The resource id is resolved first, so an unknown id throws before the empty check.
     */
    public void showToast(int msg) {
        String message = getResources().getString(msg);
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs one event named clickName with a single int parameter. For example, name "tab", value 1
     * and clickName "open" log event "open" carrying tab = 1.
     */
    public static void onClickButtonFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics, String name, int value, String clickName) {
        Bundle params = new Bundle();
        params.putInt(name, value);
        firebaseAnalytics.logEvent(clickName, params);
    }


    public void showSnackBar(View view, Object text) {
        showSnackBar(view, text, Snackbar.LENGTH_LONG);
    }

    /**
     * An Integer is taken as a string resource id and a String as the text itself; any other
     * object, including null, returns without showing anything.
     */
    public void showSnackBar(View view, Object text, int duration) {

        Snackbar snackBar = null;
        if (text instanceof Integer) {
            snackBar = Snackbar.make(view, (int) text, duration);
        } else if (text instanceof String) {
            snackBar = Snackbar.make(view, (String) text, duration);
        } else {
            return;
        }

        View sbView = snackBar.getView();
        // Background and text colours come from app resources; the text view is found by the
        // snackbar_text id.
        sbView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.snakbar_bg));
        TextView tv = sbView.findViewById(app.pnd.adshandler.R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(view.getContext(), R.color.snakbar_text));
        snackBar.show();
    }

    public void callFullAd() {

        aHandler.showFullAds(this, false);
    }

    public static AHandler getHandler() {

        return aHandler;
    }

    /**
     * The back-stack entry is named by Class.toString, such as "class com.app.share.fragments.X".
     * commit is asynchronous and throws IllegalStateException if called after state is saved.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack, int containerId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackStack)
            transaction.addToBackStack(fragment.getClass().toString());

        transaction.add(containerId, fragment);

        transaction.commit();

    }

    public boolean isStoragePermissionGranted() {
        // Below API 23 permissions are granted at install, so these checks report true there.
        if (Build.VERSION.SDK_INT >= 23) {
            return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            return checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public boolean isUserAccountPermission() {
        return true;

    }

    public boolean isFineLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public boolean isCoarseLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            return checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Request codes 203, 202, 199 and 200 are not handled by this class's
     * onRequestPermissionsResult; their results reach only the super call.
     */
    public void requestCoarseLocation() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 203);

    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 202);
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 199);
    }

    public void requestUserAccountPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.GET_ACCOUNTS}, 200);
    }

    public void requestFineLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION}, FINE_LOCATION_REQUEST_CODE);
    }

    /**
     * "Grant Now" re-requests the permission matching type; an unknown type does nothing. "Deny"
     * finishes the screen only for storage and just closes the dialog for the other types.
     */
    public void showPermissionDenialDialog(String msg, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton("Grant Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (type == TYPE_PERMISSION_STORAGE) {
                            requestStoragePermission();
                        } else if (type == TYPE_PERMISSION_ACCOUNT) {
                            requestUserAccountPermission();
                        } else if (type == TYPE_FINE_LOCATION) {
                            requestFineLocationPermission();
                        } else if (type == TYPE_CAMERA) {
                            requestCameraPermission();
                        }
                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (type == TYPE_PERMISSION_STORAGE) {
                            finish();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Builds a high-accuracy request (10000 ms interval, 5000 ms fastest) only to check the device
     * settings; no location updates are requested here.
     */
    private void showLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(false);

        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(this)
                        .checkLocationSettings(builder.build());

        // Passing the activity ties both listeners to its lifecycle, so they are removed when it
        // stops.
        result.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (mOnLocationListener != null) {
                    mOnLocationListener.onLocationGranted();
                }
            }
        });

        result.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failures that cannot be resolved reach neither listener callback.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(BaseActivity.this,
                                REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Only the settings-resolution result is handled; result codes other than OK and CANCELED are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (mOnLocationListener != null) {
                            mOnLocationListener.onLocationGranted();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        if (mOnLocationListener != null) {
                            mOnLocationListener.onLocationDenied();
                        }
                        break;
                }
                break;
        }
    }

    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    /**
     * With GPS on, asks whether to turn location off. Yes opens the location settings and
     * finishes; no or back only finishes. With GPS off it finishes at once.
     */
    protected void finishActivity() {
        if (Utils.isGPSEnabled(this)) {
            showAlertErrorString(R.string.disable_location_msg, app.pnd.adshandler.R.string.yes, android.R.string.no, new DialogActionListner() {
                @Override
                public void onPositiveButton() {
                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(callGPSSettingIntent);
                    finish();

                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Replaces any listener given earlier; the listener hears the outcome through
     * showLocationRequest or onActivityResult.
     */
    protected void enableLocation(OnLocationListener onLocationListener) {
        this.mOnLocationListener = onLocationListener;
        verifyLocationPermission();
    }

    private void verifyLocationPermission() {
        boolean allPermissionGranted = true;
        // On Android M+ one missing permission is enough to request all five again. Below M the
        // settings check runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : SHARING_PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                    break;
                }
            }
            if (!allPermissionGranted) {

                ActivityCompat.requestPermissions(this, SHARING_PERMISSIONS, FINE_LOCATION_REQUEST_CODE);
            } else {
                showLocationRequest();
            }
        } else {
            showLocationRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case FINE_LOCATION_REQUEST_CODE: {
                // An empty result (an interrupted request) does nothing, so the listener gets no
                // callback.
                if (grantResults.length > 0) {
                    boolean allPermissionGranted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            allPermissionGranted = false;
                            break;
                        }
                    }

                    if (allPermissionGranted) {
                        showLocationRequest();
                    } else {
                        // Any denied entry leads to the explanation dialog.
                        showLocationDenyPermissionDialog(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                }
                break;
            }
        }
    }

    /**
     * If the system still allows a rationale, the permissions are requested again. Otherwise the
     * app details settings page opens and isAskingForLocationPermission makes onRestart retry. If
     * that page cannot be opened, the cancel path runs.
     */
    private void showLocationDenyPermissionDialog(final String permission) {
        showAlertErrorString("Application requires FINE Location permission to work properly", "Grant Now", new DialogActionListner() {
            @Override
            public void onPositiveButton() {
                if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permission)) {
                    ActivityCompat.requestPermissions(BaseActivity.this, SHARING_PERMISSIONS, FINE_LOCATION_REQUEST_CODE);
                } else {
                    try {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getPackageName(), null));

                        startActivity(i);
                        isAskingForLocationPermission = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        onCancel();
                    }
                }
            }

            @Override
            public void onCancel() {
                // Dismissing the dialog leaves the screen through finishActivity.
                finishActivity();
            }
        });
    }
}
