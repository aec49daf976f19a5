/*
 * Holds the fields of one payment order and turns them into two linked outputs: a pipe-joined
 * string for signing and a JSON body for sending. toSignString walks the non-blank fields in one
 * fixed order, appending each value plus "|" and copying it into the shared params map under its
 * wire key. A caller signs that string, passes the result to setSignMsg, then calls toJson, which
 * adds signMsg to the same map. toJson carries only the fields that an earlier toSignString call
 * placed in params, so the calls must run in that order.
 */
package com.zaltedex.express.smc.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentRequest {

    /**
     * Map from wire key to value, filled as a side effect of toSignString and read by toJson.
     * Entries are only added or overwritten, so a field made blank after one toSignString call
     * keeps its old value here.
     */
    private Map<String, String> params = new HashMap<String, String>();

    private String charset;
    private String signType;
    private String signMsg;
    private String merchantNo;
    private String backUrl;
    private String requestTime;
    private String outMemberId;
    private String outMemberRegistTime;
    private String outMemberRegistIp;
    private String outMemberVerifyStatus;
    private String outMemberName;
    private String outMemberMobile;
    private String merchantOrderNo;
    private String productName;
    private String productDesc;
    private String currency;
    private String amount;
    private String pageUrl;
    private String notifyUrl;
    private String userIp;
    private String bankCardType;
    private String bankCode;
    private String exts;
    private String jsCallback;

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    /**
     * Builds the body from whatever params holds now plus signMsg, so toSignString must have run
     * first; before that the JSON holds only signMsg. Each call puts signMsg again, so the latest
     * setSignMsg value wins.
     */
    public JSONObject toJson() {
        this.params.put("signMsg", signMsg);
        return new JSONObject(this.params);
    }


    public void setCharset(String charset) {
        this.charset = charset;
    }
    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }
    public void setOutMemberId(String outMemberId) {
        this.outMemberId = outMemberId;
    }
    public void setOutMemberRegistTime(String outMemberRegistTime) {
        this.outMemberRegistTime = outMemberRegistTime;
    }
    public void setOutMemberRegistIp(String outMemberRegistIp) {
        this.outMemberRegistIp = outMemberRegistIp;
    }
    public void setOutMemberVerifyStatus(String outMemberVerifyStatus) {
        this.outMemberVerifyStatus = outMemberVerifyStatus;
    }
    public void setOutMemberName(String outMemberName) {
        this.outMemberName = outMemberName;
    }
    public void setOutMemberMobile(String outMemberMobile) {
        this.outMemberMobile = outMemberMobile;
    }
    public void setMerchantOrderNo(String merchantOrderNo) {
        this.merchantOrderNo = merchantOrderNo;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }
    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setSignMsg(String signMsg) {
        this.signMsg = signMsg;
    }

    /**
     * Treats null, empty and whitespace-only strings as blank; for example "  " trims to "" and
     * that field is skipped.
     */
    private boolean isBlank(String str) {
        return (str == null || "".equals(str.trim()) || str.length() == 0);
    }

    /**
     * The order of the checks below fixes the order of values in the signed string, so reordering
     * them changes the signature. Only values are joined, never keys. Example: merchantNo "M1",
     * charset "UTF-8", amount "10.00", signType "RSA" and every other field blank give
     * "M1|UTF-8|10.00|RSA|", with a bar after the last value too.
     */
    public String toSignString() {
        StringBuffer sb = new StringBuffer();
        if (!isBlank(merchantNo)) {
            sb.append(merchantNo);
            sb.append("|");
            this.params.put("merchantNo", merchantNo);
        }
        if (!isBlank(charset)) {
            sb.append(charset);
            sb.append("|");
            this.params.put("charset", charset);
        }
        if (!isBlank(requestTime)) {
            sb.append(requestTime);
            sb.append("|");
            this.params.put("requestTime", requestTime);
        }
        if (!isBlank(outMemberId)) {
            sb.append(outMemberId);
            sb.append("|");
            this.params.put("outMemberId", outMemberId);
        }
        if (!isBlank(outMemberRegistTime)) {
            sb.append(outMemberRegistTime);
            sb.append("|");
            this.params.put("outMemberRegistTime", outMemberRegistTime);
        }
        if (!isBlank(outMemberRegistIp)) {
            sb.append(outMemberRegistIp);
            sb.append("|");
            // The map key is spelled outMemberRegistIP with a capital IP, unlike the field name;
            // userIP further down follows the same spelling.
            this.params.put("outMemberRegistIP", outMemberRegistIp);
        }
        if (!isBlank(outMemberVerifyStatus)) {
            sb.append(outMemberVerifyStatus);
            sb.append("|");
            this.params.put("outMemberVerifyStatus", outMemberVerifyStatus);
        }
        if (!isBlank(outMemberName)) {
            sb.append(outMemberName);
            sb.append("|");
            this.params.put("outMemberName", outMemberName);
        }
        if (!isBlank(outMemberMobile)) {
            sb.append(outMemberMobile);
            sb.append("|");
            this.params.put("outMemberMobile", outMemberMobile);
        }
        if (!isBlank(merchantOrderNo)) {
            sb.append(merchantOrderNo);
            sb.append("|");
            this.params.put("merchantOrderNo", merchantOrderNo);
        }
        if (!isBlank(productName)) {
            sb.append(productName);
            sb.append("|");
            this.params.put("productName", productName);
        }
        if (!isBlank(productDesc)) {
            sb.append(productDesc);
            sb.append("|");
            this.params.put("productDesc", productDesc);
        }
        if (!isBlank(currency)) {
            sb.append(currency);
            sb.append("|");
            this.params.put("currency", currency);
        }
        if (!isBlank(amount)) {
            sb.append(amount);
            sb.append("|");
            this.params.put("amount", amount);
        }
        if (!isBlank(pageUrl)) {
            sb.append(pageUrl);
            sb.append("|");
            this.params.put("pageUrl", pageUrl);
        }
        if (!isBlank(notifyUrl)) {
            sb.append(notifyUrl);
            sb.append("|");
            this.params.put("notifyUrl", notifyUrl);
        }
        if (!isBlank(userIp)) {
            sb.append(userIp);
            sb.append("|");
            this.params.put("userIP", userIp);
        }
        if (!isBlank(bankCardType)) {
            sb.append(bankCardType);
            sb.append("|");
            this.params.put("bankCardType", bankCardType);
        }
        if (!isBlank(bankCode)) {
            sb.append(bankCode);
            sb.append("|");
            this.params.put("bankCode", bankCode);
        }
        if (!isBlank(exts)) {
            sb.append(exts);
            sb.append("|");
            this.params.put("exts", exts);
        }
        if (!isBlank(signType)) {
            sb.append(signType);
            sb.append("|");
            this.params.put("signType", signType);
        }
        // jsCallback and backUrl go into the JSON body but not into the signed string, so changing
        // them leaves the signature unchanged.
        if(!isBlank(jsCallback)){
            this.params.put("jsCallback", jsCallback);
        }

        if(!isBlank(backUrl)){
            this.params.put("backUrl", backUrl);
        }

        if(!isBlank(signType) && !isBlank(charset)){
            this.params.put("charset", charset);
        }

        // Returns an empty string when every field is blank.
        return sb.toString();
    }

}
