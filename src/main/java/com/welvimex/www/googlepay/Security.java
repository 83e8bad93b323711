/*
 * Checks that a Google Play purchase's signed JSON matches its signature under the app's RSA
 * public key, returning a plain boolean. Any empty input, or any failure while decoding the key,
 * building the verifier or decoding the signature, is logged and reported as false, so callers
 * never see an exception.
 */
package com.welvimex.www.googlepay;

import android.text.TextUtils;
import android.util.Base64;

import com.welvimex.www.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA check of a Google Play purchase (its original JSON, signed SHA1withRSA by the store) against
 * the app's public key (X.509, Base64) given to init.
 */
public class Security {

    private static final String TAG = "【Security】";
    private static final String SIGN_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // These checks come first so blank strings never reach Base64 or the key factory.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            LogUtil.e(TAG, "verifyPurchase data, signature or public key is empty");
            return false;
        }
        try {
            byte[] encodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature sig = Signature.getInstance(SIGN_ALGORITHM);
            sig.initVerify(pubKey);
            // The signature covers the exact UTF-8 bytes of the JSON as received, so it must be
            // passed unparsed and unchanged.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.e(TAG, "verifyPurchase exception " + e.getMessage());
            return false;
        }
    }
}
