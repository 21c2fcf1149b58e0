/*
 * Prints each plug-in call with its result, one line each, in the order a game would make them,
 * and uses the property defaults when none are given. The keyboard dialog must be opened before
 * SetHideInputField so there is a window to move. The alarm and the loaded page are read back from
 * Robolectric shadows, since neither really starts anything.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.example.androidplatformtools.AndroidPlatformTools;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays Unity's part: starts the game's activity, makes each call the game's scripts make, and
 * opens the web page. Run with mvn -q test -Dtest=UnityHostExample [-Dpage=...] [-DreadUrl=...]
 * [-Dclip=...] [-Dasset=...].
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    /**
     * A failed read prints the word null, so every call still gets a line.
     */
    private static String size(byte[] bytes) {
        return bytes == null ? "null" : bytes.length + " bytes";
    }

    @Test
    public void run() {
        String page = System.getProperty("page", "https://example.com/");
        // By default the project's pom.xml is read through a file URL, relative to the working
        // directory.
        String readUrl = System.getProperty("readUrl", new File("pom.xml").toURI().toString());
        String clip = System.getProperty("clip", "Hello from Unity");
        String asset = System.getProperty("asset", "example.txt");

        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);

        print("GetTotalSpace()", AndroidPlatformTools.GetTotalSpace());
        print("GetFreeSpace()", AndroidPlatformTools.GetFreeSpace());
        print("GetUsedSpace()", AndroidPlatformTools.GetUsedSpace());
        print("GetMacAddress()", AndroidPlatformTools.GetMacAddress());
        AndroidPlatformTools.SetClipBoardText(clip);
        print("SetClipBoardText(\"" + clip + "\") then GetClipBoardText()", AndroidPlatformTools.GetClipBoardText());
        print("GetCurNetType()", AndroidPlatformTools.GetCurNetType());
        print("GetCurNetBusiness()", AndroidPlatformTools.GetCurNetBusiness());
        print("isRoot()", AndroidPlatformTools.isRoot());
        print("GetKeyboardHeight()", AndroidPlatformTools.GetKeyboardHeight());

        // The class sits in the player's package so it can reach the protected mUnityPlayer field
        // directly.
        activity.mUnityPlayer.showSoftInput();
        AndroidPlatformTools.SetHideInputField(true);
        WindowManager.LayoutParams wl = ShadowDialog.getLatestDialog().getWindow().getAttributes();
        print("SetHideInputField(true)", "input dialog at gravity " + wl.gravity + ", x " + wl.x + ", y " + wl.y);

        print("ReadBytesV2(\"" + asset + "\")", size(AndroidPlatformTools.ReadBytesV2(asset)));
        print("ReadBytes(\"" + readUrl + "\")", size(AndroidPlatformTools.ReadBytes(readUrl)));

        AndroidPlatformTools.Restart();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The printed delay is about 1000 ms less the time since Restart ran.
        print("Restart()", "alarm in " + (alarm.getTriggerAtMs() - System.currentTimeMillis()) + " ms starts "
                + shadowOf(alarm.operation).getSavedIntent().getComponent().flattenToShortString());

        // The page goes in through the Url extra, which the web activity loads.
        YHXYActivity web = Robolectric.buildActivity(YHXYActivity.class, new Intent().putExtra("Url", page)).setup().get();
        print("YHXYActivity loaded", shadowOf(web.webView).getLastLoadedUrl());
    }
}
