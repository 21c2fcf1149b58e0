/*
 * Static helpers for a Unity game on Android that report device state and act on the device.
 * Storage figures come from a fresh StatFs on external storage. The clipboard, network, restart,
 * asset and input-dialog helpers go through UnityPlayer.currentActivity. Clipboard and dialog work
 * is posted to the UI thread, and the clipboard read blocks its caller until the UI thread
 * answers. The input-dialog helpers reach private player fields by reflection. The byte readers
 * load an asset or a URL fully into memory and return null on failure.
 */
package com.example.androidplatformtools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AndroidPlatformTools {

    private static final String TAG = "AndroidPlatformTools";
    private static final long MEGA_BYTE = 1024L * 1024L;
    /**
     * Total bytes of the external-storage volume, computed as block count times block size. For
     * example, 1,000,000 blocks of 4096 bytes give 4,096,000,000; the long getters keep that
     * product from overflowing an int.
     */
    public static long GetTotalSpace() {
        StatFs stat = GetStats();
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Counts only blocks available to the app, which can be fewer than all free blocks on the
     * volume.
     */
    public static long GetFreeSpace() {
        StatFs stat = GetStats();
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Calls GetStats twice, so the two figures come from separate snapshots. With total
     * 4,096,000,000 and free 1,000,000,000 it returns 3,096,000,000, which includes any blocks
     * held back from apps.
     */
    public static long GetUsedSpace()
    {
        return GetTotalSpace() - GetFreeSpace();
    }

    /**
     * A new StatFs is built on every call, so each result reflects the volume at call time.
     */
    private static StatFs GetStats() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new StatFs(path);
    }


    /**
     * Reads the wlan0 address file first and falls back to eth0. Each file gets one read of at
     * most 8 KiB, decoded as UTF-8 and trimmed of surrounding whitespace. Any exception, such as a
     * missing eth0 file, resets the result to the same fixed fallback string returned when nothing
     * was read.
     */
    public static String GetMacAddress() {
        String macSerial = "2f 00 00 00 00 00";
        String str = "";
        try {
            String wlanPath = "sys/class/net/wlan0/address";
            if ((new File(wlanPath)).exists()) {
                FileInputStream fIn = new FileInputStream(wlanPath);
                byte[] buffer = new byte[8 * 1024];
                int read;
                if ((read = fIn.read(buffer)) > 0) {
                    str = new String(buffer, 0, read, "utf-8");
                }
                fIn.close();
            }
            // Reached when wlan0 does not exist or its read returned nothing. Opening eth0 has no
            // exists check, so its absence is handled only by the catch below.
            if(str.length() == 0)
            {
                String ethPath = "sys/class/net/eth0/address";
                FileInputStream fIn = new FileInputStream(ethPath);
                byte[] buffer = new byte[8 * 1024];
                int read;
                if ((read = fIn.read(buffer)) > 0) {
                    str = new String(buffer, 0, read, "utf-8");
                }
                fIn.close();
            }
            if(str.length() != 0)
                macSerial = str.trim();

        } catch (Exception e) {
            e.printStackTrace();
            macSerial = "2f 00 00 00 00 00";
        }

        return macSerial;
    }

    /**
     * Wraps the clipboard read in a FutureTask posted to the UI thread, then blocks on get until
     * it has run. An exception inside call, such as a first item whose text is null, surfaces from
     * get and becomes an empty string, as does an interrupted wait.
     */
    public static String GetClipBoardText() {

        final Activity activity = UnityPlayer.currentActivity;
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String text = "";
                android.content.ClipData clip = cmb.getPrimaryClip();
                // Only the first item's text is used; an empty clipboard gives a null clip and so
                // an empty string.
                if (clip != null) text = clip.getItemAt(0).getText().toString();
                return text;
            }
        });
        activity.runOnUiThread(task);

        try {
            return task.get();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts the write to the UI thread and returns without waiting. The clip holds one plain-text
     * item under the label text_data.
     */
    public static void SetClipBoardText(final String text) {

        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.content.ClipData.Item item = new android.content.ClipData.Item(text);
                String[] mimeType = new String[1];
                mimeType[0] = android.content.ClipDescription.MIMETYPE_TEXT_PLAIN;
                android.content.ClipData clipData = new android.content.ClipData(new android.content.ClipDescription("text_data", mimeType), item);
                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(clipData);
            }
        });
    }

    /**
     * Returns Wifi, or for mobile networks a generation label picked from the subtype. No active
     * network, any other network type and any unlisted mobile subtype all keep the default label.
     * For example, a mobile connection with subtype NETWORK_TYPE_HSPA is not listed and returns
     * Unknown Net Type.
     */
    public static String GetCurNetType() {

        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        String type = "Unknown Net Type";

        // Without braces, the whole if-else chain below is the single statement guarded by this
        // null check.
        if(info != null)
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "Wifi";
            }
            else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        type = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "4G";
                        break;
                    default:
                        break;
                }
            }

        return type;
    }

    /**
     * Picks a carrier label from the first five digits of the subscriber ID. A null or empty ID,
     * or a prefix not listed, gives the default label; for example, an ID starting 46001 returns
     * the second label.
     */
    public static String GetCurNetBusiness() {

        TelephonyManager manager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);

        String imsi = manager.getSubscriberId();
        if (imsi != null && imsi.length() != 0) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                return "China Mobile"; //移动;
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                return "China Unicom"; //联通;
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
                return "China Tietong";//电信;
            }
        }
        return "unknown net business";
    }

    /**
     * Schedules the app's own launch intent through AlarmManager to fire one second from now in
     * wall-clock time, using request code 1000 and an immutable PendingIntent. The method only
     * schedules that launch and then returns.
     */
    public static void Restart() {

        Context context = UnityPlayer.currentActivity;

        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(context, 1000, i,PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
    }

    /**
     * True when an su file exists in either /system/bin or /system/xbin; an exception during the
     * check leaves the result false.
     */
    public static boolean isRoot()
    {
        boolean bool = false;
        try
        {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists()))
            {
                bool = false;
            }
            else
            {
                bool = true;
            }
            Log.d(TAG, "bool = " + bool);
        }
        catch (Exception e)
        {
        }
        return bool;
    }

    /**
     * Reads the activity's private mUnityPlayer field, then the player's field named b, forcing
     * access on both, and casts the latter to Dialog. A failed lookup or cast is printed and
     * yields null, which callers must handle.
     */
    private static Dialog GetInputDialog(){
        Dialog dialog = null;
        try {
            Field unityPlayerField = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
            unityPlayerField.setAccessible(true);
            UnityPlayer unityPlayer = (UnityPlayer)unityPlayerField.get(UnityPlayer.currentActivity);

            Field dialogField = UnityPlayer.class.getDeclaredField("b");
            dialogField.setAccessible(true);
            dialog = (Dialog) dialogField.get(unityPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Returns the pixel height of the visible display frame of the player's view. If the
     * reflective lookup fails, the same measurement is taken from the activity's decor view
     * instead.
     */
    public static int GetKeyboardHeight(){
        int keyboardHeight = 0;
        try {
            Field unityPlayerField = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
            unityPlayerField.setAccessible(true);
            UnityPlayer unityPlayer = (UnityPlayer)unityPlayerField.get(UnityPlayer.currentActivity);

            View playerView = unityPlayer.getView();

            Rect rect = new Rect();
            playerView.getWindowVisibleDisplayFrame(rect);
            keyboardHeight = rect.height();

        } catch (Exception e) {
            e.printStackTrace();
            Rect rect = new Rect();
            UnityPlayer.currentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            keyboardHeight = rect.height();
        }
        return keyboardHeight;
    }

    /**
     * Runs on the UI thread because the dialog's window may only be changed there. A null dialog
     * from GetInputDialog makes the call do nothing.
     */
    public static void SetHideInputField(final boolean hideInput)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Dialog dialog = AndroidPlatformTools.GetInputDialog();
                if (dialog != null)
                {
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams wl = window.getAttributes();
                    if (hideInput)
                    {
                        // Hiding sets gravity value 8 with offsets of 20000 pixels on both axes,
                        // measured relative to that gravity.
                        wl.gravity = 8;
                        wl.x = 20000;
                        wl.y = 20000;
                    }
                    else
                    {
                        // Zero offsets put the dialog back at the bottom edge.
                        wl.gravity = Gravity.BOTTOM;
                        wl.x = 0;
                        wl.y = 0;
                    }
                    // The changed attributes only take effect once written back to the window.
                    window.setAttributes(wl);
                }
            }
        });
    }

    /**
     * Copies the stream into memory in 2 KiB chunks until read returns -1. An IOException logs and
     * returns null, and the finally block closes the stream on every path, so the caller hands
     * over ownership of the stream.
     */
    private static byte[] ReadBytesByStream(InputStream in)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        try
        {
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                bos.write(buffer, 0, len);
            }
            bos.close();
            in.close();
        }
        catch (IOException e)
        {
            Log.d("unity", "ReadBytesByStream:::" + e.getMessage());
            return null;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
        return bos.toByteArray();
    }

    /**
     * Opens filePath relative to the app's assets through the current activity. An open failure
     * logs and returns null; otherwise ReadBytesByStream reads and closes the stream.
     */
    public static byte[] ReadBytesV2(String filePath)
    {
        InputStream in;
        try
        {
            in = UnityPlayer.currentActivity.getAssets().open(filePath);
        }
        catch (IOException e)
        {
            Log.d("unity", "ReadBytes:::" + e.getMessage());
            return null;
        }
        return ReadBytesByStream(in);
    }

    /**
     * Reads any URL into memory with a buffer chosen by protocol. File and jar URLs use the
     * content length capped at 32768, or 32768 when the length is unknown; other protocols read
     * 1428 bytes at a time. For example, a 1000-byte file gets a 1000-byte buffer and a
     * 100000-byte file gets 32768. Any exception, including a malformed URL, logs and returns
     * null.
     */
    public static byte[] ReadBytes(String filePath)
    {
        final int FILE_LENGTH_LIMITATION = 32768;
        final int MTU_LIMITATION = 1428;

        URL url;
        InputStream in = null;
        int length = 0;
        int bufferSize = 0;

        try
        {
            url = new URL(filePath);

            URLConnection uc = url.openConnection();
            
            if (url.getProtocol().equalsIgnoreCase("file"))
            {
                if ((url.getHost() != null) && (url.getHost().length() != 0))
                {
                    Log.d("Unity", "ReadBytesByStream:::" + url.getHost() + url.getFile() + " is not an absolute path!");
                    return null;
                }
            }

            // getContentLength returns -1 when the length is unknown. In that case length stays 0
            // and file or jar reads fall back to the full cap.
            if (uc.getContentLength() > 0)
            {
                length = uc.getContentLength();
            }

            if ((url.getProtocol().equalsIgnoreCase("file")) || (url.getProtocol().equalsIgnoreCase("jar")))
            {
                bufferSize = FILE_LENGTH_LIMITATION;
                if (length != 0)
                {
                    bufferSize = Math.min(length, FILE_LENGTH_LIMITATION);
                }
            }
            else
            {
                bufferSize = MTU_LIMITATION;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[bufferSize];
            in = uc.getInputStream();
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                bos.write(buffer, 0, len);
            }
            bos.close();
            in.close();

            return bos.toByteArray();
        }
        catch (Exception e)
        {
            Log.d("Unity", "ReadBytesByStream:::" + e.getMessage());
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        return null;
    }
}
