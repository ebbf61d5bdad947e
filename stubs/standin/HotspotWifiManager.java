/*
 * Stand-in for the phone's Wi-Fi hotspot (a device Robolectric lacks). Robolectric's WifiManager
 * shadow has scan results, connection info and DhcpInfo, but no local-only hotspot. This shadow,
 * listed under shadows= in src/test/resources/robolectric.properties, starts one with a generated
 * name ("AndroidShare_" and four digits, as the system names it) and password, airs it in the scan
 * results while its reservation is open, and lets a join with that name and password connect. The
 * hotspot's host answers DHCP from 127.0.0.1, where the app's loopback setting has the two phones
 * meet.
 */
package standin;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@Implements(WifiManager.class)
public class HotspotWifiManager extends ShadowWifiManager {

    /** 127.0.0.1 as DhcpInfo holds an address: the first byte in the lowest bits. */
    private static final int LOOPBACK = 0x0100007f;
    private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    @RealObject
    private WifiManager wifiManager;
    private SoftApConfiguration hotspot;

    @Implementation
    protected void startLocalOnlyHotspot(final WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        Random random = new Random();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        hotspot = new SoftApConfiguration.Builder()
                .setSsid("AndroidShare_" + (1000 + random.nextInt(9000)))
                .setPassphrase(password.toString(), SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .build();
        final WifiManager.LocalOnlyHotspotReservation reservation =
                wifiManager.new LocalOnlyHotspotReservation(hotspot);
        new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper())
                .post(() -> callback.onStarted(reservation));
    }

    /** Called by the reservation's close(): the hotspot goes down. */
    @Implementation
    protected void stopLocalOnlyHotspot() {
        hotspot = null;
    }

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = new ArrayList<>();
        if (super.getScanResults() != null) {
            results.addAll(super.getScanResults());
        }
        if (hotspot != null) {
            ScanResult result = new ScanResult();
            result.SSID = hotspot.getSsid();
            result.BSSID = "02:00:00:00:01:00";
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            results.add(result);
        }
        return results;
    }

    /**
     * Joins the network last enabled. For the hotspot, only its own password lets the join in;
     * once in, the station is connected with the host's address from DHCP, and the system's
     * network-state broadcast goes out.
     */
    @Implementation
    @Override
    protected boolean reconnect() {
        Pair<Integer, Boolean> last = getLastEnabledNetwork();
        WifiConfiguration network = last == null ? null : getWifiConfiguration(last.first);
        if (hotspot == null || network == null || !("\"" + hotspot.getSsid() + "\"").equals(network.SSID)) {
            return super.reconnect();
        }
        if (!("\"" + hotspot.getPassphrase() + "\"").equals(network.preSharedKey)) {
            return false;
        }
        super.reconnect();
        ShadowWifiInfo wifiInfo = Shadow.extract(getConnectionInfo());
        wifiInfo.setSupplicantState(SupplicantState.COMPLETED);
        DhcpInfo dhcpInfo = getDhcpInfo();
        dhcpInfo.serverAddress = LOOPBACK;
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        return true;
    }
}
