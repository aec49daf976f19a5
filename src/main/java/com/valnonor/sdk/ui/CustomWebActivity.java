/*
 * Loads the intent's "url" extra into the layout's wv_content WebView with JavaScript on, and sets
 * the activity title from the "title" extra.
 */
package com.valnonor.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnonor.sdk.util.MResource;

/**
 * A web page (extra "url") under its title (extra "title").
 */
public class CustomWebActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_web"));
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(MResource.getIdByName(this, "id", "wv_content"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links that the page opens inside this WebView instead of
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
