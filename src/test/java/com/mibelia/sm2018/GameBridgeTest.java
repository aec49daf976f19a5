/*
 * Calls the game's entry points on MainActivity (showLogin, showPayment, testPayment), then drives
 * the SDK screens they open by clicking views looked up by name. A StubServer started before each
 * test answers the SDK and gateway calls and keeps the orders and gateway requests it received,
 * which the tests read back. Messages sent to the game are collected by unityMessages(). view,
 * startNext, idle, waitFor, login and payBySft come from StartGame's static imports. The user
 * saved by login lives in the static ValnonorSDKAppService.userInfo, which some tests overwrite so
 * that the order is refused.
 */
package com.mibelia.sm2018;

import static com.mibelia.sm2018.StartGame.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ui.CustomWebActivity;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.ui.WebPayActivity;
import com.zaltedex.express.smc.ExpressSmcClientActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The jobs that Unity starts through MainActivity, against the SDK server and gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * Field names are checked: renaming serverID is enough for showPayment to ignore the request,
     * and the price 6 still shows as 1.0 on the pay screen.
     */
    private static final String PAYMENT = "{\"productName\":\"金币\",\"productCode\":\"gold_60\",\"roleID\":\"r1\","
            + "\"price\":\"6\",\"productDesc\":\"60金币\",\"customerID\":\"c1\",\"serverID\":\"s1\",\"callbackMessage\":\"note\"}";
    private StubServer server;
    private Application app;
    /**
     * Kept so tests can move MainActivity through pause, stop, restart and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void launch() throws Exception {
        // Started before the activity so that its first calls already find the server.
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
    }

    /**
     * Returns the msg of the newest message the game received, or null when none has arrived.
     */
    private String lastUnityMessage() {
        return unityMessages().isEmpty() ? null : unityMessages().get(unityMessages().size() - 1).msg;
    }

    /**
     * Payment needs a logged-in user, so this logs in first; the PayActivity is then the next
     * activity started.
     */
    private PayActivity openPayScreen() {
        game.showLogin();
        login("player1", "123456");
        game.showPayment(PAYMENT);
        return startNext(PayActivity.class);
    }

    /**
     * Runs the main looper between the two clicks so the pay-way choice is applied before the pay
     * tap.
     */
    private PayActivity tapPay(String way) {
        PayActivity pay = openPayScreen();
        view(pay, way).performClick();
        idle();
        view(pay, "tv_pay").performClick();
        return pay;
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenLogsIn() throws Exception {
        // Saved before login so the channel id shows up in the success payload.
        MainActivity.saveBaiduChannelID("chan-7");
        game.showLogin();
        LoginActivity login = startNext(LoginActivity.class);
        ((TextView) view(login, "et_account")).setText("player1");
        // With the password empty, the click is refused on the device: a toast appears and no
        // message goes to the game.
        view(login, "btn_login").performClick();
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(unityMessages().isEmpty());

        ((TextView) view(login, "et_password")).setText("wrong");
        view(login, "btn_login").performClick();
        // A wrong password is checked by the server, so the test waits for the asynchronous reply.
        waitFor(() -> !unityMessages().isEmpty());
        assertEquals("GameContainer.ValnoNorLoginFail(账号或密码错误)", lastUnityMessage());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // The login screen stays open after a refused login so the player can try again.
        assertFalse(login.isFinishing());

        ((TextView) view(login, "et_password")).setText("123456");
        view(login, "btn_login").performClick();
        waitFor(login::isFinishing);
        String message = lastUnityMessage();
        assertTrue(message, message.startsWith("GameContainer.ValnoNorLogInSuccess("));
        // Parses the text between the first '(' and the last character as the JSON result.
        JSONObject result = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
        assertEquals("player1", result.getString("userName"));
        assertEquals("chan-7", result.getString("baiduChannelID"));
        assertEquals(32, result.getString("sign").length());
        assertTrue(result.getLong("loginTime") > 0);
        // Login also fills the static userInfo that the payment calls read later.
        assertEquals("player1", ValnonorSDKAppService.userInfo.username);
    }

    @Test
    public void floatButtonShowsOnResumeAndLoginAndGoesOnStop() {
        // While MainActivity is visible, the float button is the only child of the content view.
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        game.showLogin();
        login("player1", "123456");
        // Logging in leaves a single button rather than adding a second one.
        assertEquals(1, content.getChildCount());
        controller.pause().stop();
        // Stopping removes the button; a restart and resume brings back exactly one.
        assertEquals(0, content.getChildCount());
        controller.restart().resume();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void showPaymentOpensThePayScreenOnlyForAWholeJson() {
        // Broken JSON and a missing serverID key both open nothing; idle first runs any start that
        // was posted.
        game.showPayment("{not json");
        game.showPayment(PAYMENT.replace("\"serverID\"", "\"server\""));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        PayActivity pay = openPayScreen();
        Intent intent = pay.getIntent();
        assertEquals("r1", intent.getStringExtra("roleid"));
        assertEquals("s1", intent.getStringExtra("serverid"));
        assertEquals("60金币", intent.getStringExtra("productdesc"));
        assertEquals("note", intent.getStringExtra("attach"));
        // The intent carries 1.0 as money even though the JSON price is 6, and the price label
        // shows the same value.
        assertEquals(1.0, intent.getDoubleExtra("money", 0), 0);
        assertEquals("player1", ((TextView) view(pay, "tv_count_number")).getText().toString());
        assertEquals("金币", ((TextView) view(pay, "tv_gold_count")).getText().toString());
        assertEquals("1.0", ((TextView) view(pay, "tv_price_count")).getText().toString());

        // testPayment needs no JSON argument and fills in its own product name and attach text.
        game.testPayment();
        PayActivity test = startNext(PayActivity.class);
        assertEquals("魔神", test.getIntent().getStringExtra("productname"));
        assertEquals("迷你游戏", test.getIntent().getStringExtra("attach"));
    }

    @Test
    public void cardPaymentReachesUnityUnpaidThenPaid() throws Exception {
        PayActivity pay = openPayScreen();
        Intent request = payBySft(pay);
        // The newest order the server recorded must belong to this pay tap, with its keys matched
        // to the pay way, player name, role id and note.
        JSONObject order = server.orders.get(server.orders.size() - 1);
        assertEquals("sft", order.getString("z"));
        assertEquals("player1", order.getString("c"));
        assertEquals("r1", order.getString("d"));
        assertEquals("note", order.getString("n"));
        JSONObject orderInfo = new JSONObject(request.getStringExtra("orderInfo"));
        // The server's order number reappears as merchantOrderNo inside orderInfo, linking the
        // order to the card request.
        assertEquals(order.getString("x"), orderInfo.getString("merchantOrderNo"));
        assertEquals("PROD", request.getStringExtra("stage"));
        // The gateway answers status 00 for an order not yet paid, which is not success, so the
        // card screen cancels and the game gets the failure message.
        ExpressSmcClientActivity card = runCardPayment(pay, request);
        assertEquals("{\"transStatus\":\"00\"}", shadowOf(card).getResultIntent().getStringExtra("result"));
        // The gateway must have received the deviceInfo that the card screen added.
        assertTrue(server.gatewayRequests.get(server.gatewayRequests.size() - 1).has("deviceInfo"));
        assertEquals("GameContainer.ValnoNorPaymentFail(支付失败)", lastUnityMessage());
        assertTrue(pay.isFinishing());

        pay = openPayScreen();
        request = payBySft(pay);
        // After markPaid for this order number, the same flow ends with the success message and
        // toast.
        server.markPaid(new JSONObject(request.getStringExtra("orderInfo")).getString("merchantOrderNo"));
        runCardPayment(pay, request);
        // The payload's productName holds the productCode gold_60, not the display name.
        assertEquals("GameContainer.ValnoNorPaymentSuccess({\"message\":\"支付成功\",\"productName\":\"gold_60\"})", lastUnityMessage());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("充值成功"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void cardPaymentSendsNothingWithoutNetworkAndLogsARefusedOrder() {
        PayActivity pay = openPayScreen();
        int orders = server.orders.size();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // With no active network, the pay tap stops at the net_error toast.
        network.setActiveNetworkInfo(null);
        view(pay, "tv_pay").performClick();
        idle();
        // The expected text is resolved by resource name from the app's strings rather than
        // written out.
        assertEquals(app.getString(pay.getResources().getIdentifier("net_error", "string", pay.getPackageName())),
                ShadowToast.getTextOfLatestToast());

        network.setActiveNetworkInfo(connected);
        // An unknown user makes the server refuse the order; the refusal is only logged under
        // ValnonorSDK, so the order count stays the same and no screen opens.
        ValnonorSDKAppService.userInfo.username = "nobody";
        view(pay, "tv_pay").performClick();
        waitFor(() -> ShadowLog.getLogsForTag("ValnonorSDK").stream().anyMatch(l -> l.msg.contains("用户不存在")));
        assertEquals(orders, server.orders.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatPayNeedsWeChatThenOpensTheSignedH5Page() throws Exception {
        PayActivity pay = tapPay("rb_wx");
        int orders = server.orders.size();
        // Without the app installed, the tap ends at this toast.
        assertEquals("请安装微信后再进行付款！", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with this name satisfies the app check, so the next tap places an
        // order.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        view(pay, "tv_pay").performClick();
        // peek leaves the start queued for startNext to take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(orders + 1, server.orders.size());
        assertEquals("wx", server.orders.get(orders).getString("z"));
        WebPayActivity page = startNext(WebPayActivity.class);
        assertEquals("20001", page.getIntent().getStringExtra("customerid"));
        // Besides the customer id, the page gets a 32-character key extra.
        assertEquals(32, page.getIntent().getStringExtra("MD5Key").length());
        WebView webView = (WebView) view(page, "wv_content");
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL puts customerid before the new order number and ends with a 32-digit lowercase
        // hex sign.
        assertTrue(url, url.startsWith("http://127.0.0.1:18791/wxh5/pay?customerid=20001&orderno="
                + server.orders.get(orders).getString("x")));
        assertTrue(url, url.matches(".*&sign=[0-9a-f]{32}"));

        // A URL with a non-http scheme is claimed by the client (true) and handed to the system as
        // an ACTION_VIEW intent.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=1"));
        Intent weChatIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weChatIntent.getAction());
        assertEquals("weixin://wap/pay?prepay=1", weChatIntent.getDataString());
    }

    @Test
    public void yeePayOpensThePayPageOnlyForAnAcceptedOrder() throws Exception {
        PayActivity pay = openPayScreen();
        view(pay, "rb_yeepay").performClick();
        idle();
        ValnonorSDKAppService.userInfo.username = "nobody";
        view(pay, "tv_pay").performClick();
        // The pay tap shows a progress dialog; its closing marks that the refusal was handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("用户不存在,订单被拒绝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ValnonorSDKAppService.userInfo.username = "player1";
        view(pay, "tv_pay").performClick();
        // The dialog is already up right after the tap, before the server replies.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JSONObject order = server.orders.get(server.orders.size() - 1);
        assertEquals("yeepay", order.getString("z"));
        CustomWebActivity page = startNext(CustomWebActivity.class);
        assertEquals("易宝支付", page.getTitle().toString());
        // The pay page loads with the order number as its only query parameter.
        assertEquals("http://127.0.0.1:18791/yeepay/pay?orderno=" + order.getString("x"),
                shadowOf((WebView) view(page, "wv_content")).getLastLoadedUrl());
    }
}
