/*
 * Thin wrapper over android.util.Base64; encoded output is a single line with no line breaks.
 */
package com.zaltedex.express.smc.signing;

import android.util.Base64;

public class Base64Codec {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
