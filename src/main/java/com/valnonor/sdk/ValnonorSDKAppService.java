package com.valnonor.sdk;

import com.valnonor.sdk.domain.DeviceInfo;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.UserInfo;

/**
 * The SDK's state: the settings that ValnonorSDKManager reads, the logged-in user and the listeners
 * of the open login and pay screens.
 */
public class ValnonorSDKAppService {
    public static UserInfo userInfo;
    public static DeviceInfo deviceInfo;
    public static String gameId;
    public static String agentId;
    public static String channelId;
    public static OnLoginListener onLoginListener;
    public static OnPaymentListener onPaymentListener;
}
