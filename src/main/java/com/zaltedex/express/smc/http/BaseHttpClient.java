/*
 * Posts a JSON body as UTF-8 and lets the subclass's response handler turn the reply into the
 * JSONObject that post returns. Each post builds its own client and connection manager with fixed
 * timeouts and shuts them down in finally, so nothing is pooled between calls.
 */
package com.zaltedex.express.smc.http;

import java.security.KeyStore;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Posts JSON to the gateway and hands the response to the subclass's handler.
 */
public abstract class BaseHttpClient {

    /**
     * Fetched anew on every post; whatever it returns, null included, is post's result, and
     * whatever it throws leaves post.
     */
    public abstract ResponseHandler<JSONObject> getResponseHandler();

    public JSONObject post(String url, JSONObject body) throws Exception {
        HttpPost post = new HttpPost(url);
        // The explicit charset keeps non-ASCII order fields intact instead of using the library's
        // default encoding.
        StringEntity entity = new StringEntity(body.toString(), "UTF-8");
        entity.setContentType("application/json");
        post.setEntity(entity);
        DefaultHttpClient client = createHttpClient();
        try {
            return client.execute(post, getResponseHandler());
        } finally {
            // Runs on success and on failure, closing the sockets of this one-off manager.
            client.getConnectionManager().shutdown();
        }
    }

    private DefaultHttpClient createHttpClient() throws Exception {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A null stream and password give an empty, freshly initialised key store.
        trustStore.load(null, null);
        HttpParams params = new BasicHttpParams();
        // Ten seconds to connect and thirty to wait for data; running out of either makes execute
        // throw out of post.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Registering both schemes lets the base URL use plain or secure HTTP on the usual ports.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", new TrustAllSocketFactory(trustStore), 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }
}
