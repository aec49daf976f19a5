/*
 * Exposes methods that the Unity side calls to start SDK login and payment. Each posts its work to
 * the main looper, so the SDK UI runs on the UI thread. Results go back through UnitySendMessage:
 * JSON strings on success, the bare message string on failure, plus Toasts. onCreate fetches the
 * SDK manager, and showLogin and the lifecycle hooks reuse it; onResume shows the float view and
 * onStop removes it. A Baidu channel id stored through the static setter is added to the login
 * result when it is non-empty.
 */
package com.mibelia.sm2018;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between Unity and the Valnonor SDK. Results go back to the Unity object "GameContainer"
 * through UnitySendMessage.
 */
public class MainActivity extends UnityPlayerActivity{
    /**
     * Assigned in onCreate before showLogin, onResume or onStop read it. showPayment and
     * testPayment reassign it from getInstance with the application context.
     */
    private ValnonorSDKManager sdkmanager;

    /**
     * Static so saveBaiduChannelID can store it without an activity instance. It is read only on
     * login success, so an id saved after login reaches Unity only at the next login.
     */
    private static String baiduChannelID;

    private Map<String, String> shopItemsChinese;
    private Map<String, String> shopItemsReverse;

    /**
     * Expects a JSON object with string fields productName, productCode, roleID, price,
     * productDesc, customerID, serverID and callbackMessage.
     */
    public void showPayment(final String jsonPayment) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String productName = "";
                String productCode;
                String roleID = "";
                String price = "";
                String productDesc = "";
                String customerID = "";
                String serverID = "";
                String callbackMessage = "";
                try {
                    JSONObject jsObj = new JSONObject(jsonPayment);
                    productName = jsObj.getString("productName");
                    productCode = jsObj.getString("productCode");
                    roleID = jsObj.getString("roleID");
                    price = jsObj.getString("price");
                    productDesc = jsObj.getString("productDesc");
                    customerID = jsObj.getString("customerID");
                    serverID = jsObj.getString("serverID");
                    callbackMessage = jsObj.getString("callbackMessage");
                }catch (JSONException ex){return;}

                sdkmanager = ValnonorSDKManager.getInstance(getApplicationContext());
                // roleID, serverID, productName, productDesc and callbackMessage go to the SDK,
                // with "1" fixed as the second argument.
                sdkmanager.showPay(getApplicationContext(),roleID, "1", serverID, productName, productDesc, callbackMessage, new OnPaymentListener() {

                    @Override
                    public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
                        JSONObject jsObj = new JSONObject();
                        try {
                            jsObj.put("message", paymentCallbackInfo.msg);
                            // productCode is sent back under the key productName. It is declared
                            // without an initializer and is definitely assigned once, because the
                            // catch returns, which lets the anonymous listener capture it.
                            jsObj.put("productName", productCode);
                            UnityPlayer.UnitySendMessage("GameContainer", "ValnoNorPaymentSuccess", jsObj.toString());
                        }catch (JSONException ex){}
                        // The Toast still shows even when building the JSON fails, because the
                        // catch above is empty.
                        Toast.makeText(getApplication(),
                                "充值成功" + paymentCallbackInfo.money + "消息提示:" + paymentCallbackInfo.msg,
                                Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void paymentError(PaymentErrorMsg paymentErrorMsg) {
                        // The failure message is the raw msg string, not JSON, so the Unity
                        // handlers must parse success and failure messages differently.
                        UnityPlayer.UnitySendMessage("GameContainer", "ValnoNorPaymentFail", paymentErrorMsg.msg);
                        Toast.makeText(getApplication(),
                                "失败code:" + paymentErrorMsg.code + "  ErrorMsg:"
                                        + paymentErrorMsg.msg + "  金额" + paymentErrorMsg.money, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

    }

    public void showLogin() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Relies on the sdkmanager set in onCreate; this method does not call getInstance
                // itself.
                sdkmanager.showLogin(getApplicationContext(), true,
                        new OnLoginListener() {
                            @Override
                            public void loginSuccess(LogincallBack logincallback) {
                                Log.d("valnonor", "login success");
                                // Shows the float view right after login as well as in onResume.
                                sdkmanager.showFloatView();

                                JSONObject jsObj = new JSONObject();
                                try {
                                    jsObj.put("userName", logincallback.username);
                                    jsObj.put("loginTime", logincallback.logintime);
                                    jsObj.put("sign", logincallback.sign);
                                    // A null or empty id is left out of the JSON, so the Unity
                                    // side must treat baiduChannelID as optional.
                                    if(baiduChannelID != null && baiduChannelID.length() > 0){
                                        jsObj.put("baiduChannelID", baiduChannelID);
                                        Log.d("baidupush", "loginBaiduChannelIDNative channelID" + baiduChannelID);
                                    }else{
                                        Log.d("baidupush", "unable to retrieve channel id");
                                    }
                                    // Sent only if every put succeeds; a JSONException silently
                                    // drops the success message.
                                    UnityPlayer.UnitySendMessage("GameContainer", "ValnoNorLogInSuccess",jsObj.toString());
                                }catch (JSONException ex){}
                            }

                            @Override
                            public void loginError(LoginErrorMsg loginErrorMsg) {
                                // Code 9999 only suppresses the Toast. Unity still receives
                                // ValnoNorLoginFail with the message.
                                if (loginErrorMsg.code != 9999) {
                                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                                }
                                // Sent for every error code, including 9999.
                                UnityPlayer.UnitySendMessage("GameContainer", "ValnoNorLoginFail",loginErrorMsg.msg);
                            }
                        });
            }
        });
    }

    public static void saveBaiduChannelID(String channelID){
        Log.d("baidupush", "saveBaiduChannelIDNative channelID" + channelID);
        // Overwrites any earlier id; the new value takes effect at the next login success.
        baiduChannelID = channelID;
    }

    /**
     * Same flow as showPayment, but with fixed literal arguments, and the success JSON carries
     * only the message without a productName.
     */
    public void testPayment()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run(){
                sdkmanager = ValnonorSDKManager.getInstance(getApplicationContext());
                sdkmanager.showPay(getApplicationContext(),"roleid", "1", "1", "魔神", "金币", "迷你游戏", new OnPaymentListener() {
                    @Override
                    public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
                        JSONObject jsObj = new JSONObject();
                        try {
                            jsObj.put("message", paymentCallbackInfo.msg);
                            UnityPlayer.UnitySendMessage("GameContainer", "ValnoNorPaymentSuccess", jsObj.toString());
                        }catch (JSONException ex){}
                        Toast.makeText(getApplication(),
                                "充值成功" + paymentCallbackInfo.money + "消息提示:" + paymentCallbackInfo.msg,
                                Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void paymentError(PaymentErrorMsg paymentErrorMsg) {
                        UnityPlayer.UnitySendMessage("GameContainer", "ValnoNorPaymentFail", paymentErrorMsg.msg);
                        Toast.makeText(getApplication(),
                                "失败code:" + paymentErrorMsg.code + "  ErrorMsg:"
                                        + paymentErrorMsg.msg + "  金额" + paymentErrorMsg.money, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        //将浮动按钮移除
        sdkmanager.removeFloatView();
        // The float view is removed before super.onStop runs.
        super.onStop();
    }

    @Override
    protected void onResume() {

        //将浮动按钮展示
        sdkmanager.showFloatView();
        // Shows the float view before super.onResume.
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Passes the activity as the context here, while the payment methods pass
        // getApplicationContext to getInstance.
        sdkmanager = ValnonorSDKManager.getInstance(this);

        Log.d("pushtest", "onCreate called");
    }
}
