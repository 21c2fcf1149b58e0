/*
 * Unlike Unity's player, this runs no engine and renders nothing; it keeps only currentActivity
 * and dialog b.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's UnityPlayer, the host engine's view, which is not part of this project.
 * It holds only what the plug-in reads: the current activity, the view, and the keyboard input
 * dialog in the field named "b".
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private Dialog b;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public View getView() {
        return this;
    }

    /**
     * Opens the on-screen keyboard's input field as a dialog at the bottom of the screen.
     */
    public void showSoftInput() {
        b = new Dialog(getContext());
        b.setContentView(new EditText(getContext()));
        b.getWindow().setGravity(Gravity.BOTTOM);
        b.show();
    }
}
