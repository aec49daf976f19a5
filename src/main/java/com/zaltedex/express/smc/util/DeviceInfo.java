/*
 * Gathers device identifiers into one JSON object: IMEI, Wi-Fi MAC, up to two IMSIs and phone
 * numbers, model, brand and two fixed tags. A single instance, built on the first getInstance
 * call, holds the system services and a DualSimHelper. toJson prefers the helper's per-slot values
 * and falls back to TelephonyManager when slot 0 gives nothing. When no IMEI can be read, getImei
 * supplies a random ID kept in shared preferences, so later calls get the same value back.
 */
package com.zaltedex.express.smc.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dualsim.telephony.support.DualSimHelper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private static DeviceInfo instance;

    private Activity activity;

    private WifiManager wifiManager;

    private TelephonyManager telephonyManager;

    private ConnectivityManager connectivityManager;

    private SharedPreferences prefs;

    private boolean flag = false;

    private DualSimHelper simHelper;

    // 双卡信息
    public static boolean dualSim = false;

    private final static int defaultValue = -1;

    private DeviceInfo(Activity activity) {
        this.activity = activity;
        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        prefs = activity.getSharedPreferences("smc_device_info", 0);

        // 双卡的情况
        simHelper = new DualSimHelper(activity);
        if (simHelper.isDualSim()) {
            // dualSim is static and is only ever set to true, so it stays true for the process
            // once any instance sees two cards.
            dualSim = true;
            FileLogger.logMessage("MobileHelper double cards");
        }
    }

    /**
     * Lazy singleton without synchronization. Only the Activity from the first call is kept, and
     * the arguments of later calls are ignored.
     */
    public static DeviceInfo getInstance(Activity activity) {
        if (instance == null) {
            instance = new DeviceInfo(activity);
        }
        return instance;
    }

    /**
     * Returns true when the string has at least one character other than '0'. "000000", "" and
     * null give false, while "0012" gives true.
     */
    private boolean isNonZero(String str) {
        boolean ret = false;
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); ++i) {
                if (str.charAt(i) != '0') {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * A device ID that is empty or all zeros is replaced by a 32-character hex string made from a
     * random UUID with its dashes removed. That string is written once under the key "imei" and
     * read back on every later fallback.
     */
    private String getImei() {
        String imei = this.telephonyManager.getDeviceId();
        boolean isNonZero = this.isNonZero(imei);
        if (!TextUtils.isEmpty(imei) && isNonZero) {
            return imei;
        }
        if (TextUtils.isEmpty(imei) || !isNonZero) {
            if ("".equals(this.prefs.getString("imei", ""))) {
                imei = UUID.randomUUID().toString().replaceAll("-", "");
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("imei", imei);
                editor.commit();
            } else {
                imei = this.prefs.getString("imei", "");
            }

        }

        return imei;
    }

    private String getMacAddress() {
        WifiInfo info = this.wifiManager.getConnectionInfo();
        return info.getMacAddress();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The IMEI falls back in order: slot 0, then slot 1, then getImei.
        String imei_0 = simHelper.getImei(0);
        if (StringUtils.isBlank(imei_0)) {
            String imei_1 = simHelper.getImei(1);
            if (StringUtils.isBlank(imei_1)) {
                imei_0 = getImei();
            } else {
                imei_0 = imei_1;
            }

        }
        json.put("imei", imei_0);
        json.put("wifiMac", getMacAddress());

        String imsi_0 = simHelper.getImsi(0);
        json.put("imsi1", imsi_0 == null ? "" : imsi_0);
        String imsi_1 = simHelper.getImsi(1);
        json.put("imsi2", imsi_1 == null ? "" : imsi_1);
        // 不是   需要  都不是的话  直接用该方法支持的卡
        if (StringUtils.isBlank(imsi_0)) {
            // When slot 0 has no IMSI, imsi1 is replaced by the TelephonyManager subscriber ID, or
            // by "" if that is null.
            json.put("imsi1", telephonyManager.getSubscriberId() == null ? "" : telephonyManager.getSubscriberId());
        } else if (imsi_0.equals(imsi_1)) {
            // The same IMSI in both slots is treated as one card, so imsi2 is cleared.
            json.put("imsi2", "");
        }
        String phoneNo1_0 = simHelper.getPhoneNumber(0);
        json.put("phoneNo1", phoneNo1_0);
        String phoneNo2_1 = simHelper.getPhoneNumber(1);
        json.put("phoneNo2", phoneNo2_1);
        // 不是   需要  都不是的话  直接用该方法
        if (StringUtils.isBlank(phoneNo1_0)) {
            // Phone numbers follow the same scheme as the IMSIs: a blank slot 0 falls back to the
            // line-1 number, and a number repeated in slot 1 is blanked.
            json.put("phoneNo1", telephonyManager.getLine1Number() == null ? "" : telephonyManager.getLine1Number());
        } else if (phoneNo1_0.equals(phoneNo2_1)) {
            json.put("phoneNo2", "");
        }

        json.put("model", Build.MODEL);
        json.put("brand", Build.BRAND);


        json.put("TerminalType", "ExpressSMC_Android");
        json.put("AcquireFrom", "Android_SDK_V1.0.4");
        return json;
    }
}
