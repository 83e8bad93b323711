/*
 * Verifies an RSA signature over purchase data with a Base64-encoded X.509 public key. Empty input
 * gives false without trying, and so does any exception, such as a malformed key, bad Base64 or an
 * unknown algorithm name; no error reaches the caller.
 */
package com.welvimex.www.huaweiPay;

import android.text.TextUtils;
import android.util.Base64;

import com.welvimex.www.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA check of the in-app purchase data against the IAP public key (X.509, Base64) given to init.
 */
public class Security {

    private static final String TAG = "【Security】";
    private static final String SIGN_ALGORITHMS = "SHA256WithRSA";

    /**
     * Uses SHA256WithRSA as the algorithm.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        return doCheck(content, sign, publicKey, SIGN_ALGORITHMS);
    }

    public static boolean doCheck(String content, String sign, String publicKey, String signatureAlgorithm) {
        // TextUtils.isEmpty treats null and "" alike, so a missing signature is reported the same
        // way as an empty one.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            LogUtil.e(TAG, "doCheck data, sign or public key is empty");
            return false;
        }
        try {
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
            // An empty or null algorithm name falls back to SHA256WithRSA, so the four-argument
            // form called with null behaves like the three-argument one.
            Signature signature = Signature.getInstance(TextUtils.isEmpty(signatureAlgorithm) ? SIGN_ALGORITHMS : signatureAlgorithm);
            signature.initVerify(pubKey);
            // The content is signed as its exact UTF-8 bytes, so any reformatting of the JSON text
            // before this call makes the check fail.
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // A sign value that is not valid Base64 throws inside decode and ends in the catch as
            // false.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.e(TAG, "doCheck exception " + e.getMessage());
            return false;
        }
    }
}
