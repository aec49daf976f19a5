/*
 * Produces a Base64 signature over a text with an RSA private key, using MD5withRSA.
 * signWithKeyString turns the key string into PKCS#8 bytes through Base64Codec, builds a
 * PrivateKey and passes it to sign. sign signs the text bytes and encodes the result with
 * Base64Codec. Any failure is rethrown as a RuntimeException wrapping the cause.
 */
package com.zaltedex.express.smc.signing;

import com.zaltedex.express.smc.util.StringUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Rsa签名
 *
 */
public class RsaSigner {


    public static String signWithKeyString(String signContent, String privateKeyString, String charset) {
        byte[] keyBytes = null;
        try {
            keyBytes = Base64Codec.decode(privateKeyString);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
            return sign(signContent, privateKey, charset);
        } catch (Exception e) {
           throw new RuntimeException(e);
        }
    }

    public static String sign(String str, PrivateKey key, String charset) {
        try {
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initSign(key);
            // The bytes come from StringUtils.getBytes, so a null or empty charset falls back to
            // the platform default encoding.
            signature.update(StringUtils.getBytes(str, charset));
            return Base64Codec.encode(signature.sign());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
