/*
 * Sends a payment request for the current purchase and opens the returned payment URL in
 * CustomWebActivity. onCreate copies the purchase details from the host activity's intent into
 * fields. onCreateView shows the account name, product name and amount in the shared pay layout. A
 * pay tap checks the network, shows a loading dialog and runs OrderTask. OrderTask builds a JSON
 * body with a fresh order number, calls getPayUrl on a worker thread, then dismisses the dialog on
 * the main thread. It either toasts the server message or starts the web page with result.url.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkImpl;
import com.valnonor.sdk.util.NetworkService;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class YeePayFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout surplusLayout;
    private TextView goldCountView;

    /**
     * Missing "money" extra gives 0, shown and sent as "0.0".
     */
    private double amount;
    private String roleId;
    private String serverId;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private String attach;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context used for resource lookups and toasts; activity-bound calls below use
        // getActivity().
        context = getActivity().getApplicationContext();
        Intent intent = getActivity().getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        amount = intent.getDoubleExtra("money", 0);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is looked up with getActivity(), while the view ids below use the
        // application context.
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "ttw_alipay_pay"), null);
        surplusLayout = rootView.findViewById(MResource.getIdByName(context, "id", "ll_acount_surplus"));
        surplusLayout.setVisibility(View.GONE);
        goldCountView = rootView.findViewById(MResource.getIdByName(context, "id", "tv_gold_count"));
        priceCountView = rootView.findViewById(MResource.getIdByName(context, "id", "tv_price_count"));
        payButton = rootView.findViewById(MResource.getIdByName(context, "id", "tv_pay"));
        countNumberView = rootView.findViewById(MResource.getIdByName(context, "id", "tv_count_number"));

        // Shows the logged-in account name from ValnonorSDKAppService rather than roleId.
        countNumberView.setText(ValnonorSDKAppService.userInfo.username);
        goldCountView.setText(productName);
        priceCountView.setText(amount + "");

        // The focus listener and text watcher are attached here, but their callbacks do nothing,
        // so edits to the price view do not change amount.
        priceCountView.setOnFocusChangeListener(focusListener);
        priceCountView.addTextChangedListener(textWatcher);
        priceCountView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        return rootView;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };

    private void submitOrder() {
        // The loading dialog stays up until OrderTask.onPostExecute dismisses it.
        DialogUtil.showLoading(getActivity(), context.getString(MResource.getIdByName(context, "string", "loading")));
        new OrderTask().execute();
    }

    private String generateOrderNo() {
        Random random = new Random();
        // The suffix is 1000..9999: nextInt(9999) % 9000 gives 0..8999, then 1000 is added. For
        // example, 9998 becomes 998 and then 1998.
        int randoom = random.nextInt(9999) % (9000) + 1000;
        StringBuilder buffer = new StringBuilder();
        return buffer.append(System.currentTimeMillis()).append(randoom).toString();
    }

    @Override
    public void onClick(View v) {
        // Price view clicks reach this branch and do nothing.
        if (v.getId() == priceCountView.getId()) {

        } else if (v.getId() == payButton.getId()) {
            Logger.msg("确定易宝支付");
            // With no connection it toasts and returns before any dialog or task starts.
            if (!NetworkImpl.isNetWorkConneted(getActivity())) {
                Toast.makeText(getActivity(), context.getString(MResource.getIdByName(context, "string", "net_error")), Toast.LENGTH_SHORT).show();
                return;
            }
            submitOrder();
        }
    }

    /**
     * Inner class, so it reads the fragment's fields directly from the worker thread. Those fields
     * are set in onCreate before any tap can start it.
     */
    private class OrderTask extends AsyncTask<Object, Object, ResultCode> {

        @Override
        protected ResultCode doInBackground(Object... params) {
            JSONObject obj = null;
            try {
                // The object exists before any put, so if a put fails, the partly filled object is
                // still sent.
                obj = new JSONObject();
                obj.put("z", "yeepay");
                // Amount is sent as its decimal string, for example "6.0".
                obj.put("b", amount + "");
                obj.put("c", ValnonorSDKAppService.userInfo.username);
                obj.put("d", roleId);
                obj.put("e", serverId);
                obj.put("f", ValnonorSDKAppService.gameId);
                obj.put("os", "an");
                // A new order number is made on every submission and is not kept in a field.
                obj.put("x", generateOrderNo());
                obj.put("h", ValnonorSDKAppService.deviceInfo.deviceId);
                obj.put("j", ValnonorSDKAppService.agentId);
                obj.put("k", ValnonorSDKAppService.channelId);
                obj.put("l", productName);
                obj.put("y", productDesc);
                obj.put("n", attach);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON is sent as a single string; getPayUrl's ResultCode supplies code, msg and
            // url for onPostExecute.
            return NetworkService.getInstance(getActivity()).getPayUrl(obj.toString());

        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            try {
                // Dismissal is wrapped so that a failure there still lets the result be handled.
                DialogUtil.dismissLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any code other than 1 shows the server's msg and stops; only code 1 reaches the web
            // page.
            if (result.code != 1) {
                Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                return;
            }
            // Opens the payment URL from the server with a fixed title.
            Intent intent = new Intent(getActivity(), CustomWebActivity.class);
            intent.putExtra("url", result.url);
            intent.putExtra("title", "易宝支付");
            startActivity(intent);
        }
    }

}
