package com.app.share.fragments;

/**
 * Shows the transfer history of the device named in the activity intent.
 */
public class DeviceDetailActivityFragment extends DeviceHistoryFragment {

    /**
     * Instantiates a new device detail activity fragment.
     */
    public DeviceDetailActivityFragment() {
    }

    @Override
    protected void setUpAdapter() {
        // The name comes from the activity intent, not fragment arguments. Without it, no adapter
        // is set.
        String deviceName = getActivity().getIntent().getStringExtra("device_name");
        if (deviceName != null) {
            createHistoryData(deviceName);
        }
    }
}
