/*
 * Formats the device's current local time as a fourteen-digit yyyyMMddHHmmss stamp.
 */
package com.valnonor.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
