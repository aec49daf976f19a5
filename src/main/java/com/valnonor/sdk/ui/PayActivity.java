/*
 * Shows one pay way's fragment inside fl_pay_content, chosen by the checked radio button, and
 * reports the card payment's outcome to the OnPaymentListener that ValnonorSDKAppService holds.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.util.MResource;

/**
 * The SDK's pay screen: the three pay ways, one shown at a time. The card payment's result
 * (request 1001) goes to the game's listener and closes the screen.
 */
public class PayActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_pay"));
        RadioGroup payWays = findViewById(MResource.getIdByName(this, "id", "rg_pay_way"));
        payWays.setOnCheckedChangeListener(this);
        // Checking rb_sft here fires onCheckedChanged, so the screen opens with ZalteDexFragment
        // already placed.
        payWays.check(MResource.getIdByName(this, "id", "rb_sft"));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment fragment;
        if (checkedId == MResource.getIdByName(this, "id", "rb_wx")) {
            fragment = new XQTWeChatH5Fragment();
        } else if (checkedId == MResource.getIdByName(this, "id", "rb_yeepay")) {
            fragment = new YeePayFragment();
        } else {
            fragment = new ZalteDexFragment();
        }
        getFragmentManager().beginTransaction()
                .replace(MResource.getIdByName(this, "id", "fl_pay_content"), fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1001) {
            return;
        }
        OnPaymentListener listener = ValnonorSDKAppService.onPaymentListener;
        // The amount is the double that showPay put under "money", or 0 when the extra is absent.
        double money = getIntent().getDoubleExtra("money", 0);
        // Only RESULT_OK counts as paid; RESULT_CANCELED (0) or any other code becomes
        // paymentError carrying that code.
        if (resultCode == RESULT_OK) {
            listener.paymentSuccess(new PaymentCallbackInfo("支付成功", money));
        } else {
            listener.paymentError(new PaymentErrorMsg(resultCode, "支付失败", money));
        }
        // The screen closes after either outcome, so each result for request 1001 reaches the
        // listener only once.
        finish();
    }
}
