// Stand-in for the game SDK's server and the card-payment gateway: one small HTTP server on this
// machine (127.0.0.1:18791) for the tests and the start, not part of the app.
// SDK side (/sdk/): login against stubs/accounts.txt, orders recorded as sent, pay details per pay way.
// Gateway side (/gateway/): checks signMsg with stubs/gateway_public.key and answers the order's
// transStatus: "02" for a bad signature, else "00" (unpaid) unless a test called markPaid ("01").
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class StubServer {
    public static final int PORT = 18791;
    private static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /** The fields of the gateway's signed text, in PaymentRequest.toSignString's order. */
    private static final String[] SIGNED_FIELDS = {"merchantNo", "charset", "requestTime", "outMemberId",
            "outMemberRegistTime", "outMemberRegistIP", "outMemberVerifyStatus", "outMemberName", "outMemberMobile",
            "merchantOrderNo", "productName", "productDesc", "currency", "amount", "pageUrl", "notifyUrl", "userIP",
            "bankCardType", "bankCode", "exts", "signType"};

    private static StubServer instance;

    /** Every order the SDK side received, as sent; and what the gateway received. */
    public final List<JSONObject> orders = new ArrayList<JSONObject>();
    public final List<JSONObject> gatewayRequests = new ArrayList<JSONObject>();
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Set<String> paidOrders = new HashSet<String>();
    private final PublicKey gatewayKey;

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
        }
        return instance;
    }

    private StubServer() throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt"))) {
            if (!line.startsWith("#") && line.contains(":")) {
                accounts.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1));
            }
        }
        String key = Files.readAllLines(Paths.get("stubs/gateway_public.key")).get(1).trim();
        gatewayKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/sdk/", this::handle);
        server.createContext("/gateway/", this::handle);
        server.start();
    }

    /** Only a test calls this: the gateway then reports the order paid. */
    public synchronized void markPaid(String merchantOrderNo) {
        paidOrders.add(merchantOrderNo);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            answer = (path.startsWith("/sdk/") ? sdkAnswer(path, body) : gatewayAnswer(body)).toString();
        } catch (Exception e) {
            answer = "{\"code\":0,\"msg\":\"请求错误\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject sdkAnswer(String path, String body) throws Exception {
        JSONObject request = new JSONObject(URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8"));
        JSONObject answer = new JSONObject();
        if (path.endsWith("/login")) {
            String username = request.optString("u");
            if (!request.optString("p").equals(accounts.get(username))) {
                return answer.put("code", 1002).put("msg", "账号或密码错误");
            }
            String loginTime = String.valueOf(System.currentTimeMillis() / 1000);
            return answer.put("code", 1).put("data", new JSONObject().put("username", username)
                    .put("logintime", loginTime).put("sign", md5(username + loginTime + "stub-sdk-secret")));
        }
        if (!accounts.containsKey(request.optString("c"))) {
            return answer.put("code", 1003).put("msg", "用户不存在,订单被拒绝");
        }
        orders.add(request);
        String orderNo = request.optString("x");
        answer.put("code", 1).put("msg", "订单已创建:" + orderNo);
        if (path.endsWith("/payurl")) {
            answer.put("url", BASE + "yeepay/pay?orderno=" + orderNo);
        } else if ("wx".equals(request.optString("z"))) {
            answer.put("data", new JSONObject().put("MD5Key", md5("wx" + orderNo))
                    .put("noticeurl", BASE + "sdk/wx/notify").put("customerid", "20001")
                    .put("backurl", BASE + "sdk/wx/back"));
        }
        return answer;
    }

    private JSONObject gatewayAnswer(String body) throws Exception {
        JSONObject order = new JSONObject(body);
        gatewayRequests.add(order);
        StringBuilder signText = new StringBuilder();
        for (String field : SIGNED_FIELDS) {
            if (!order.optString(field).trim().isEmpty()) {
                signText.append(order.optString(field)).append('|');
            }
        }
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initVerify(gatewayKey);
        signature.update(signText.toString().getBytes(order.optString("charset", "UTF-8")));
        String status = "02";
        if (signature.verify(Base64.getMimeDecoder().decode(order.optString("signMsg")))) {
            status = paidOrders.contains(order.optString("merchantOrderNo")) ? "01" : "00";
        }
        return new JSONObject().put("transStatus", status);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
