/*
 * Drives a plugin page's WebView: it shows the activity's loading indicator when a page starts,
 * and when it finishes injects a JavaScript bridge and hides the indicator. The injected
 * WebViewJavascriptBridge.callHandler stores each callback in funcs under an increasing index and
 * passes that index, as a string, to the native mybridge object. syn calls mybridge.syn directly
 * and JSON-parses its reply. SSL errors cancel the load, and each overridden URL is recorded in
 * activity.currentUrl.
 */
package com.brinetec.android.plugin.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;
import com.brinetec.android.plugin.log.PluginLogger;

@SuppressLint("NewApi")
public final class PluginWebViewClient extends WebViewClient {
	BrinetecPluginLoadingActivity activity;
	
	public PluginWebViewClient(BrinetecPluginLoadingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		PluginLogger.debug("onPageFinished:" + url);
		super.onPageFinished(view, url);
		// index starts at 1, so the first callHandler callback is stored as funcs[1], the next as
		// funcs[2], and the native side answers by that key.
		String js = "var funcs = []; \r\nvar index =1;\r\n" +
				"var WebViewJavascriptBridge ={};\r\n" +
				"WebViewJavascriptBridge.callHandler= function(handleName,data,callback){\r\n" +
				"\tfuncs[index] = callback;\r\n" +
				"\tmybridge.callHandler(handleName,JSON.stringify(data),index+'');\r\n" +
				"\tindex++; \r\n" +
				"}\r\n" +
				"WebViewJavascriptBridge.syn = function(handleName,data){\r\n" +
				"\tif(data==undefined){\r\n" +
				"\t\treturn JSON.parse(mybridge.syn(handleName));\r\n" +
				"\t}else if(typeof(data)=='string'){\r\n" +
				"\t\treturn JSON.parse(mybridge.syn(handleName,data));\r\n" +
				"\t}else{\r\n" +
				"\t\treturn JSON.parse(mybridge.syn(handleName,JSON.stringify(data)));\r\n" +
				"\t}\r\n" +
				"}\r\n";
	    // Fixed slot 1000000 is kept apart from the counter and writes its data argument into the
	    // page's #previewPic image source.
	    js += "funcs[1000000+\"\"] = function(errCode, errMsg,fileName,data){\r\n" +
	    		   "\t$(\"#previewPic\").attr(\"src\",data);\r\n" + 
			   "}\r\n";
	    
	    // Runs the page's onPluginStart hook only after the bridge has been defined.
	    js += "if(onPluginStart && typeof(onPluginStart)=='function'){\r\n" +
			"\tonPluginStart();\r\n}\r\n";
		
		// evaluateJavascript is used from API 19; older versions run the script as a javascript:
		// URL.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			view.evaluateJavascript("javascript:" + js, new PageFinishedCallback(this));
		} else {
			view.loadUrl("javascript:" + js);
		}
		
		// isFinishing prevents touching loading UI on an activity that is closing.
		if(activity != null && !activity.isFinishing()){
			activity.hideLoading();
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if(activity != null && !activity.isFinishing()){
			activity.showLoading("正在加载页面...", true);
		}
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Any certificate error aborts the page load instead of proceeding.
		handler.cancel();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		PluginLogger.trace("dbg:" + url);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			view.evaluateJavascript(url, new UrlLoadingCallback(this));
		} else {
			view.loadUrl(url);
		}
		activity.currentUrl = url;
		// Returning false lets the WebView carry on and load the URL itself.
		return false;
	}
	
}
