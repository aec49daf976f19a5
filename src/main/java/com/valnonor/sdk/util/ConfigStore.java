package com.valnonor.sdk.util;

import android.content.Context;

import java.util.Scanner;

import org.json.JSONObject;

/**
 * The SDK's settings, read once from the app's asset valnonor_config.json.
 */
public class ConfigStore {

    private static ConfigStore instance;
    private JSONObject config = new JSONObject();

    private ConfigStore(Context context) {
        try {
            Scanner scanner = new Scanner(context.getAssets().open("valnonor_config.json"), "UTF-8");
            config = new JSONObject(scanner.useDelimiter("\\A").next());
            scanner.close();
        } catch (Exception e) {
            Logger.msg("读取SDK配置失败:" + e);
        }
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The setting as text (a JSON object setting as its JSON text), "" when absent.
     */
    public String getString(String key) {
        return config.optString(key);
    }
}
