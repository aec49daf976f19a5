package com.valnonor.sdk.domain;

/**
 * The SDK server's answer: code 1 is success; data is the JSON text of the answer's data.
 */
public class ResultCode {
    public int code;
    public String msg;
    public String data;
    public String url;
}
