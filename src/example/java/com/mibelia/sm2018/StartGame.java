package com.mibelia.sm2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.PayActivity;
import com.zaltedex.express.smc.ExpressSmcClientActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start: Robolectric hosts the app, this class does Unity's part. It launches MainActivity,
 * saves a Baidu channel id, logs in on the SDK's login screen and pays for a product by 盛付通,
 * running each activity the app starts and handing results back as Android would. Every message
 * that Unity would receive is printed. Not part of the test run: see README.md for the command.
 * Settings (system properties): account, password, payment (the JSON that Unity sends), channel.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    private static int unityMessagesShown;

    @Test
    public void play() throws Exception {
        StubServer.start();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();

        MainActivity.saveBaiduChannelID(System.getProperty("channel", "3712346610228871845"));
        game.showLogin();
        login(System.getProperty("account", "player1"), System.getProperty("password", "123456"));
        show();
        List<ShadowLog.LogItem> messages = unityMessages();
        if (messages.isEmpty() || !messages.get(messages.size() - 1).msg.contains("ValnoNorLogInSuccess")) {
            return;
        }

        game.showPayment(System.getProperty("payment", "{\"productName\":\"金币礼包\",\"productCode\":\"gold_60\","
                + "\"roleID\":\"role1\",\"price\":\"6\",\"productDesc\":\"60金币\",\"customerID\":\"c1\","
                + "\"serverID\":\"s1\",\"callbackMessage\":\"order-note\"}"));
        PayActivity pay = startNext(PayActivity.class);
        if (pay == null) {
            System.out.println("No pay screen opened: showPayment started nothing.");
            return;
        }
        runCardPayment(pay, payBySft(pay));
        show();
    }

    /**
     * Types the account and password into the login screen that showLogin opened, and taps 登录;
     * waits for a message to Unity or a Toast.
     */
    public static LoginActivity login(String account, String password) {
        LoginActivity login = startNext(LoginActivity.class);
        ((TextView) view(login, "et_account")).setText(account);
        ((TextView) view(login, "et_password")).setText(password);
        int messages = unityMessages().size();
        int toasts = ShadowToast.shownToastCount();
        view(login, "btn_login").performClick();
        waitFor(() -> unityMessages().size() > messages || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /** Picks 盛付通 on the pay screen and pays: the card payment that it asks Android to start. */
    public static Intent payBySft(PayActivity pay) {
        view(pay, "rb_sft").performClick();
        idle();
        view(pay, "tv_pay").performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return shadowOf(pay).getNextStartedActivity();
    }

    /** Runs the card payment and hands its result back to the pay screen. */
    public static ExpressSmcClientActivity runCardPayment(PayActivity pay, Intent request) {
        ExpressSmcClientActivity card = Robolectric.buildActivity(ExpressSmcClientActivity.class, request).setup().get();
        waitFor(card::isFinishing);
        shadowOf(pay).receiveResult(request, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        return card;
    }

    /** Runs the activity that the app asked Android to start last; null when it asked none. */
    public static <T extends Activity> T startNext(Class<T> type) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    public static List<ShadowLog.LogItem> unityMessages() {
        return ShadowLog.getLogsForTag("Unity");
    }

    /** Lets background work end and the main thread run what it posted, for ten seconds at most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show() {
        List<ShadowLog.LogItem> messages = unityMessages();
        for (; unityMessagesShown < messages.size(); unityMessagesShown++) {
            System.out.println("Unity receives: " + messages.get(unityMessagesShown).msg);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
