/*
 * Lets the player pay through a web page for an order that is first registered with the game
 * server. onCreate reads the purchase details from the host activity's intent and fixes one order
 * number for the life of the fragment. onCreateView shows those details in the shared pay layout.
 * A tap on the pay button checks the network, then checks that the package com.tencent.mm is
 * installed. Only then does submitOrder ask the server, on a worker thread, to create the order
 * under channel "wx". On success it opens WebPayActivity with the order fields and four values
 * from the server reply; otherwise it shows a toast.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkImpl;
import com.valnonor.sdk.util.NetworkService;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class XQTWeChatH5Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Hidden in onCreateView; it is never shown again in this fragment.
     */
    private RelativeLayout surplusLayout;
    private TextView goldCountView;

    private String roleId;
    private String serverId;
    private String productName;
    private String productDesc;
    private String callbackUrl;
    private String attach;
    private String orderNo;
    /**
     * Decimal string of the "money" extra, for example 6 becomes "6.0" and a missing extra gives
     * "1.0". It is displayed as is and parsed back to a double when the order is created.
     */
    private String amountText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for resource lookups, toasts, network checks and the
        // WebPayActivity intent.
        context = getActivity().getApplicationContext();
        // Must run before onCreateView, which reads roleId, productName and amountText into the
        // views.
        readIntentExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resource ids are looked up by type and name through MResource. The layout is inflated
        // without a parent.
        rootView = inflater.inflate(MResource.getIdByName(context, "layout", "ttw_alipay_pay"), null);
        surplusLayout = rootView.findViewById(MResource.getIdByName(context, "id", "ll_acount_surplus"));
        surplusLayout.setVisibility(View.GONE);
        goldCountView = rootView.findViewById(MResource.getIdByName(context, "id", "tv_gold_count"));
        priceCountView = rootView.findViewById(MResource.getIdByName(context, "id", "tv_price_count"));
        payButton = rootView.findViewById(MResource.getIdByName(context, "id", "tv_pay"));
        countNumberView = rootView.findViewById(MResource.getIdByName(context, "id", "tv_count_number"));

        // This view shows the role id, not the account name.
        countNumberView.setText(roleId);
        goldCountView.setText(productName);
        priceCountView.setText(amountText);

        priceCountView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        return rootView;
    }

    private void readIntentExtras() {
        Intent intent = getActivity().getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        amountText = intent.getDoubleExtra("money", 1) + "";
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        // Generated once, so every pay tap in this fragment sends the same order number.
        orderNo = generateOrderNo();
    }

    private String generateOrderNo() {
        Random random = new Random();
        // nextInt(9999) gives 0..9998, % 9000 maps that to 0..8999, and + 1000 gives 1000..9999.
        // For example, 9500 becomes 500 and then 1500, so the suffix is always four digits.
        int randoom = random.nextInt(9999) % (9000) + 1000;
        StringBuilder buffer = new StringBuilder();
        // The current time in milliseconds, followed directly by the four-digit random suffix.
        return buffer.append(System.currentTimeMillis()).append(randoom).toString();
    }

    @Override
    public void onClick(View v) {
        // Only the pay button is handled; clicks on the price view fall through with no effect.
        if (v.getId() == payButton.getId()) {
            Logger.msg("确定微信H5支付");
            // The network check comes first, then the package check; the order is created only
            // when both pass.
            if (!NetworkImpl.isNetWorkConneted(context)) {
                Toast.makeText(context, context.getString(MResource.getIdByName(context, "string", "net_error")), Toast.LENGTH_SHORT).show();
            } else if (isWeChatInstalled(context)) {
                submitOrder();

            } else {
                Toast.makeText(context, "请安装微信后再进行付款！",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void submitOrder() {
        // doInBackground runs on a worker thread, and onPostExecute runs back on the main thread,
        // where starting activities and toasts are done.
        new AsyncTask<Object, Object, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Object... params) {
                ResultCode code = null;
                try {
                    // Any exception, including a failed parse of amountText, leaves code null.
                    // onPostExecute then reports the fixed failure message.
                    code = NetworkService.getInstance(context).createPayOrder("wx", Double.parseDouble(amountText), ValnonorSDKAppService.userInfo.username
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
                // Only code 1 counts as success; every other code, or a null result, goes to the
                // error branch.
                if (result != null && result.code == 1) {
                    Intent webIntent = new Intent(context, WebPayActivity.class);
                    webIntent.putExtra("OrderNo", orderNo);
                    webIntent.putExtra("OrderAmount", amountText);
                    webIntent.putExtra("ProductName", productName);
                    Logger.msg("本地服务器返回数据：：：：：");
                    try {
                        // If result.data lacks one of the four keys, the JSONException skips the
                        // remaining puts. The activity still starts with only the extras set
                        // before that point.
                        JSONObject obj = new JSONObject(result.data);
                        webIntent.putExtra("MD5Key", obj.getString("MD5Key"));
                        webIntent.putExtra("noticeurl", obj.getString("noticeurl"));
                        webIntent.putExtra("customerid", obj.getString("customerid"));
                        webIntent.putExtra("backurl", obj.getString("backurl"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(webIntent);
                } else {
                    // With a null result the fixed local message is shown; otherwise the server's
                    // msg is shown.
                    String error = (result == null) ? "本地服务器错误,生成预支付订单失败!" : result.msg;
                    Logger.msg("盛付通H5本地服务器错误" + error);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }

    /**
     * Walks the full installed-package list and logs every package name it checks.
     */
    public boolean isWeChatInstalled (Context context) {

        boolean isExist = false;

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> infoList = pm.getInstalledPackages(0);
        if (null != infoList) {
            for (int i = 0; i < infoList.size(); i++) {
                PackageInfo info = infoList.get(i);
                String pn = info.packageName;
                Logger.msg("pn = " + pn);
                // The comparison ignores case, and the loop stops at the first match.
                if (pn.equalsIgnoreCase("com.tencent.mm")) {
                    isExist = true;
                    break;
                }
            }
        }

        return isExist;
    }

}
