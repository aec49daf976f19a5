/*
 * Shares one instance built from the application context, with the server address read from
 * ConfigStore when that instance is built. login, createPayOrder and getPayUrl each turn their
 * input into JSON text and hand it to post, which sends it with HttpUtil and turns the answer into
 * a ResultCode.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.brinetec.android.plugin.http.HttpUtil;
import com.valnonor.sdk.domain.ResultCode;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the SDK server, whose address is the setting serverUrl. Each call posts its JSON as the
 * form field "data" and never returns null: a failure is a ResultCode with code != 1 and a message.
 */
public class NetworkService {

    private static NetworkService instance;
    private Context context;
    private String serverUrl;

    private NetworkService(Context context) {
        this.context = context;
        this.serverUrl = ConfigStore.getInstance(context).getString("serverUrl");
    }

    public static synchronized NetworkService getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkService(context.getApplicationContext());
        }
        return instance;
    }

    public ResultCode login(String username, String password) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("u", username);
        obj.put("p", password);
        return post("login", obj.toString());
    }

    public ResultCode createPayOrder(String payway, double amount, String username, String roleId, String serverId,
                                     String gameId, String orderNo, String deviceId, String agentId, String channelId,
                                     String productName, String productDesc, String callbackUrl, String attach) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("z", payway);
        // The amount becomes text through double concatenation, so 6 is sent as "6.0" and 0.1 as
        // "0.1".
        obj.put("b", amount + "");
        obj.put("c", username);
        obj.put("d", roleId);
        obj.put("e", serverId);
        obj.put("f", gameId);
        obj.put("os", "an");
        obj.put("x", orderNo);
        obj.put("h", deviceId);
        obj.put("j", agentId);
        obj.put("k", channelId);
        obj.put("l", productName);
        obj.put("y", productDesc);
        obj.put("n", attach);
        obj.put("g", callbackUrl);
        return post("order", obj.toString());
    }

    public ResultCode getPayUrl(String json) {
        // The caller's JSON text is posted as is, without checks.
        return post("payurl", json);
    }

    private ResultCode post(String path, String json) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", json));
        // The path is appended directly, so serverUrl must end with its separator: a serverUrl
        // ending in "/api/" posts login to ".../api/login".
        String answer = HttpUtil.httpPost(serverUrl + path, params, context);
        ResultCode result = new ResultCode();
        // No answer gives code 0, with the app's net_error string as the message.
        if (answer == null) {
            result.msg = context.getString(MResource.getIdByName(context, "string", "net_error"));
            return result;
        }
        try {
            JSONObject obj = new JSONObject(answer);
            // Fields absent from the answer default to 0 or "", so an answer without a code counts
            // as a failure.
            result.code = obj.optInt("code");
            result.msg = obj.optString("msg");
            result.data = obj.optString("data");
            result.url = obj.optString("url");
        } catch (JSONException e) {
            // An answer that is not JSON keeps code 0 and puts the raw answer into the message.
            result.msg = "服务器返回数据错误:" + answer;
        }
        return result;
    }
}
