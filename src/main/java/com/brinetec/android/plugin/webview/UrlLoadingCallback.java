/*
 * Takes a script's string result from a WebView and writes it to the plugin's verbose log through
 * trace; the given client is kept in a package-visible field.
 */
package com.brinetec.android.plugin.webview;

import android.webkit.ValueCallback;

import com.brinetec.android.plugin.log.PluginLogger;

/**
 * Logs what the script run by PluginWebViewClient.shouldOverrideUrlLoading returned.
 */
public final class UrlLoadingCallback implements ValueCallback<String> {
	PluginWebViewClient client;

	public UrlLoadingCallback(PluginWebViewClient client) {
		this.client = client;
	}

	@Override
	public void onReceiveValue(String value) {
		PluginLogger.trace("shouldOverrideUrlLoading script returned:" + value);
	}
}
