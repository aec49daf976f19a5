/*
 * Exercises HttpUtil's GET, form POST and multipart POST against a local HttpServer. The tests
 * check returned bodies, status handling and where the JSESSIONID cookie ends up: HttpUtil's
 * static cookieStore, cookieHeader and sessionId, and the WebView CookieManager. The server
 * records the last request body and Cookie header, and answers each path with re: followed by that
 * path.
 */
package com.brinetec.android.plugin;

import static org.junit.Assert.*;

import android.content.Context;
import android.webkit.CookieManager;
import com.brinetec.android.plugin.http.HttpUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	HttpServer server;
	String base;
	/**
	 * Volatile because the handler writes these fields on the server's thread and the test reads
	 * them on its own.
	 */
	volatile String body, cookie;
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// These fields are static, so without this reset a session from one test would leak into
		// the next.
		HttpUtil.cookieStore = null; HttpUtil.cookieHeader = null; HttpUtil.sessionId = null;
		// Port 0 lets the OS pick a free port; base is built from the bound address afterwards.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			cookie = ex.getRequestHeaders().getFirst("Cookie");
			int code = p.equals("/err") ? 500 : 200;
			// The Domain attribute names base's host, so this is the session of the URL's domain.
			if (p.equals("/login")) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc; Domain=127.0.0.1; Path=/");
			if (p.equals("/sso")) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=xyz; Path=/");
			// Redirects to the same server through an IPv4-mapped IPv6 host, so /sso sets its
			// cookie under a different host name than base.
			if (p.equals("/redir")) { code = 302; ex.getResponseHeaders().add("Location", "http://[::ffff:127.0.0.1]:" + server.getAddress().getPort() + "/sso"); }
			// Each reply echoes its path, so /ok gives re:/ok and asserts can tell which path
			// answered.
			byte[] out = ("re:" + p).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() { server.stop(0); }

	@Test // body on 200, null on 500
	public void getReturnsBodyOnlyOn200() {
		assertEquals("re:/ok", HttpUtil.httpGet(base + "/ok", ctx));
		assertNull(HttpUtil.httpGet(base + "/err", ctx));
	}

	@Test // JSESSIONID of the url's domain is synced; one set by another host (after a redirect) is not
	public void syncsOnlySessionCookieOfUrlDomain() {
		assertEquals("re:/login", HttpUtil.httpGet(base + "/login", ctx));
		assertEquals("abc", HttpUtil.sessionId);
		assertEquals("JSESSIONID=abc", HttpUtil.cookieHeader);
		assertEquals("JSESSIONID=abc", CookieManager.getInstance().getCookie(base + "/login"));
		assertEquals("re:/sso", HttpUtil.httpGet(base + "/redir", ctx));
		// The client store keeps the redirect's xyz cookie, while sessionId and CookieManager
		// still hold abc.
		assertEquals("xyz", HttpUtil.cookieStore.getCookies().get(0).getValue());
		assertEquals("abc", HttpUtil.sessionId);
		assertEquals("JSESSIONID=abc", CookieManager.getInstance().getCookie(base + "/redir"));
	}

	@Test // form fields are posted
	public void postSendsFormFields() {
		ArrayList<NameValuePair> ps = new ArrayList<>(List.of(new BasicNameValuePair("user", "bob"), new BasicNameValuePair("n", "1")));
		assertEquals("re:/form", HttpUtil.httpPost(base + "/form", ps, ctx));
		// Fields arrive URL-encoded, in list order.
		assertEquals("user=bob&n=1", body);
	}

	@Test // multipart carries field, file and the saved session cookie
	public void multipartSendsFieldFileAndSessionCookie() throws Exception {
		// Logs in first so that JSESSIONID=abc is stored before the upload.
		HttpUtil.httpGet(base + "/login", ctx);
		File f = File.createTempFile("upload", ".txt");
		f.deleteOnExit();
		Files.writeString(f.toPath(), "file-content");
		HashMap<String, File> files = new HashMap<>(Map.of("upload", f));
		ArrayList<NameValuePair> ps = new ArrayList<>(List.of(new BasicNameValuePair("title", "hello")));
		assertEquals("re:/up", HttpUtil.httpPostMultipart(base + "/up", ps, files));
		for (String s : new String[] {"name=\"title\"", "hello", "name=\"upload\"", "filename=\"" + f.getName() + "\"", "file-content"})
			assertTrue(s, body.contains(s));
		// The session cookie reaches this request even though httpPostMultipart is given no
		// Context.
		assertEquals("JSESSIONID=abc", cookie);
	}
}
