/*
 * Opens the web activity at xhdpi with a Url extra and finds its back button as the first child of
 * the content's root layout. The tests then drive that button against the WebView shadow's history
 * flag.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class YHXYActivityTest {
    private YHXYActivity activity;
    private Button button;

    @Before
    public void openPage() {
        Intent intent = new Intent().putExtra("Url", "https://kingdiary.example/notice");
        activity = Robolectric.buildActivity(YHXYActivity.class, intent).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        button = (Button) page.getChildAt(0);
    }

    @Test
    public void loadsTheUrlExtra() {
        assertEquals("https://kingdiary.example/notice", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void buttonIs64By48Dp() {
        assertEquals(128, button.getLayoutParams().width);
        assertEquals(96, button.getLayoutParams().height);
    }

    @Test
    public void buttonGoesBackInHistoryThenFinishes() {
        shadowOf(activity.webView).setCanGoBack(true);
        // With history available, a click goes back once and keeps the activity open; without
        // history, the click finishes it.
        button.performClick();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogClickFinishes() {
        // The dialog listener never touches its dialog argument, so null is enough.
        activity.onClick(null, 0);
        assertTrue(activity.isFinishing());
    }
}
