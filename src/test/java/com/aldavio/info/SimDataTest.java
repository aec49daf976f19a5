/*
 * Robolectric tests for three things: how SimInfo reads SIM rows from a content provider, which
 * source DualSimHelper ends up using, and the JSON that DeviceInfo builds from telephony data. A
 * provider class registered under the authority telephony returns whatever cursor cursor() built
 * last, so each test builds its rows and then queries. query() also checks that the reader closed
 * that cursor.
 */
package com.aldavio.info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.dualsim.telephony.support.DualSimHelper;
import com.zaltedex.express.smc.util.DeviceInfo;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SimDataTest {
    /**
     * Each cursor() call replaces it, so rows must be built right before the code that reads them.
     */
    static Cursor rows;
    /**
     * The order matches the values in each row that cursor() builds; taking the first seven leaves
     * out slot.
     */
    static final String[] COLS = {"_id", "icc_id", "display_name", "number", "display_number_format", "color", "data_roaming", "slot"};

    /**
     * Answers every URI with the shared cursor and ignores projection, selection and sort order.
     */
    public static class Telephony extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // n rows; reading row `bad` throws; `cols` may omit a column
    static Cursor cursor(int n, int bad, String... cols) {
        MatrixCursor c = new MatrixCursor(cols) {
            // Only getLong throws, so the failure hits the first long read on that row; a bad
            // value of -1 never matches a position.
            @Override public long getLong(int i) { if (getPosition() == bad) throw new IllegalStateException(); return super.getLong(i); }
        };
        // Row values line up with COLS and are cut to cols.length; for example, row 1 is 11, icc1,
        // name1, 1391, 2, 0xff01, 1, 1.
        for (int i = 0; i < n; i++) c.addRow(Arrays.copyOf(new Object[]{10 + i, "icc" + i, "name" + i, "139" + i, 2, 0xff00 + i, 1, i}, cols.length));
        return rows = c;
    }

    static Context ctx() { return RuntimeEnvironment.getApplication(); }

    static List<SimInfo> query(Cursor c) {
        // Registration is what lets SimInfo's query reach the rows above; it is redone for each
        // query.
        Robolectric.setupContentProvider(Telephony.class, "telephony");
        List<SimInfo> l = SimInfo.querySimInfos(ctx());
        // Closing is expected on every path, including a row that throws.
        assertTrue(c.isClosed());
        return l;
    }

    // every column of each row is read; two rows make a dual-SIM device, one does not
    @Test public void simInfoRows() {
        List<SimInfo> l = query(cursor(2, -1, COLS));
        assertEquals(2, l.size());
        for (int i = 0; i < 2; i++) {
            SimInfo s = l.get(i);
            // Boxed values compare by type too, so subscriptionId must come back as a Long and the
            // int columns as Integer.
            assertEquals(List.of(10L + i, "icc" + i, "name" + i, "139" + i, 2, 0xff00 + i, 1, i), List.of(s.subscriptionId,
                    s.iccId, s.displayName, s.number, s.displayNumberFormat, s.color, s.dataRoaming, s.slot));
        }
        // DualSimHelper queries the provider on its own, so fresh rows are built before each
        // check.
        cursor(2, -1, COLS);
        assertTrue(new DualSimHelper(ctx()).isDualSim());
        cursor(1, -1, COLS);
        assertFalse(new DualSimHelper(ctx()).isDualSim());
    }

    // a row that cannot be read ends the list with the rows read before it
    @Test public void simInfoStopsAtBadRow() {
        List<SimInfo> l = query(cursor(3, 1, COLS));
        // Row 1 throws, so only row 0 is kept.
        assertEquals(1, l.size());
        assertEquals("icc0", l.get(0).iccId);
        // A cursor lacking slot also yields an empty list, and query() still checks that it was
        // closed.
        assertTrue(query(cursor(2, -1, List.of(COLS).subList(0, 7).toArray(new String[0]))).isEmpty());
    }

    // no siminfo provider gives an empty list
    @Test public void simInfoNoProvider() {
        // No provider is registered in this test, so nothing answers the lookup.
        assertTrue(SimInfo.querySimInfos(ctx()).isEmpty());
    }

    // Android 15 has no TelephonyManager.getDefault(int): reflective sources fail verify, DirectSimInfo answers
    @Test public void helperFallsBackToDirectSource() {
        assertFalse(new ReflectiveSimInfo(ctx()).verify());
        assertFalse(new ReflectiveSimInfoFallback(ctx()).verify());
        ShadowTelephonyManager tm = shadowOf(ctx().getSystemService(TelephonyManager.class));
        // Values set on the shadow are what slot 0 reports through the direct source.
        tm.setDeviceId("8610"); tm.setSubscriberId("4600"); tm.setLine1Number("1390");
        DualSimHelper h = new DualSimHelper(ctx());
        assertEquals(List.of("8610", "4600", "1390"), List.of(h.getImei(0), h.getImsi(0), h.getPhoneNumber(0)));
    }

    // blank IMEI falls back to an id kept in prefs; IMSI/number of slot 1 repeating slot 0 become ""
    @Test public void deviceInfoJson() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowTelephonyManager tm = shadowOf(a.getSystemService(TelephonyManager.class));
        tm.setDeviceId(""); tm.setSubscriberId("4600"); tm.setLine1Number("1390");
        DeviceInfo d = DeviceInfo.getInstance(a);
        JSONObject j = d.toJson();
        String id = j.getString("imei");
        // The fallback id is 32 lowercase hex digits; it is stored under smc_device_info and
        // returned unchanged on a second toJson call.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, a.getSharedPreferences("smc_device_info", 0).getString("imei", null));
        assertEquals(id, d.toJson().getString("imei"));
        // Model, brand and Wi-Fi MAC are compared with what the platform reports, alongside the
        // slot 0 values and the emptied slot 1 values.
        assertEquals(List.of("4600", "", "1390", "", Build.MODEL, Build.BRAND,
                        ((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress()),
                List.of(j.get("imsi1"), j.get("imsi2"), j.get("phoneNo1"), j.get("phoneNo2"), j.get("model"), j.get("brand"), j.get("wifiMac")));
        // A non-blank IMEI replaces the stored id on the next call.
        tm.setDeviceId("8610");
        assertEquals("8610", d.toJson().getString("imei"));
    }
}
