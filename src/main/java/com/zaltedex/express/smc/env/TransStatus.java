/*
 * Maps two-digit transaction status codes to enum constants with Chinese descriptions, and
 * classifies JSON messages by their "transStatus" field. Lookups go through a code-keyed map built
 * once in a static block. Null, empty or unparsable input, a missing field or an unknown code all
 * count as failed and never as successful.
 */
package com.zaltedex.express.smc.env;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum TransStatus {

    PROCESSING("00", "等待付款中"),

    SUCC("01", "付款成功"),

    FAIL("02", "付款失败"),

    TIMEOUT("03", "过期"),

    CANELSUCC("04", "撤销成功"),

    REFUNDPROCESSING("05", "退款中"),

    REFUNDSUCC("06", "退款成功"),

    REFUNDFAIL("07", "退款失败"),

    PARTREFUNDSUCCESS("08", "部分退款成功");

    private String code;

    private String description;

    TransStatus(String code, String description) {
        this.code = code;
        this.description = description;
    }
    
    private boolean isFailStatus() {
        return TransStatus.FAIL == this;
    }

    private boolean isSuccessStatus() {
        return TransStatus.SUCC == this;
    }
    
    private static Map<String, TransStatus> statusByCode;

    static {
        // The static block runs after every constant is constructed, so values() returns all nine.
        statusByCode = new HashMap<String, TransStatus>();
        for (TransStatus status : values()) {
            statusByCode.put(status.code, status);
        }
    }
    
    /**
     * For example, {"transStatus":"01"} gives true; "00", "06" or an unreadable message give
     * false.
     */
    public static boolean isSuccess(String transStatusMessage) {
        TransStatus transStatus = parseTransStatus(transStatusMessage);
        return transStatus != null ? transStatus.isSuccessStatus() : false;
    }

    /**
     * For example, "02" gives true, "00" gives false, and "{}" or null gives true because nothing
     * could be parsed.
     */
    public static boolean isFailed(String transStatusMessage) {
        TransStatus transStatus = parseTransStatus(transStatusMessage);
        return transStatus != null ? transStatus.isFailStatus() : true;
    }
    
    /**
     * Returns null for any code not listed, for example "09".
     */
    public static TransStatus fromCode(String code) {
        return statusByCode.get(code);
     }
    
    private static TransStatus parseTransStatus(String transStatusMessage) {
        try {
            if (transStatusMessage == null || "".equals(transStatusMessage)) {
                return null;
            }
            JSONObject transaction = new JSONObject(transStatusMessage);
            // The null fallback makes a missing key return null; a numeric value such as 1 becomes
            // "1", which matches no code.
            String status = transaction.optString("transStatus", null);
            return status != null ? TransStatus.fromCode(status) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
