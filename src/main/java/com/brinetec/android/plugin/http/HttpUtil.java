/*
 * Sends blocking GET, form POST and multipart POST requests, building a new Apache HttpClient for
 * each call and returning the response body as a string, or null on a non-200 status or any
 * exception. createHttpClient registers HTTP on port 80 and HTTPS on 443 through the custom socket
 * factory, and returns null if setup throws, so every caller falls back to a plain
 * DefaultHttpClient. After a GET or POST, syncCookies copies that client's cookie store into the
 * static cookieStore and pushes matching JSESSIONID cookies into the WebView CookieManager. The
 * multipart call reuses that static store, so its session comes from the most recent GET or POST.
 */
package com.brinetec.android.plugin.http;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.zaltedex.express.smc.http.TrustAllSocketFactory;

public final class HttpUtil {
	/**
	 * Shared by all calls; assigned only in syncCookies and handed to the multipart client, so it
	 * holds the cookies of the last GET or POST.
	 */
	public static CookieStore cookieStore = null;
	/**
	 * Set by syncCookies to "JSESSIONID=<value>"; sessionId receives the bare value of the same
	 * cookie.
	 */
	public static String cookieHeader = null;
	public static String sessionId = null;
	/**
	 * Sent as the User-Agent by every client that createHttpClient builds, but not by the fallback
	 * default client.
	 */
	public static String userAgent = "Mozilla/5.0 (Linux; U; Android 4.2.1; zh-cn; AMOI N828 Build/JOP40D) "+
			"AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
	
	/**
	 * Returns null if any step throws, for example keystore or socket factory creation, so callers
	 * must null-check the result.
	 */
	public static DefaultHttpClient createHttpClient() {
		DefaultHttpClient client = null;
		try{
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        // Loading with null stream and password gives an empty keystore, which must be
	        // initialised before the factory can take it.
	        trustStore.load(null, null);

	        SSLSocketFactory sf = new TrustAllSocketFactory(trustStore);
	        // Hostnames must still match the server certificate, using the library's
	        // browser-compatible wildcard rules.
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
	        HttpParams params = new BasicHttpParams();
	        // Allows 10 s to connect, then up to 120 s of silence between reads before a socket
	        // timeout.
	        HttpConnectionParams.setConnectionTimeout(params, 10000);
	        HttpConnectionParams.setSoTimeout(params, 120000);
	        HttpConnectionParams.setSocketBufferSize(params, 8192);

	        HttpClientParams.setRedirecting(params, true);

	        // Set the specified user agent and register standard protocols.
	        HttpProtocolParams.setUserAgent(params, userAgent);
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params,HTTP.UTF_8);
	        SchemeRegistry schemeRegistry = new SchemeRegistry();
	        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        schemeRegistry.register(new Scheme("https", sf, 443));

	        // A new manager per client; each request method shuts it down once the body has been
	        // read.
	        ClientConnectionManager manager = new ThreadSafeClientConnManager(params,schemeRegistry);

	        client = new DefaultHttpClient(manager, params);
		}catch(Exception e){
			e.printStackTrace();
		}
		return client;
      }

	/**
	 * GET请求
	 * @param url - 请求的地址
	 * @param context - 上下文
	 */
	public static String httpGet(String url, Context context){
		String res = null;
		HttpGet get = new HttpGet(url);
		try {
			DefaultHttpClient client = createHttpClient();
			if(client == null){
				client = new DefaultHttpClient();
			}
			// Redirects are followed automatically because redirecting was enabled in the client
			// params.
			HttpResponse response = client.execute(get);
			
			// Cookies are synced before the status check, so cookies set on an error response
			// still reach the shared store and the WebView.
			syncCookies(url, context, client);
			
			int code = response.getStatusLine().getStatusCode();
			// The body must be read before the connection manager is shut down, since shutdown
			// closes the underlying connection.
			res = EntityUtils.toString(response.getEntity());
			client.getConnectionManager().shutdown();
			// For example, a 404 or 500 logs the error page under the tag "dbg" and returns null,
			// the same result as an exception.
			if(code!=200){
				Log.e("dbg", "返回码：" + code +"      错误页面：" + res);
				res = null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * POST请求
	 * @param url - 请求的地址
	 * @param params - 参数列表
	 * @param context - 上下文
	 */
	public static String httpPost(String url,ArrayList<NameValuePair> params, Context context) {
		String res = null;
		HttpPost post = new HttpPost(url);
		try {
			//设置提交内容
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// Same flow as httpGet, but the parameters are sent as a UTF-8 url-encoded form body,
			// and error bodies are discarded without logging.
			DefaultHttpClient client = createHttpClient();
			if(client == null){
				client = new DefaultHttpClient();
			}
			HttpResponse response = client.execute(post);
			
			syncCookies(url, context, client);	
			int code = response.getStatusLine().getStatusCode();
			res = EntityUtils.toString(response.getEntity());
			client.getConnectionManager().shutdown();
			if (code != 200) {
				res = null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 上传文件
	 * @param url - 请求的地址
	 * @param params - 参数列表
	 * @param files - 文件列表，键为参数名
	 */
	public static String httpPostMultipart(String url, ArrayList<NameValuePair> params, HashMap<String, File> files) {
		String res = null;
		HttpPost post = new HttpPost(url);
		try{
			MultipartEntity entity = new MultipartEntity();
			if(params!=null){
				for (NameValuePair tempParam : params) {
					// Each plain parameter becomes a UTF-8 text part named after its key.
					StringBody param = new StringBody(tempParam.getValue(),Charset.forName("UTF-8"));
					entity.addPart(tempParam.getName(),param);
				}
			}
			
			if(files!=null){
				// One file part per map entry, keyed by the map key; part order follows HashMap
				// iteration, not insertion order.
				for(String fileItem : files.keySet()) {
					entity.addPart(fileItem, new FileBody(files.get(fileItem)));
					post.setEntity(entity);
				}
			}
			
			// Attaches the entity even when files is null, so plain parameters are still sent.
			post.setEntity(entity);

			DefaultHttpClient client = createHttpClient();
			if(client == null){
				client = new DefaultHttpClient();
			}
			// Reuses the cookies captured by the last GET or POST; this method does not update
			// them afterwards.
			client.setCookieStore(cookieStore);
			HttpResponse response = client.execute(post);
			int code = response.getStatusLine().getStatusCode();
			res = EntityUtils.toString(response.getEntity());
			client.getConnectionManager().shutdown();
			if(code!=200){
				res = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 同步cookies信息到CookieManager
	 * @param url - 同步的地址
	 * @param context - 上下文
	 * @param client - 已执行请求的客户端
	 */
	private static void syncCookies(String url,Context context, DefaultHttpClient client){
		// Replaces the shared store with this client's store, which holds only cookies received on
		// this one request.
		cookieStore = client.getCookieStore();
		List<Cookie> cookies = cookieStore.getCookies();
		if (!cookies.isEmpty()) {
			// createInstance must run before getInstance at the end of this block.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			for(Cookie cookie : cookies){
				if("JSESSIONID".equals(cookie.getName()) && url.contains(cookie.getDomain())){
					cookieHeader = cookie.getName() + "=" + cookie.getValue();
					sessionId = cookie.getValue();
					cookieManager.setCookie(url, cookieHeader);
				}
			}
			// Flushes the cookies set above from memory to the WebView's persistent store.
			CookieSyncManager.getInstance().sync();
		}
	}
}
