/*
 * A successful payment's message and amount, as PayActivity passes it to paymentSuccess.
 */
package com.valnonor.sdk.domain;

public class PaymentCallbackInfo {
    public String msg;
    public double money;

    public PaymentCallbackInfo(String msg, double money) {
        this.msg = msg;
        this.money = money;
    }
}
