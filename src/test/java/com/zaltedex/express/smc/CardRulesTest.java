/*
 * Unit tests for the card-payment building blocks: how a reply's transStatus is judged, the field
 * order of a PaymentRequest's sign text and JSON, RSA signing with the key in the app's config
 * asset, StringUtils' blank and charset rules, and the base URL chosen for each stage. Files are
 * read by relative path, so the tests must run from the module directory.
 */
package com.zaltedex.express.smc;

import static com.zaltedex.express.smc.env.TransStatus.*;
import static org.junit.Assert.*;

import com.zaltedex.express.smc.env.TransStatus;
import com.zaltedex.express.smc.model.PaymentRequest;
import com.zaltedex.express.smc.signing.RsaSigner;
import com.zaltedex.express.smc.util.GatewayConfig;
import com.zaltedex.express.smc.util.StringUtils;
import java.nio.file.*;
import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.stream.Stream;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {
    /**
     * Builds a minimal reply; for example, st("01") gives {"transStatus":"01"}.
     */
    static String st(String c) { return "{\"transStatus\":\"" + c + "\"}"; }

    // only 01 is success; 02, bad or unknown input is failed; 00 is neither; fromCode maps 00..08
    @Test public void transStatus() {
        assertTrue(isSuccess(st("01")));
        // Each input doubles as the assert message, so a failure names the input that broke.
        for (String s : new String[]{st("02"), st("00"), st("99"), null, "", "x{", "{}"}) assertFalse(s, isSuccess(s));
        for (String s : new String[]{st("02"), st("99"), null, "", "x{", "{}"}) assertTrue(s, isFailed(s));
        assertFalse(isFailed(st("00")));
        assertFalse(isFailed(st("01")));
        // The enum constants follow codes 00 to 08 in order; for example, fromCode("03") gives
        // TIMEOUT.
        assertEquals(List.of(PROCESSING, SUCC, FAIL, TIMEOUT, CANELSUCC, REFUNDPROCESSING, REFUNDSUCC, REFUNDFAIL, PARTREFUNDSUCCESS),
                Stream.of("00", "01", "02", "03", "04", "05", "06", "07", "08").map(TransStatus::fromCode).toList());
        assertNull(fromCode("09"));
    }

    // sign text: non-blank fields in fixed order, each followed by "|"; JSON: gateway keys + signMsg
    @Test public void paymentRequest() throws Exception {
        PaymentRequest r = new PaymentRequest();
        r.setMerchantNo("m"); r.setCharset("UTF-8"); r.setRequestTime("t"); r.setOutMemberId("id");
        // A single space, an empty string and the null description are all blank, so those three
        // fields drop out of both outputs.
        r.setOutMemberRegistTime(" "); r.setOutMemberRegistIp("1.1.1.1"); r.setOutMemberVerifyStatus("0");
        r.setOutMemberName("n"); r.setOutMemberMobile(""); r.setMerchantOrderNo("o"); r.setProductName("p");
        r.setProductDesc(null); r.setCurrency("CNY"); r.setAmount("9"); r.setNotifyUrl("u");
        r.setUserIp("2.2.2.2"); r.setSignType("RSA"); r.setSignMsg("sig");
        // Fourteen fields remain, each followed by a bar including the last, and signMsg stays
        // out.
        assertEquals("m|UTF-8|t|id|1.1.1.1|0|n|o|p|CNY|9|u|2.2.2.2|RSA|", r.toSignString());
        // Keys keep the gateway's spelling, such as outMemberRegistIP and userIP, so 15 pairs
        // remain once the blank fields are dropped.
        String[] kv = {"merchantNo", "m", "charset", "UTF-8", "requestTime", "t", "outMemberId", "id",
                "outMemberRegistIP", "1.1.1.1", "outMemberVerifyStatus", "0", "outMemberName", "n", "merchantOrderNo", "o",
                "productName", "p", "currency", "CNY", "amount", "9", "notifyUrl", "u", "userIP", "2.2.2.2",
                "signType", "RSA", "signMsg", "sig"};
        JSONObject j = r.toJson();
        // The key count must equal the listed pairs, so any extra key fails with the whole JSON as
        // the message.
        assertEquals(j.toString(), kv.length / 2, j.length());
        for (int i = 0; i < kv.length; i += 2) assertEquals(kv[i], kv[i + 1], j.getString(kv[i]));
    }

    // MD5withRSA signature with the config's key verifies with the gateway public key; bad key throws
    @Test public void rsaSigner() throws Exception {
        // The private key text comes from the app's config asset, under sfpayway and SHENGPIVATE.
        String key = new JSONObject(Files.readString(Path.of("src/main/assets/valnonor_config.json")))
                .getJSONObject("sfpayway").getString("SHENGPIVATE");
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode(Files.readAllLines(Path.of("stubs/gateway_public.key")).get(1).trim())));
        String text = "m|钻石|RSA|";
        Signature v = Signature.getInstance("MD5withRSA");
        v.initVerify(pub);
        // The verifier hashes GBK bytes, and the Chinese characters encode differently in GBK and
        // UTF-8, so the signature only verifies if the signer honoured the charset argument.
        v.update(text.getBytes("GBK"));
        assertTrue(v.verify(Base64.getDecoder().decode(RsaSigner.signWithKeyString(text, key, "GBK"))));
        // A string that is not a valid key surfaces as an unchecked RuntimeException.
        assertThrows(RuntimeException.class, () -> RsaSigner.signWithKeyString(text, "bm90IGEga2V5", "UTF-8"));
    }

    // blank = null/empty/whitespace; getBytes uses the default charset only for a null/empty name
    @Test public void stringUtils() throws Exception {
        for (String s : new String[]{null, "", "  "}) { assertTrue(StringUtils.isBlank(s)); assertFalse(StringUtils.isNotBlank(s)); }
        assertFalse(StringUtils.isBlank("bob"));
        assertTrue(StringUtils.isNotBlank("bob"));
        String s = "é钻";
        // Both the null and the empty name give the same bytes as plain getBytes() for this mixed
        // Latin and CJK text.
        assertArrayEquals(s.getBytes(), StringUtils.getBytes(s, null));
        assertArrayEquals(s.getBytes(), StringUtils.getBytes(s, ""));
        assertArrayEquals(s.getBytes("UTF-8"), StringUtils.getBytes(s, "UTF-8"));
        assertArrayEquals(s.getBytes("UTF-16LE"), StringUtils.getBytes(s, "UTF-16LE"));
        // An unknown charset name comes back as IllegalArgumentException rather than as a checked
        // exception.
        assertThrows(IllegalArgumentException.class, () -> StringUtils.getBytes(s, "x-no-such-cs"));
    }

    /**
     * Builds a config directly through an empty anonymous subclass, with a null context and debug
     * off.
     */
    static String url(String stage) { return new GatewayConfig(null, stage, false) {}.getBaseUrl(); }

    // each stage has its URL; the smc.gateway.url property overrides it
    @Test public void gatewayUrl() {
        // The property is JVM-wide, so its prior value is restored in finally to keep other tests
        // unaffected.
        String saved = System.getProperty("smc.gateway.url");
        try {
            // Cleared first so that the per-stage defaults are what gets checked.
            System.clearProperty("smc.gateway.url");
            assertEquals("http://test.gateway.example/html5-gateway-general/", url("TEST"));
            assertEquals("https://api.gateway.example/html5-gateway/", url("PROD"));
            assertEquals("https://preprod.gateway.example/html5-gateway/", url("PREPROD"));
            System.setProperty("smc.gateway.url", "http://h/g/");
            assertEquals("http://h/g/", url("PROD"));
        } finally {
            if (saved == null) System.clearProperty("smc.gateway.url"); else System.setProperty("smc.gateway.url", saved);
        }
    }
}
