/*
 * Starts the MediaTracker service, then dispatches on the first of the type1 to type7 extras that
 * is present, and gates the app on runtime permissions before opening TermsPolicyActivity. type2
 * opens its value as a URI and type3 opens InAppPrompt with its text. type4 to type7 record their
 * name in type_new, which is later passed under "key"; all other cases go straight to the
 * permission flow. checkPermissions requests only the first missing permission, and
 * onRequestPermissionsResult calls it again after each grant, so permissions are asked one at a
 * time. A denial leads to app settings, and onResume checks again on return.
 */
package com.rennelia.sharefile.firebase;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.pnd.mediatracker.MediaTracker;

import com.google.android.material.snackbar.Snackbar;
import com.rennelia.sharefile.R;
import com.rennelia.sharefile.activity.TermsPolicyActivity;

public class FireBase extends AppCompatActivity {
    private ImageView view;
    /**
     * Single request code shared by every permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST = 100;


    /**
     * Stays empty unless a type4 to type7 extra arrived; forwarded to TermsPolicyActivity under
     * "key".
     */
    String type_new = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(FireBase.this, MediaTracker.class));
        Intent i = getIntent();
        if (getIntent() != null) {
            // Extras are tested in order and the first non-null one wins, so an intent with both
            // type1 and type4 leaves type_new empty.
            if (i.getStringExtra("type1") != null) {
                callMain();
            } else if (i.getStringExtra("type2") != null) {
                try {
                    Intent open = new Intent(Intent.ACTION_VIEW);
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no app can handle the URI, startActivity throws and the catch falls back
                    // to the permission flow instead of leaving the activity blank.
                    open.setData(Uri.parse(i.getStringExtra("type2")));
                    startActivity(open);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    callMain();
                }

            } else if (i.getStringExtra("type3") != null) {
                // Unlike the other branches, this one neither finishes nor runs the permission
                // check.
                Intent intent = new Intent(this, InAppPrompt.class);
                intent.putExtra(InAppPrompt.KEY_TEXT, i.getStringExtra("type3"));
                startActivity(intent);
            } else if (i.getStringExtra("type4") != null) {

                type_new = "type4";
                callMain();
            } else if (i.getStringExtra("type5") != null) {

                type_new = "type5";
                callMain();
            } else if (i.getStringExtra("type6") != null) {

                type_new = "type6";
                callMain();
            } else if (i.getStringExtra("type7") != null) {

                type_new = "type7";
                callMain();
            } else {
                callMain();
            }

        } else {
            callMain();
        }


    }

    /**
     * Set just before opening system settings so onResume knows to check again when the user
     * returns.
     */
    boolean isCalledSettings = false;

    private void callMain() {

        checkPermissions();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the flag is still false, so the check is not run
        // twice.
        if (isCalledSettings) {
            checkPermissions();
        }

        // Cleared every time so ordinary resumes do not trigger new requests.
        isCalledSettings = false;

    }

    /**
     * Walks a fixed list in order; the first permission not granted is requested and the method
     * returns. Example: with GET_ACCOUNTS granted but storage not, it requests
     * WRITE_EXTERNAL_STORAGE, and after that grant the callback re-enters here and moves on to
     * READ_EXTERNAL_STORAGE. Only when every check passes does it open TermsPolicyActivity and
     * finish.
     */
    private void checkPermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.GET_ACCOUNTS, "Allows an application to read your account name.");
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Allows an application to write into external storage");
            return;
        }

        // READ_EXTERNAL_STORAGE is only checked on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                callPermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE, "Allows an application to read from external storage.");
                return;
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.INTERNET, "Allows an application to fetch new updates.");
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.ACCESS_WIFI_STATE, "Allows an application to check WiFi status while connecting to device.");
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.ACCESS_NETWORK_STATE, "Allows an application to check WiFi status while connecting to device.");
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.CHANGE_WIFI_STATE, "Allows an application to connect to other device through WiFi.");
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.CHANGE_NETWORK_STATE, "Allows an application to connect to other device through WiFi.");
            return;
        }


        Intent i = new Intent(this, TermsPolicyActivity.class).putExtra("key", type_new);
        startActivity(i);
        finish();

    }


    /**
     * Lazily sets a white ImageView with the app icon as the content view, created once, so the
     * Snackbar has a view to attach to.
     */
    private void callPermissionRequest(final String permission, final String msg) {

        if (view == null) {
            view = new ImageView(this);
            view.setBackgroundColor(Color.WHITE);
            view.setImageResource(R.drawable.app_icon);
            setContentView(view);
        }
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.

            Snackbar.make(view, msg,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            ActivityCompat.requestPermissions(FireBase.this,
                                    new String[]{permission},
                                    MY_PERMISSIONS_REQUEST);
                        }
                    })
                    .show();
        } else {
            // Permission has not been granted yet. Request it directly.

            ActivityCompat.requestPermissions(this, new String[]{permission}, MY_PERMISSIONS_REQUEST);

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {

                // Only index 0 is checked because each request holds one permission; an empty
                // result, as when the request is interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {

                    AlertDialog alertDialog = new AlertDialog.Builder(FireBase.this).create();
                    alertDialog.setTitle("Required Permissions");
                    alertDialog.setMessage("Please allow required permissions to use SHAREall.\n"

                            + "Go to App->Permissions and then enable all permissions.");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Enable", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before leaving for settings so onResume runs checkPermissions
                            // again on return.
                            isCalledSettings = true;
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    alertDialog.show();
                }
                return;
            }
        }
    }

}
