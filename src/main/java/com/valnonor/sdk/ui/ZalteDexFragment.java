/*
 * Runs a two-step payment: it registers the order with the game server, then hands a signed
 * payment request to ExpressSmcClientActivity. onCreate reads the purchase details from the intent
 * and the merchant and member settings from the "sfpayway" JSON in ConfigStore. It also starts a
 * thread that fills clientIp. A pay tap checks the network, makes a new orderNo and calls
 * submitOrder, which creates the server order under channel "sft". On code 1, startPayActivity
 * builds the request in buildOrderInfo and launches the payment activity through the host activity
 * with request code 1001. Both steps share the same orderNo. buildOrderInfo reads whatever
 * clientIp holds at that moment.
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

import com.zaltedex.express.smc.ExpressSmcClientActivity;
import com.zaltedex.express.smc.env.Environment2;
import com.zaltedex.express.smc.model.PaymentRequest;
import com.zaltedex.express.smc.signing.RsaSigner;
import com.zaltedex.express.smc.util.StringUtils;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.ConfigStore;
import com.valnonor.sdk.util.IpUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkImpl;
import com.valnonor.sdk.util.NetworkService;
import com.valnonor.sdk.util.TimeUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalteDexFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout surplusLayout;
    private TextView goldCountView;

    private String appId;
    private String roleId;
    private String serverId;
    private double amount;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private String attach;
    private String orderNo;

    /**
     * Parsed from the "sfpayway" config string; the fields below are copied from it once in
     * onCreate.
     */
    private JSONObject payConfig;
    private String privateKey;

    private String partnerId;

    private String registTime;
    private String registIp;
    private String mobile;
    private String memberName;
    private String notifyUrl;
    private String clientIp;


    private Thread fetchThread;
    /**
     * Runs on fetchThread, so IpUtil.getIp executes off the main thread. clientIp stays null until
     * it returns.
     */
    public Runnable fetchTask = new Runnable() {
        public void run() {
            clientIp = IpUtil.getIp();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        Intent intent = getActivity().getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        // Missing "money" extra gives 1, displayed and sent as "1.0".
        amount = intent.getDoubleExtra("money", 1);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        // One try covers every read, so the first missing key leaves that field and all later ones
        // null. This includes appId, which is assigned last.
        try {
            payConfig = new JSONObject(ConfigStore.getInstance(context).getString("sfpayway"));
            privateKey = payConfig.getString("SHENGPIVATE");
            partnerId = payConfig.getString("SHENGDEFAULT_PARTNER");
            registTime = payConfig.getString("outMemberRegistTime");
            registIp = payConfig.getString("outMemberRegistIP");
            mobile = payConfig.getString("outMemberMobile");
            memberName = payConfig.getString("outMemberName");
            notifyUrl = payConfig.getString("SHENGURL_NOTIFY_URL");
            appId = ValnonorSDKAppService.userInfo.username;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Started once per fragment instance, before any view exists.
        fetchThread = new Thread(fetchTask);
        fetchThread.start();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "ttw_alipay_pay"), null);
        surplusLayout = rootView.findViewById(MResource.getIdByName(context, "id", "ll_acount_surplus"));
        surplusLayout.setVisibility(View.GONE);
        goldCountView = rootView.findViewById(MResource.getIdByName(context, "id", "tv_gold_count"));
        priceCountView = rootView.findViewById(MResource.getIdByName(context, "id", "tv_price_count"));
        payButton = rootView.findViewById(MResource.getIdByName(context, "id", "tv_pay"));
        countNumberView = rootView.findViewById(MResource.getIdByName(context, "id", "tv_count_number"));

        countNumberView.setText(ValnonorSDKAppService.userInfo.username);
        goldCountView.setText(productName);
        priceCountView.setText(amount + "");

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
        new AsyncTask<Object, Object, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Object... params) {
                ResultCode code = null;
                try {
                    // Uses the orderNo that onClick set just before calling submitOrder. Any
                    // exception leaves code null, which is reported as a local failure.
                    code = NetworkService.getInstance(context).createPayOrder("sft", amount, ValnonorSDKAppService.userInfo.username
                            , roleId, serverId, ValnonorSDKAppService.gameId, orderNo, ValnonorSDKAppService.deviceInfo.deviceId
                            , ValnonorSDKAppService.agentId, ValnonorSDKAppService.channelId, productName, productDesc, callbackUrl, attach);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                return code;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Success is code 1 only; buildOrderInfo and its signing then run here on the main
                // thread.
                if (result != null && result.code == 1) {
                    Logger.msg("本地服务器返回数据：：：：：" + result.msg);
                    startPayActivity();
                } else {
                    String error = (result == null) ? "本地服务器错误,生成预支付订单失败!" : result.msg;
                    Logger.msg("盛付通本地服务器错误" + error);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }


    /**
     * Launched from the host activity, so the outcome arrives in that activity's onActivityResult
     * with request code 1001, not in this fragment.
     */
    private void startPayActivity() {

        Intent intent = new Intent();
        // The whole signed request travels as one JSON string extra.
        intent.putExtra("orderInfo", buildOrderInfo());
        intent.putExtra("stage", Environment2.PROD.toString());
        intent.putExtra("isDebug", true);
        intent.setClass(context, ExpressSmcClientActivity.class);
        getActivity().startActivityForResult(intent, 1001);

    }

    /**
     * Fills a PaymentRequest from intent values, config fields, orderNo and clientIp, then signs
     * it with the configured private key.
     */
    private String buildOrderInfo() {

        PaymentRequest request = new PaymentRequest();
        request.setCharset("UTF-8");  //charset
        request.setMerchantNo(partnerId);  //merchant id
        request.setMerchantOrderNo(orderNo);  //order number
        request.setProductName(productName);  //product name
        // The description is set only when it is not null or blank; otherwise the request has no
        // description.
        if (StringUtils.isNotBlank(productDesc)) {
            request.setProductDesc(productDesc);   //optional: product description
        }
        request.setCurrency("CNY");  //currency
        // Decimal string of the amount, for example 6 becomes "6.0".
        request.setAmount(amount + "");  //amount
        request.setRequestTime(TimeUtil.getCurrentTime());  //request time
        request.setOutMemberId(appId);  //buyer identification
        request.setOutMemberRegistTime(registTime);  //buyer's registration time
        request.setOutMemberRegistIp(registIp);  //buyer's registration ip
        request.setOutMemberVerifyStatus("0");
        request.setOutMemberName(memberName);  //buyer's name
        request.setOutMemberMobile(mobile);  //buyer's mobile
        request.setNotifyUrl(notifyUrl);  //notify URL
        request.setUserIp(clientIp);  //terminal ip address
        request.setSignType("RSA");


        // Signing comes after every other setter, so the signature covers all fields set above; a
        // field set after this line would not be covered. The signature string is trimmed before
        // it is stored.
        request.setSignMsg(RsaSigner.signWithKeyString(request.toSignString(), privateKey, "UTF-8").trim());

        // Returned as the JSON form of the request, including the signature.
        return request.toJson().toString();
    }


    private String generateOrderNo() {
        Random random = new Random();
        // nextInt(9999) % 9000 + 1000 lands in 1000..9999. For example, 4321 stays 4321 and then
        // becomes 5321.
        int randoom = random.nextInt(9999) % (9000) + 1000;
        StringBuilder buffer = new StringBuilder();
        return buffer.append(System.currentTimeMillis()).append(randoom).toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == priceCountView.getId()) {

        } else if (v.getId() == payButton.getId()) {
            Logger.msg("确定盛付通支付");
            if (!NetworkImpl.isNetWorkConneted(getActivity())) {
                Toast.makeText(context, context.getString(MResource.getIdByName(context, "string", "net_error")), Toast.LENGTH_SHORT).show();
                return;
            }
            // A new number on each tap. It is set before submitOrder, so the server order and the
            // signed payment request carry the same merchant order number.
            orderNo = generateOrderNo();
            submitOrder();
        }
    }
}
