/*
 * Shared fixture for the WELVIMEX payment tests. Before each test it starts the tracking config
 * server and the payment server, points APiConfig and FTPHttpAgency at them, clears the
 * BillingClient store and builds a host Activity; after each test both servers stop. Tests drive
 * asynchronous SDK work with idle and await, which run the main looper and any
 * ProxyBillingActivity the SDK starts. Small helpers turn callback answers into plain values.
 * order() and row() write and read the local order table, so kept orders can be set up without a
 * purchase.
 */
package com.welvimex.www;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProxyBillingActivity;
import com.jalmenex.www.model.APiConfig;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;
import com.welvimex.www.callbacks.ReissueCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.models.FtOrder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import stubs.PaymentServer;
import stubs.TrackingConfigServer;

/** A host activity, the payment server and the tracking config server on loopback, the "google" store emptied. */
public abstract class PayTestSupport {
    protected PaymentServer server;
    private TrackingConfigServer tracking;
    protected Activity activity;

    @Before
    public void startHost() throws Exception {
        tracking = TrackingConfigServer.start(0);
        // Both hosts are set before the activity is built and before any test calls init, so the
        // SDK's first requests already go to loopback.
        APiConfig.setApiHost(tracking.baseUrl());
        server = PaymentServer.start(0);
        FTPHttpAgency.setTmp_httpUrl(server.baseUrl());
        // reset is a static call, so it clears store state left by the previous test.
        BillingClient.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopHost() {
        server.stop();
        tracking.stop();
    }

    /** One turn of the device: the main looper runs, and a billing screen the store started runs until it is destroyed. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Every started intent is taken off the queue, but only those for ProxyBillingActivity are
        // run; the others are dropped.
        ComponentName billing = new ComponentName(RuntimeEnvironment.getApplication(), ProxyBillingActivity.class);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (billing.equals(started.getComponent())) {
                // setup runs the billing screen through create, start and resume, so it can carry
                // out the purchase flow the store asked for.
                ActivityController<ProxyBillingActivity> screen = Robolectric.buildActivity(ProxyBillingActivity.class, started).setup();
                if (screen.get().isFinishing()) {
                    // A screen that finished during setup is taken through pause, stop and
                    // destroy, so its teardown runs as on a device.
                    screen.pause().stop().destroy();
                }
                // The looper runs after each screen so its posted results are delivered; if that
                // starts another screen, the loop picks it up.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Runs the device until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Deadline of 10000 ms; idle runs once before the first check, so work already posted can
        // settle.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean()) {
            // Fails with "timed out" once the deadline passes with done still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The 20 ms sleep gives server threads time to answer between rounds.
            Thread.sleep(20);
            idle();
        }
    }

    /** A store's key pair for an app. */
    public static KeyPair newKeys() {
        try {
            // 2048-bit RSA; checked exceptions are wrapped as IllegalStateException, so callers
            // need no throws clause.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs purchase data as Google Play does for the app whose public key is keys' public key. */
    public static Function<String, String> signedBy(KeyPair keys) {
        return data -> {
            try {
                // SHA1withRSA over the UTF-8 bytes of the data, returned as Base64, is the form
                // the purchase verification checks against the public key.
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initSign(keys.getPrivate());
                sig.update(data.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(sig.sign());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** WELVIMEX.init on the "google" channel, debug on; answers the init result. */
    protected String init(String userId, String publicKey) {
        AtomicReference<String> result = new AtomicReference<>();
        // result::set records the init answer; after one idle the method returns null if init has
        // not answered yet.
        WELVIMEX.init(activity, "google", "demo_app", publicKey, userId, true, result::set);
        idle();
        return result.get();
    }

    protected static AFtPaySDK api() {
        // Looked up on each call rather than cached, so tests always get what the latest init
        // left.
        return WELVIMEX.getSDKApi("google");
    }

    /** An order registered through the SDK's own client (as orderRegist does), kept with status, store order id and token as the store code saves it. */
    protected static FtOrder order(String productId, String type, String status, String token) throws Exception {
        FtOrder order = new FtOrder();
        // USER_ID is read at call time, so order() must follow init for the order to belong to
        // that user.
        order.setUser_id(WELVIMEX.USER_ID);
        order.setProduct_id(productId);
        order.setBase_price(99);
        order.setPrice(99);
        order.setCurrency_code("USD");
        // reissue results return this payload as ext, for example "ext-tok-5a".
        order.setPayload("ext-" + token);
        order.setType(type);
        order.setChannel("Google");
        AtomicReference<String> body = new AtomicReference<>();
        // The server's JSON body is read in the callback; once await sees it, its "id" becomes the
        // p_order_id.
        FTPHttpAgency.getInstance().payOrderRegist(order, (code, request, response, err) -> body.set(response.getBody()));
        await(() -> body.get() != null);
        order.setP_order_id(new JSONObject(body.get()).getString("id"));
        // Status, store order id "GPA." plus the token, and the token are set only after
        // registration; save2db then writes the row that reissue, finishProduct and row read.
        order.setStatus(status);
        order.setC_order_id("GPA." + token);
        order.setC_token(token);
        order.save2db();
        return order;
    }

    protected static FtOrder row(FtOrder order) {
        // Answers null when no row has that p_order_id, which tests use to check deletion.
        return FTPDBUtil.getInstance().selectOrderByPOrderId(order.getP_order_id());
    }

    /** reissuePurchase's answer: null or the list. */
    protected ArrayList<PaymentResult> reissue() throws InterruptedException {
        AtomicReference<Object> got = new AtomicReference<>();
        // A null list is stored as the string "null" so that await, which waits for non-null, also
        // ends on it; the return line maps it back to null.
        api().reissuePurchase(activity, (ReissueCallback) list -> got.set(list == null ? "null" : list));
        await(() -> got.get() != null);
        return got.get() instanceof ArrayList ? (ArrayList<PaymentResult>) got.get() : null;
    }

    /** getSubsOrders' answer: "ok:" + JSON or "failed:" + code. */
    protected static String subsOrders() throws InterruptedException {
        AtomicReference<String> got = new AtomicReference<>();
        // Both outcomes are folded into one string, so tests compare a single value.
        api().getSubsOrders(null, new GetSubsOrdersCallbackForUnity() {
            @Override
            public void onSuccess(String targetOrders) {
                got.set("ok:" + targetOrders);
            }

            @Override
            public void onFailed(String code) {
                got.set("failed:" + code);
            }
        });
        await(() -> got.get() != null);
        return got.get();
    }
}
