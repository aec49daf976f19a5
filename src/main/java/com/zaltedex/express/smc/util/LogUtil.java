/*
 * Thin switch over android.util.Log: every method does nothing until setEnabled(true) is called,
 * and null messages or throwables are dropped.
 */
package com.zaltedex.express.smc.util;

import android.util.Log;

public class LogUtil {
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        LogUtil.enabled = enabled;
    }

    public static void debug(String tag, String info) {
        if (enabled && null != info)
            Log.d(tag, info);
    }

    public static void info(String tag, String info) {
        if (enabled && null != info)
            Log.i(tag, info);
    }

    public static void error(String tag, Throwable e) {
        if (enabled && null != e) {
            Log.e(tag, e.getMessage(), e);
        }
    }
}
