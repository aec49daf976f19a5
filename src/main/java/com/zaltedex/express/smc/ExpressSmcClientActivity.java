/*
 * Carries one card payment from the calling screen to the gateway and back. The order JSON arrives
 * as the orderInfo extra, a background task adds device data and posts it, and the main thread
 * turns the reply into a result. The isDebug extra switches logging and, together with the stage
 * extra, picks the GatewayConfig whose base URL is posted to. Layout and view ids are looked up by
 * resource name through ResourceUtil.
 */
package com.zaltedex.express.smc;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltedex.express.smc.env.TransStatus;
import com.zaltedex.express.smc.http.JsonHttpClient;
import com.zaltedex.express.smc.util.DeviceInfo;
import com.zaltedex.express.smc.util.FileLogger;
import com.zaltedex.express.smc.util.GatewayConfig;
import com.zaltedex.express.smc.util.LogUtil;
import com.zaltedex.express.smc.util.ResourceUtil;

import org.json.JSONObject;

/**
 * Sends the signed order with the device data to the gateway and finishes with RESULT_OK and the
 * gateway's answer when it reports the order paid, RESULT_CANCELED otherwise.
 */
public class ExpressSmcClientActivity extends Activity {

    /**
     * Assigned in onCreate before the task starts, so onPostExecute can write to it.
     */
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean isDebug = intent.getBooleanExtra("isDebug", false);
        LogUtil.setEnabled(isDebug);
        final GatewayConfig config = GatewayConfig.getInstance(this, intent.getStringExtra("stage"), isDebug);
        setContentView(ResourceUtil.getLayoutId(this, "smc_activity_client"));
        statusView = findViewById(ResourceUtil.getViewId(this, "smc_tv_status"));
        final String orderInfo = intent.getStringExtra("orderInfo");

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                try {
                    // Malformed order text throws here and, like any failure below, ends in the
                    // catch with a null answer.
                    JSONObject order = new JSONObject(orderInfo);
                    order.put("deviceInfo", DeviceInfo.getInstance(ExpressSmcClientActivity.this).toJson());
                    JSONObject answer = JsonHttpClient.getInstance().post(config.getBaseUrl(), order);
                    // A null reply stays null instead of becoming the text "null".
                    return answer == null ? null : answer.toString();
                } catch (Exception e) {
                    LogUtil.error("ExpressSmcClientActivity", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String answer) {
                FileLogger.logMessage("gateway answer: " + answer);
                // Only status 01 counts as paid; a null answer or 00 (still processing) ends as
                // RESULT_CANCELED.
                boolean paid = TransStatus.isSuccess(answer);
                statusView.setText(paid ? "付款成功" : "付款失败");
                Intent data = new Intent();
                // The raw reply is returned in both cases so the caller can read the status
                // itself.
                data.putExtra("result", answer);
                setResult(paid ? RESULT_OK : RESULT_CANCELED, data);
                finish();
            }
        }.execute();
    }
}
