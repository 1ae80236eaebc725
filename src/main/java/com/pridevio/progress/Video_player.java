package com.pridevio.progress;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the video whose YouTube id is "code" in its embed page.
 */
public class Video_player extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
        setContentView(webView);
    }

    /** The page that plays the video. */
    protected String pageUrl() {
        return "https://www.youtube.com/embed/" + getIntent().getStringExtra("code");
    }
}
