package com.valnonor.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnonor.sdk.util.ConfigStore;
import com.valnonor.sdk.util.MResource;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * The WeChat H5 pay page (setting wxH5Url), given the order's fields signed with the order's MD5Key.
 * The page's weixin:// link is handed to WeChat.
 */
public class WebPayActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_web"));
        WebView webView = findViewById(MResource.getIdByName(this, "id", "wv_content"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
        Intent intent = getIntent();
        String[][] fields = {{"customerid", intent.getStringExtra("customerid")},
                {"orderno", intent.getStringExtra("OrderNo")}, {"amount", intent.getStringExtra("OrderAmount")},
                {"productname", intent.getStringExtra("ProductName")}, {"noticeurl", intent.getStringExtra("noticeurl")},
                {"backurl", intent.getStringExtra("backurl")}};
        try {
            StringBuilder signText = new StringBuilder();
            StringBuilder query = new StringBuilder();
            // Both strings follow the fixed field order; the signed text uses raw values while the
            // query uses UTF-8 URL-encoded ones, and each pair ends with '&'.
            for (String[] field : fields) {
                signText.append(field[0]).append('=').append(field[1]).append('&');
                query.append(field[0]).append('=').append(URLEncoder.encode(field[1], "UTF-8")).append('&');
            }
            // The signed text thus ends like "...&backurl=B&key=K"; the key goes only into it,
            // never into the query.
            signText.append("key=").append(intent.getStringExtra("MD5Key"));
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signText.toString().getBytes("UTF-8"))) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, so a negative byte
                // such as -1 gives "ff" and the sign is 32 characters long.
                sign.append(String.format("%02x", b));
            }
            webView.loadUrl(ConfigStore.getInstance(this).getString("wxH5Url") + "?" + query + "sign=" + sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
