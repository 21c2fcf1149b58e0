/*
 * Shows a full-screen, title-less page that loads the URL from the Url intent extra into a
 * JavaScript-enabled WebView. A button in the bottom-end corner steps back through the page
 * history and finishes the activity when no earlier page remains. Clicking the dialog listener
 * also finishes the activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

public class YHXYActivity extends Activity implements DialogInterface.OnClickListener {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, which is called near the
        // end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout frameLayout = new FrameLayout(this);
        ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(frameParams);

        Button backButton = new Button(this);
        backButton.setBackgroundColor(0xFF14C5CD);
        backButton.setText("返回");
        backButton.setTextColor(Color.WHITE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // Converts 64 by 48 density-independent units to pixels with rounding; for example,
        // density 2.0 gives 128 by 96. The margins of 16 below are raw pixels.
        float density = getResources().getDisplayMetrics().density;
        int width = (int)(density * 64 + 0.5f);
        int height = (int)(density * 48 + 0.5f);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.bottomMargin = 16;
        params.rightMargin = 16;
        backButton.setLayoutParams(params);

        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        webView.loadUrl(intent.getStringExtra("Url"));

        // FrameLayout draws later children above earlier ones, so this order decides which view is
        // on top where the two overlap.
        frameLayout.addView(backButton);
        frameLayout.addView(webView);
        setContentView(frameLayout);

        // Sticky immersive mode hides the status and navigation bars, which reappear only briefly
        // after a swipe from the edge.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        finish();
    }
}
