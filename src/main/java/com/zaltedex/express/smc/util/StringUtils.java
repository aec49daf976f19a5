package com.zaltedex.express.smc.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 移动手机
     */
    static Pattern mobilePattern = Pattern.compile("^((13[0-9])|(14[5,7])|(15[0-9])|(18[0-9]))\\d{8}$");
    /**
     * 中国移动
     */
    static Pattern chinaMobilePattern = Pattern.compile("^((13[4-9])|(147)|(15[0-2,7-9])|(18[2,3,4,7,8]))\\d{8}$");
    /**
     * 中国联通
     */
    static Pattern chinaUnicomPattern = Pattern.compile("^((13[0-2])|145|(15[2,5-6])|(18[5-6]))\\d{8}$");
    /**
     * 中国电信
     */
    static Pattern chinaTelecomPattern = Pattern.compile("^((133)|(153)|(18[0-1,9]))\\d{8}$");

    /**
     * 数字
     */
    static Pattern decimalPattern = Pattern.compile("^[0-9]*(\\.?)[0-9]*$");

    /**
     * <p>
     * Checks if a String is whitespace, empty ("") or null.
     * </p>
     *
     * <pre>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank(&quot;&quot;)        = true
     * StringUtils.isBlank(&quot; &quot;)       = true
     * StringUtils.isBlank(&quot;bob&quot;)     = false
     * StringUtils.isBlank(&quot;  bob  &quot;) = false
     * </pre>
     *
     * @param str the String to check, may be null
     * @return <code>true</code> if the String is null, empty or whitespace
     */
    public static boolean isBlank(String str) {
        return (str == null || "".equals(str.trim()) || str.length() == 0);
    }

    /**
     * <pre>
     * StringUtils.isNotBlank(null)      = false
     * StringUtils.isNotBlank("")        = false
     * StringUtils.isNotBlank(" ")       = false
     * StringUtils.isNotBlank("bob")     = true
     * StringUtils.isNotBlank("  bob  ") = true
     * </pre>
     *
     * @param str the String to check, may be null
     * @return <code>true</code> if the String is not empty and not null
     */
    public static boolean isNotBlank(String str) {
        return !StringUtils.isBlank(str);
    }

    public static byte[] getBytes(String str, String charset) {
        byte[] bytes = null;
        if (charset == null || "".equals(charset)) {
            bytes = str.getBytes();
        } else {
            try {
                bytes = str.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException("Not support:" + charset, e);
            }
        }
        return bytes;
    }
}
