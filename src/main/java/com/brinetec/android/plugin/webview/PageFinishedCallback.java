/*
 * Receives the string result of a script evaluated in a WebView and writes it to the plugin's
 * debug log; the given client is only stored.
 */
package com.brinetec.android.plugin.webview;

import android.webkit.ValueCallback;

import com.brinetec.android.plugin.log.PluginLogger;

/**
 * Logs what the bridge script injected by PluginWebViewClient.onPageFinished returned.
 */
public final class PageFinishedCallback implements ValueCallback<String> {
	PluginWebViewClient client;

	public PageFinishedCallback(PluginWebViewClient client) {
		this.client = client;
	}

	@Override
	public void onReceiveValue(String value) {
		PluginLogger.debug("onPageFinished script returned:" + value);
	}
}
