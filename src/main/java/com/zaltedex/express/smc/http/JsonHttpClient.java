/*
 * A singleton BaseHttpClient subclass whose response handler turns an HTTP response body into a
 * JSONObject. It exposes the handler through getResponseHandler; handleResponse logs the raw body
 * and then parses it. A missing entity yields null, and a body that is not a JSON object throws.
 */
package com.zaltedex.express.smc.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.zaltedex.express.smc.util.LogUtil;

public class JsonHttpClient extends BaseHttpClient {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static JsonHttpClient instance = new JsonHttpClient();

    private JsonHttpClient() {
    }

    public static JsonHttpClient getInstance() {
        return instance;
    }

    private class JsonResponseHandler implements ResponseHandler<JSONObject> {
        public JSONObject parseResponse(final HttpResponse response)
                throws ClientProtocolException, IOException {

            HttpEntity entity = null;
            JSONObject result= null;

            entity = response.getEntity();

            if (entity != null) {
                // new String(bytes) decodes with the platform default charset, regardless of any
                // charset in the response's Content-Type.
                String responseMessage = new String(EntityUtils.toByteArray(entity));
                LogUtil.info("JsonHttpClient", "response message: " + responseMessage);
                try {
                    result = new JSONObject(responseMessage);
                } catch (JSONException e) {
                    // Wrapping keeps the handler's declared exception types while carrying the
                    // JSONException as the cause.
                    throw new ClientProtocolException("response is not a JSON object", e);
                }
            }
            // Null when there is no entity; a body that is not a JSON object throws.
            return result;
        }

        @Override
        public JSONObject handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            return parseResponse(response);
        }
    }

    /**
     * One handler instance is shared by all callers; it keeps no per-request state.
     */
    private ResponseHandler<JSONObject> responseHandler = new JsonResponseHandler();


    @Override
    public ResponseHandler<JSONObject> getResponseHandler() {
        return responseHandler;
    }

}
