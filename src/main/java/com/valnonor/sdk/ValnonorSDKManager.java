/*
 * Keeps one shared instance that copies the game, agent and channel settings and the device's
 * Android ID into ValnonorSDKAppService's static fields the first time it is created. showLogin
 * and showPay put the caller's listener in those statics before starting LoginActivity or
 * PayActivity, and those screens read it from there, so each call replaces the listener set by the
 * one before. The floating button is a TextView added to the content of the most recent Activity
 * passed to getInstance.
 */
package com.valnonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.DeviceInfo;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.util.ConfigStore;

/**
 * The SDK's entry point: login and pay screens and the floating button over the game's activity.
 */
public class ValnonorSDKManager {

    private static ValnonorSDKManager instance;
    private Activity activity;
    private TextView floatView;

    private ValnonorSDKManager(Context context) {
        ConfigStore config = ConfigStore.getInstance(context);
        ValnonorSDKAppService.gameId = config.getString("gameId");
        ValnonorSDKAppService.agentId = config.getString("agentId");
        ValnonorSDKAppService.channelId = config.getString("channelId");
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ValnonorSDKAppService.deviceInfo = deviceInfo;
    }

    /**
     * The one instance; an Activity passed in becomes the one the floating button shows over.
     */
    public static synchronized ValnonorSDKManager getInstance(Context context) {
        // The constructor runs only with the first caller's context; later calls with other
        // contexts change nothing but the stored activity.
        if (instance == null) {
            instance = new ValnonorSDKManager(context);
        }
        if (context instanceof Activity) {
            instance.activity = (Activity) context;
        }
        return instance;
    }

    public void showLogin(Context context, boolean showLoginView, OnLoginListener listener) {
        ValnonorSDKAppService.onLoginListener = listener;
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a context that is not an Activity, such as the application, start the
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void showPay(Context context, String roleId, String money, String serverId, String productName,
                        String productDesc, String attach, OnPaymentListener listener) {
        ValnonorSDKAppService.onPaymentListener = listener;
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("roleid", roleId);
        intent.putExtra("serverid", serverId);
        // The price text is parsed here, so "6" travels as 6.0, and text that is not a number
        // throws NumberFormatException before anything starts.
        intent.putExtra("money", Double.parseDouble(money));
        intent.putExtra("productname", productName);
        intent.putExtra("productdesc", productDesc);
        intent.putExtra("fcallbackurl", ConfigStore.getInstance(context).getString("fcallbackurl"));
        intent.putExtra("attach", attach);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void showFloatView() {
        // A TextView is bound to the context that made it, so a new one is built whenever the
        // current activity differs from the button's.
        if (floatView == null || floatView.getContext() != activity) {
            floatView = new TextView(activity);
            floatView.setText("助手");
            floatView.setTextColor(Color.WHITE);
            floatView.setBackgroundColor(0xFF1565C0);
            floatView.setPadding(24, 24, 24, 24);
        }
        // Adding only when the button has no parent keeps repeated calls from placing it twice.
        if (floatView.getParent() == null) {
            activity.addContentView(floatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
    }

    public void removeFloatView() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
    }
}
