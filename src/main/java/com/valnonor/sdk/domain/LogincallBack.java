package com.valnonor.sdk.domain;

/**
 * A successful login, as the SDK server answered it.
 */
public class LogincallBack {
    public String username;
    public String logintime;
    public String sign;

    public LogincallBack(String username, String logintime, String sign) {
        this.username = username;
        this.logintime = logintime;
        this.sign = sign;
    }
}
