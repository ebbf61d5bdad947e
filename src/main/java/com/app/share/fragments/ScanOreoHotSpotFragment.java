/*
 * Full-screen dialog on the sending device that collects a password for a named hotspot, either
 * typed or read from a QR code, and hands the credentials to
 * SenderDeviceActivity.onScanOreoSuccess. The hotspot name arrives through the newInstance
 * arguments and appears in the toolbar and info text. The scanner is started with the activity as
 * its host, so the activity has to forward scan results to onScanActivityResult. The activity also
 * calls notifyUnableToConnect and notifyDeviceDisConnected, which use the alert fields to avoid
 * stacking a second alert of the same kind. dismiss also closes any of those alerts still held.
 */
package com.app.share.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.app.share.activity.SenderDeviceActivity;
import com.app.share.interfaces.DialogActionListner;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.rennelia.sharefile.R;

public class ScanOreoHotSpotFragment extends DialogFragment implements View.OnClickListener, TextWatcher {

    private static final String ARG_PARAM1 = "param1";

    private String oreoHotSpotName;

    /**
     * Cached in onCreate; the cast requires a SenderDeviceActivity host.
     */
    private SenderDeviceActivity senderDeviceActivity;

    private TextView tv_device_info;
    private EditText et_password;
    private Button btn_scan;
    private Button btn_connect;
    /**
     * Holds the open alert so repeated notifications do not stack another one; it is cleared by
     * that alert's own callbacks.
     */
    private AlertDialog currentUnableToConnectDialog;
    private AlertDialog currentDisConnectDialog;

    public ScanOreoHotSpotFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param hotSpotName HotSpot Name.
     * @return A new instance of fragment ScanOreoHotSpotFragment.
     */
    public static ScanOreoHotSpotFragment newInstance(String hotSpotName) {
        ScanOreoHotSpotFragment fragment = new ScanOreoHotSpotFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, hotSpotName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style has to be set here in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);

        if (getArguments() != null) {
            oreoHotSpotName = getArguments().getString(ARG_PARAM1);
        }

        senderDeviceActivity = (SenderDeviceActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scan_oreo_hot_spot, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbar(view);
        initView(view);
        // setData runs after initView because it writes to tv_device_info; setToolbar relies on
        // the name read in onCreate.
        setData();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Forces the window to fill the screen; the window is available by onStart.
            dialog.getWindow().setLayout(width, height);
        }
    }

    private void setToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        toolbar.setTitle("Connect to " + oreoHotSpotName);
    }

    private void initView(View v) {
        tv_device_info = v.findViewById(R.id.tv_device_info);
        et_password = v.findViewById(R.id.et_password);
        btn_scan = v.findViewById(R.id.btn_scan);
        btn_connect = v.findViewById(R.id.btn_connect);

        et_password.addTextChangedListener(this);
        btn_scan.setOnClickListener(this);
        btn_connect.setOnClickListener(this);
        // The keyboard send action takes the same path as the connect button, so the same enable
        // check applies.
        et_password.setOnEditorActionListener((TextView v1, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                onClickConnect();
                return true;
            }
            return false;
        });
    }

    private void setData() {
        tv_device_info.setText(getString(R.string.oreo_scan_msg, oreoHotSpotName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                onClickScan();
                break;
            case R.id.btn_connect:
                onClickConnect();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //Empty implementation.
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //Empty implementation.
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Eight characters is the minimum WPA2 passphrase length, so shorter input cannot connect.
        btn_connect.setEnabled(et_password.length() >= 8);
    }

    private void onClickScan() {
        scanHotSpotQRCode();
    }

    private void onClickConnect() {
        // Needed because the keyboard action can call this while the button is disabled.
        if(btn_connect.isEnabled()) {
            senderDeviceActivity.hideKeyBoard();
            connectToHotSpot(oreoHotSpotName, et_password.getText().toString());
        }
    }

    private void scanHotSpotQRCode() {
        // Using the activity as host sends the scan result to the activity's onActivityResult
        // rather than to this fragment.
        IntentIntegrator integrator = new IntentIntegrator(senderDeviceActivity);
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.setPrompt(getString(R.string.zxing_msg_default_status));
        // Selects the camera at index 0.
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);

        integrator.initiateScan();
    }

    private void connectToHotSpot(String ssid, String password) {
        senderDeviceActivity.onScanOreoSuccess(ssid, password);
    }

    public void onScanActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("ScanOreoHotSpotFragment", "Error in onActivityResult");
        // parseActivityResult returns null for request codes that are not the scanner's, so
        // unrelated results are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {

            String contents = result.getContents();
            // Null contents means the scan was backed out of without reading a code.
            if (contents == null) {
                senderDeviceActivity.showToast("Cancelled");
            } else {
                // expected QR content: "<ssid>:<password>"; the password may hold colons too.
                String[] tempArr = contents.split(":", 2);
                // For "HomeNet:pa:ss" the ssid is "HomeNet" and the password is "pa:ss"; plain
                // "HomeNet" gives one part and shows the error toast.
                if (tempArr.length > 1) {
                    connectToHotSpot(tempArr[0], tempArr[1]);
                } else {
                    senderDeviceActivity.showToast("Error in hotspot");
                }
            }
        }
    }

    public void notifyUnableToConnect() {
        // Only one unable-to-connect alert may be shown at a time.
        if(currentUnableToConnectDialog != null) {
            return;
        }

        currentUnableToConnectDialog = senderDeviceActivity.showAlertErrorString("Unable to connect", "Retry",
                new DialogActionListner() {
            @Override
            public void onPositiveButton() {
                // Clearing the field lets a later failure show the alert again.
                currentUnableToConnectDialog = null;
            }

            @Override
            public void onCancel() {
                currentUnableToConnectDialog = null;
            }
        });
    }

    public void notifyDeviceDisConnected() {
        if(currentDisConnectDialog != null) {
            return;
        }

        // A disconnect replaces any pending unable-to-connect alert.
        if(currentUnableToConnectDialog != null) {
            currentUnableToConnectDialog.dismiss();
        }

        currentDisConnectDialog = senderDeviceActivity.showAlertErrorString("Device got disconnected", "Ok",
                new DialogActionListner() {
            @Override
            public void onPositiveButton() {
                currentDisConnectDialog = null;
                // Either way of closing the alert also closes this scan dialog through the
                // activity.
                senderDeviceActivity.dismissOreoScanFragment();
            }

            @Override
            public void onCancel() {
                currentDisConnectDialog = null;
                senderDeviceActivity.dismissOreoScanFragment();
            }
        });
    }

    @Override
    public void dismiss() {
        // Closes this dialog first, then any alerts still held, so they do not outlive it.
        super.dismiss();
        if(currentUnableToConnectDialog != null) {
            currentUnableToConnectDialog.dismiss();
        }

        if(currentDisConnectDialog != null) {
            currentDisConnectDialog.dismiss();
        }
    }
}
