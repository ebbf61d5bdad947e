/*
 * Checks, under Robolectric and against the application context, how Prefs stores
 * TransferDataHistory objects. The first test saves one history per device key, reads one back
 * with its nested date-to-transfers map intact, and lists all saved devices together. It then
 * saves a changed history under the same key and removes another with removeObject. The second
 * test checks that boolean and string settings written through the same class never appear in the
 * device list. Both tests rely on the fresh application, and so the empty preferences, that
 * Robolectric gives each test.
 */
package com.app.share.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.share.models.TransferDataHistory;
import com.app.share.models.TransferFileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a history whose map has one entry, keyed by the date, holding a single transfer that
     * lists the given paths. The file size is set to the number of paths, so two paths give 2,
     * which the first test reads back.
     */
    private static TransferDataHistory history(String device, String date, String... paths) {
        TransferFileData transfer = new TransferFileData();
        transfer.setFilePathList(new ArrayList<>(Arrays.asList(paths)));
        transfer.setTransferDate(date);
        transfer.setFileSize(paths.length);
        List<TransferFileData> transfers = new ArrayList<>();
        transfers.add(transfer);
        Map<String, List<TransferFileData>> map = new HashMap<>();
        map.put(date, transfers);
        TransferDataHistory history = new TransferDataHistory();
        history.setDeviceName(device);
        history.setLastTransferDate(date);
        history.setListMap(map);
        return history;
    }

    @Test
    public void deviceHistoriesAreKeptPerDeviceAndListedTogether() {
        // Each history is saved under its device name, and getSavedObject reads it back with that
        // same key.
        Prefs.saveObject(context, history("Pixel", "01-02-2026", "/sdcard/a.jpg:10", "/sdcard/b.mp3:20"), "Pixel");
        Prefs.saveObject(context, history("Galaxy", "03-02-2026", "/sdcard/c.pdf:30"), "Galaxy");

        TransferDataHistory pixel = Prefs.getSavedObject(context, "Pixel", TransferDataHistory.class);
        TransferFileData transfer = pixel.getListMap().get("01-02-2026").get(0);
        assertEquals(Arrays.asList("/sdcard/a.jpg:10", "/sdcard/b.mp3:20"), transfer.getFilePathList());
        assertEquals(2, transfer.getFileSize());
        // Both devices are counted, so the list covers every saved history and not just one key.
        assertEquals(2, Prefs.getDeviceTransferInfoList(context).size());

        // one transfer deleted: the device is saved again without it
        pixel.getListMap().get("01-02-2026").remove(0);
        // The emptied date is removed from the map before the new date is added. After saving, the
        // stored map then has exactly one key, 04-02-2026, and leaving the old key in would fail
        // the key-set check.
        pixel.getListMap().remove("01-02-2026");
        // Borrows the transfer list from a freshly built history rather than assembling it by
        // hand.
        pixel.getListMap().put("04-02-2026", history("Pixel", "04-02-2026", "/sdcard/d.txt:5").getListMap().get("04-02-2026"));
        Prefs.saveObject(context, pixel, "Pixel");
        assertEquals(Arrays.asList("04-02-2026"),
                new ArrayList<>(Prefs.getSavedObject(context, "Pixel", TransferDataHistory.class).getListMap().keySet()));

        // a device with nothing left is removed
        Prefs.removeObject(context, "Galaxy");
        // A removed key reads back as null, not as an empty history.
        assertNull(Prefs.getSavedObject(context, "Galaxy", TransferDataHistory.class));
        List<TransferDataHistory> left = Prefs.getDeviceTransferInfoList(context);
        assertEquals(1, left.size());
        assertEquals("Pixel", left.get(0).getDeviceName());
    }

    @Test
    public void lockSettingsDoNotMixWithHistories() {
        Prefs.setBooleanPref(context, "PREF_SHOW_PASSWORD", true);
        Prefs.setStringPref(context, "PREF_SAVE_PASSWORD", "1234");
        assertTrue(Prefs.getBooleanPref(context, "PREF_SHOW_PASSWORD", false));
        assertEquals("1234", Prefs.getStringPref(context, "PREF_SAVE_PASSWORD", ""));
        // A key that was never set returns the default supplied by the caller.
        assertFalse(Prefs.getBooleanPref(context, "TO_SHOW_DATA_DIALOG", false));
        // Settings saved through Prefs must not be read back as device histories, so the list
        // stays empty.
        assertTrue(Prefs.getDeviceTransferInfoList(context).isEmpty());
    }
}
