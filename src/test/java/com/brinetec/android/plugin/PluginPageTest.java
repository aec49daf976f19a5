/*
 * Starts BrinetecPluginLoadingActivity with a url extra, then calls the WebViewClient it installed
 * by hand, because Robolectric's WebView runs no pages and fires no callbacks. Each call is
 * checked by its visible effect on the dialog, the evaluated script, the SSL handler or the
 * activity's currentUrl.
 */
package com.brinetec.android.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PluginPageTest {
	@Test // loads the url; the client shows/hides loading, injects the bridge, cancels SSL errors, tracks the url
	public void pageLoadsAndClientDrivesActivity() {
		String url = "http://127.0.0.1/plugin.html", next = "http://127.0.0.1/next.html";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BrinetecPluginLoadingActivity.class).putExtra("url", url);
		BrinetecPluginLoadingActivity a = Robolectric.buildActivity(BrinetecPluginLoadingActivity.class, i).setup().get();
		// The WebView is taken as the first child of the content view, so the activity must set it
		// as its layout.
		WebView wv = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView sw = shadowOf(wv);
		assertEquals(url, sw.getLastLoadedUrl());
		WebViewClient c = sw.getWebViewClient();
		c.onPageStarted(wv, url, null);
		// The dialog opened by onPageStarted is the latest one, and onPageFinished must hide that
		// same instance.
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("正在加载页面...", shadowOf(d).getMessage().toString());
		c.onPageFinished(wv, url);
		assertFalse(d.isShowing());
		assertTrue(sw.getLastEvaluatedJavascript().contains("WebViewJavascriptBridge"));
		boolean[] cancelled = {false};
		// Only cancel is overridden and the error is null, so the client must cancel without
		// reading the error.
		c.onReceivedSslError(wv, new SslErrorHandler() {
			@Override public void cancel() { cancelled[0] = true; }
		}, null);
		assertTrue(cancelled[0]);
		c.shouldOverrideUrlLoading(wv, next);
		assertEquals(next, a.currentUrl);
	}
}
