package com.pridevio.progress.ElveTia;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridevio.progress.BaseActivity;

/**
 * Plays the video page whose URL is "video_id".
 */
public class VimeoVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("video_id"));
        setContentView(webView);
    }
}
