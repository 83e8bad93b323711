/*
 * Provides shared plumbing for the Huawei tests as a JUnit rule whose after() stops the server
 * once init has started one. init must be called before pay, because it starts the server, points
 * FTPHttpAgency at it and waits for WELVIMEX's init answer. pay records both callbacks as JSON in
 * results and returns the purchase screen the SDK started, if any. answer then feeds the fake
 * store's reply back through WELVIMEX.onActivityResult and waits until both callbacks are in,
 * after which result reads them by index.
 */
package com.welvimex.www.huaweiPay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.huawei.hms.iap.Iap;
import com.welvimex.www.PayTestSupport;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.models.PayProduct;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.PaymentServer;

/**
 * The host app of the Huawei tests: payment server, an activity that inits WELVIMEX for "huawei" with
 * the test's own key pair, pays, and forwards the purchase screen's answer to WELVIMEX.onActivityResult.
 * One init per JVM (each test class runs in its own).
 */
class HuaweiHost extends ExternalResource {
    /**
     * The public half goes to init; the private half signs purchases via Iap.setNextPurchase or
     * own, so they verify.
     */
    final KeyPair keys = PayTestSupport.newKeys();
    final List<String> initResults = new ArrayList<>();
    /** Snapshots of both pay callbacks, in the order they came. */
    final List<JSONObject> results = new ArrayList<>();
    PaymentServer server;
    Activity activity;

    void init() throws Exception {
        server = PaymentServer.start(0);
        FTPHttpAgency.setTmp_httpUrl(server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WELVIMEX.init(activity, "huawei", "app1", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()),
                "user1", false, initResults::add);
        // Returns only once init has answered, so payments never start against an unfinished SDK.
        PayTestSupport.await(() -> !initResults.isEmpty());
    }

    @Override
    protected void after() {
        // Null when a test never called init, in which case there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    /** An owned, unconsumed consumable on the store account, signed with the given key. */
    static void own(String productId, String token, String payload, PrivateKey key) throws Exception {
        // The token also builds the orderId as "hw-" plus the token, so each token gives a
        // distinct store order.
        String data = new JSONObject().put("orderId", "hw-" + token).put("purchaseToken", token)
                .put("productId", productId).put("kind", 0).put("developerPayload", payload)
                .put("purchaseState", 0).put("price", 99).put("currency", "USD").toString();
        // SHA256withRSA over the UTF-8 bytes of the exact data string; the fake receives that same
        // string, so it and the signature must never be built separately.
        Signature signer = Signature.getInstance("SHA256WithRSA");
        signer.initSign(key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        Iap.addOwnedPurchase(data, Base64.getEncoder().encodeToString(signer.sign()));
    }

    /** Pays as an app does; answers the purchase screen it started, or null when none started. */
    ShadowActivity.IntentForResult pay(String productId, String type) throws Exception {
        // Cleared so indexes 0 and 1 in result() always refer to this payment's two callbacks.
        results.clear();
        WELVIMEX.getSDKApi("huawei").pay(activity, productId, type, 99, "ext1", new PaymentCallback() {
            @Override
            public void onPaymentResult(PaymentResult r) {
                results.add(r.toJSONObject());
            }

            @Override
            public void onOrderVerifyResult(PaymentResult r) {
                results.add(r.toJSONObject());
            }
        });
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Stops either when a purchase screen was started or when a callback arrived without one
        // (an early refusal), in which case started[0] stays null.
        PayTestSupport.await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null || !results.isEmpty());
        return started[0];
    }

    /** The purchase screen answers and the host forwards its activity result; waits for both callbacks. */
    void answer(ShadowActivity.IntentForResult started) throws Exception {
        // The started intent's requestCode is sent back with RESULT_OK, so WELVIMEX can match the
        // result to the payment that opened the screen.
        WELVIMEX.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, Iap.answerPurchaseScreen(started.intent));
        PayTestSupport.await(() -> results.size() >= 2);
    }

    String result(int i, String key) {
        // optString yields an empty string when the key is missing, so absent fields compare as ""
        // rather than throwing.
        return results.get(i).optString(key);
    }

    /**
     * Stores the last product map or a failure flag; the fields are plain, so a caller must wait
     * until one of them is set before reading.
     */
    static class Products implements GetProductsCallback {
        Map<String, PayProduct> products;
        boolean failed;

        @Override
        public void onProductsInfo(Map<String, PayProduct> map) {
            products = map;
        }

        @Override
        public void onFailed() {
            failed = true;
        }
    }
}
