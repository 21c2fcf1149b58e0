/*
 * Checks AndroidPlatformTools' static calls under Robolectric against faked system state. A fresh
 * UnityPlayerActivity is set up before every test; each test plants its inputs through shadows or
 * real files, then compares the plug-in's answer. Files written under the relative sys folder are
 * removed after each test, so address files never leak between tests. The root and HTTP checks
 * touch the real file system and a loopback server, and clean up in finally blocks.
 */
package com.example.androidplatformtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformToolsTest {
    private UnityPlayerActivity activity;

    /**
     * Setting up the activity runs the UnityPlayer constructor, which sets
     * UnityPlayer.currentActivity; the keyboard-height test replaces that field, and the next
     * setup resets it.
     */
    @Before
    public void startGame() {
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    @After
    public void removeFiles() {
        deleteTree(new File("sys"));
    }

    /**
     * Children are deleted before their folder because File.delete fails on a non-empty directory;
     * a missing path gives null from listFiles, and the final delete just returns false.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Missing parent folders are made first; the path is relative to the working directory, which
     * removeFiles clears.
     */
    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void storageFiguresAreInBytesOfExternalStorage() {
        // The registered stats are 1000000 total, 300000 free and 200000 available blocks, so free
        // space counts only available blocks, and used space is 1000000 - 200000 = 800000 blocks,
        // each times the shadow's block size.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 300000, 200000);
        long block = ShadowStatFs.BLOCK_SIZE;
        assertEquals(1000000L * block, AndroidPlatformTools.GetTotalSpace());
        assertEquals(200000L * block, AndroidPlatformTools.GetFreeSpace());
        assertEquals(800000L * block, AndroidPlatformTools.GetUsedSpace());
    }

    @Test
    public void macAddressComesFromWlan0ElseEth0ElseDefault() throws Exception {
        // With no address files a fixed default comes back; eth0 is used next, and wlan0 wins once
        // both exist, with the trailing newline trimmed.
        assertEquals("2f 00 00 00 00 00", AndroidPlatformTools.GetMacAddress());
        write("sys/class/net/eth0/address", "02:00:00:00:00:e0\n");
        assertEquals("02:00:00:00:00:e0", AndroidPlatformTools.GetMacAddress());
        write("sys/class/net/wlan0/address", "02:00:00:00:00:a1\n");
        assertEquals("02:00:00:00:00:a1", AndroidPlatformTools.GetMacAddress());
    }

    @Test
    public void clipboardGivesBackTheTextSetElseEmpty() {
        assertEquals("", AndroidPlatformTools.GetClipBoardText());
        AndroidPlatformTools.SetClipBoardText("kingdiary://gift/42");
        assertEquals("kingdiary://gift/42", AndroidPlatformTools.GetClipBoardText());
    }

    private String netTypeFor(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network, so getActiveNetworkInfo returns null.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        return AndroidPlatformTools.GetCurNetType();
    }

    @Test
    public void netTypeFollowsTransportAndMobileSubtype() {
        // Wifi ignores the subtype; for mobile, EDGE gives 2G, HSDPA 3G and LTE 4G, while NR,
        // ethernet and no network all give the unknown label.
        assertEquals("Wifi", netTypeFor(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("2G", netTypeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("3G", netTypeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA));
        assertEquals("4G", netTypeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("Unknown Net Type", netTypeFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
        assertEquals("Unknown Net Type", netTypeFor(ConnectivityManager.TYPE_ETHERNET, 0));
        assertEquals("Unknown Net Type", netTypeFor(-1, 0));
    }

    private String businessFor(String imsi) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
        return AndroidPlatformTools.GetCurNetBusiness();
    }

    @Test
    public void businessFollowsTheImsiPrefix() {
        // The first five digits pick the carrier name: 46007, 46006 and 46005 each map to one, and
        // any other prefix, an empty ID or a null ID gives the unknown label.
        assertEquals("China Mobile", businessFor("460071234567890"));
        assertEquals("China Unicom", businessFor("460061234567890"));
        assertEquals("China Tietong", businessFor("460051234567890"));
        assertEquals("unknown net business", businessFor("310260000000000"));
        assertEquals("unknown net business", businessFor(""));
        assertEquals("unknown net business", businessFor(null));
    }

    @Test
    public void restartSchedulesTheLaunchActivityASecondAhead() {
        long before = System.currentTimeMillis();
        AndroidPlatformTools.Restart();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger must be one second past some instant between before and this check, so it
        // holds whenever Restart reads the clock.
        assertTrue(alarm.getTriggerAtMs() >= before + 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
        assertEquals("com.zaldator.kingdiary/com.unity3d.player.UnityPlayerActivity",
                shadowOf(alarm.operation).getSavedIntent().getComponent().flattenToString());
    }

    @Test
    public void rootIsSeenOnlyWhereAnSuBinaryExists() throws Exception {
        // This uses the real file system, so it needs no su file to exist yet where isRoot looks.
        assertFalse(AndroidPlatformTools.isRoot());
        File xbin = new File("/system/xbin");
        // made is true only when this test creates /system/xbin, and only then does cleanup delete
        // /system.
        boolean made = !xbin.exists() && xbin.mkdirs();
        File su = new File(xbin, "su");
        try {
            assertTrue(su.createNewFile());
            assertTrue(AndroidPlatformTools.isRoot());
        } finally {
            su.delete();
            if (made) {
                deleteTree(new File("/system"));
            }
        }
    }

    @Test
    public void keyboardHeightIsTheVisibleFrameHeight() {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        assertTrue(rect.height() > 0);
        // In the Unity activity the result equals the decor view's visible frame height.
        assertEquals(rect.height(), AndroidPlatformTools.GetKeyboardHeight());

        // Outside a Unity activity the reflective lookup fails and the activity's own frame counts.
        Activity other = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = other;
        other.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        assertEquals(rect.height(), AndroidPlatformTools.GetKeyboardHeight());
    }

    @Test
    public void hideInputFieldMovesUnitysKeyboardDialog() {
        AndroidPlatformTools.SetHideInputField(true);
        // With no keyboard dialog open yet, the call must neither fail nor create a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        ((UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).showSoftInput();
        // wl is fetched once and read after each later call, so the asserts see the window
        // attributes as SetHideInputField leaves them.
        WindowManager.LayoutParams wl = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        AndroidPlatformTools.SetHideInputField(true);
        // true moves the dialog to gravity 8 with both offsets 20000; false restores the stub's
        // bottom gravity of 80 and zero offsets.
        assertEquals(8, wl.gravity);
        assertEquals(20000, wl.x);
        assertEquals(20000, wl.y);
        AndroidPlatformTools.SetHideInputField(false);
        assertEquals(80, wl.gravity);
        assertEquals(0, wl.x);
        assertEquals(0, wl.y);
    }

    @Test
    public void assetBytesOrNullWhenMissing() throws Exception {
        // The asset must match src/test/assets/example.txt byte for byte, and a missing asset
        // gives null.
        assertArrayEquals(Files.readAllBytes(new File("src/test/assets/example.txt").toPath()),
                AndroidPlatformTools.ReadBytesV2("example.txt"));
        assertNull(AndroidPlatformTools.ReadBytesV2("missing.txt"));
    }

    @Test
    public void urlBytesFromFileAndHttpElseNull() throws Exception {
        // The byte cast cycles the 40000 bytes through all 256 values, so a dropped or changed
        // byte fails the compare.
        byte[] body = new byte[40000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        File file = File.createTempFile("kingdiary", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), body);
        assertArrayEquals(body, AndroidPlatformTools.ReadBytes(file.toURI().toString()));

        // Port 0 lets the system choose a free loopback port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertArrayEquals(body, AndroidPlatformTools.ReadBytes("http://127.0.0.1:" + server.getAddress().getPort() + "/data"));
        } finally {
            server.stop(0);
        }

        // A file URL that names a host and a bare path with no scheme both give null.
        assertNull(AndroidPlatformTools.ReadBytes("file://host" + file.getAbsolutePath()));
        assertNull(AndroidPlatformTools.ReadBytes(file.getAbsolutePath()));
    }
}
