/*
 * Shows a web page in a WebView that this activity builds itself, with JavaScript on and a
 * PluginWebViewClient made with this activity. The address comes from the intent's "url" extra and
 * is kept in currentUrl. showLoading and hideLoading share one reusable ProgressDialog: showing
 * again updates its message and cancelable flag, and hiding does nothing when the dialog is absent
 * or not showing.
 */
package com.brinetec.android.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.brinetec.android.plugin.webview.PluginWebViewClient;

/**
 * The plugin page: a WebView served by PluginWebViewClient, loading the address in the "url" extra,
 * with a loading dialog while a page loads.
 */
public class BrinetecPluginLoadingActivity extends Activity {
	public String currentUrl;
	private WebView webView;
	private ProgressDialog loadingDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PluginWebViewClient(this));
		setContentView(webView);
		currentUrl = getIntent().getStringExtra("url");
		webView.loadUrl(currentUrl);
	}

	public void showLoading(String message, boolean cancelable) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}

	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
