/*
 * Exercises the background jobs of the "google" store API from WELVIMEX.getSDKApi: reissuing kept
 * orders, finishing products, listing subscriptions, switching users, fanning out activity
 * results, forcing a verification miss and routing debug logs. Each test first calls init from
 * PayTestSupport, which points the SDK at the loopback payment server. It then seeds orders with
 * order(), which registers each order on that server and saves it to the local database with a
 * chosen status. Answers that arrive on callbacks come back through reissue(), subsOrders() or
 * await(), which keep running the main looper until they land.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.logical.IActivityCallbackListener;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends PayTestSupport {

    @Test
    public void reissueResendsKeptPaidOrdersAndAnswersTheServersResults() throws Exception {
        init("u5", "");
        // With no kept orders the reissue callback answers null, not an empty list.
        assertNull(reissue());
        FtOrder paid = order("coins_100", "inapp", "1", "tok-5a");
        FtOrder failed = order("coins_100", "inapp", "2", "tok-5b");
        // Only the status "1" order is resent, as the single result shows; the status "2" order is
        // passed over.
        ArrayList<PaymentResult> results = reissue();
        assertEquals(1, results.size());
        PaymentResult r = results.get(0);
        assertEquals(paid.getP_order_id(), r.getId());
        assertEquals("0", r.getStatus());
        // The server's answer turns the row's status to "0", and ext echoes the payload order()
        // built as "ext-" plus the token.
        assertEquals("ext-tok-5a", r.getExt());
        assertEquals("0", row(paid).getStatus());
        assertEquals("2", row(failed).getStatus());
    }

    @Test
    public void finishProductConsumesThePaidOrdersAndDeletesThemAsTheServerAnswers() throws Exception {
        init("u6", "");
        FtOrder paid = order("coins_100", "inapp", "1", "tok-6a");
        // The store owns a purchase with the same token, so finishProduct can consume it; await
        // waits for both the row deletion and the consumption, since they finish asynchronously.
        BillingClient.addOwnedPurchase("inapp", "{\"productId\":\"coins_100\",\"purchaseToken\":\"tok-6a\",\"purchaseState\":0}", null);
        FtOrder other = order("coins_500", "inapp", "1", "tok-6b");
        api().finishProduct("coins_100", true);
        await(() -> row(paid) == null && BillingClient.ownedPurchases("inapp").isEmpty());
        // Finishing coins_100 leaves the coins_500 row as it was, so rows are matched by product
        // id.
        assertEquals("1", row(other).getStatus());

        api().finishProduct("coins_500", false);
        // With false and no owned purchase, the row is already gone when the call returns, with no
        // await.
        assertNull(row(other));
    }

    @Test
    public void subsOrdersListTheUsersVerifiedSubscriptions() throws Exception {
        init("u7", "");
        FtOrder subs = order("vip_month", "subs", "1", "tok-7");
        order("coins_100", "inapp", "1", "tok-7b");
        // Reissue runs first so the server verifies both orders; the inapp one is still left out
        // of the list, as a target length of 1 shows.
        reissue();
        String answer = subsOrders();
        assertTrue(answer, answer.startsWith("ok:"));
        // substring(3) drops the "ok:" prefix that subsOrders adds.
        JSONArray target = new JSONObject(answer.substring(3)).getJSONArray("target");
        assertEquals(1, target.length());
        JSONObject listed = target.getJSONObject(0);
        assertEquals(subs.getP_order_id(), listed.getString("id"));
        assertEquals("GPA.tok-7", listed.getString("orderId"));
        assertEquals("vip_month", listed.getString("productId"));
    }

    @Test
    public void updateUserIdGivesLaterCallsTheNewUser() throws Exception {
        init("", "");
        // With an empty user id, getSubsOrders fails with 6001 and reissue answers null even
        // though init ran.
        assertEquals("failed:6001", subsOrders());
        assertNull(reissue());
        api().updateUserId("");
        assertEquals("failed:6001", subsOrders());
        api().updateUserId("u8");
        assertEquals("u8", WELVIMEX.getUserId());
        // Once "u8" is set, the same call succeeds with an empty target, because u8 has no orders.
        assertEquals("ok:{\"target\":[]}", subsOrders());
    }

    @Test
    public void onActivityResultReachesEveryListener() {
        List<String> got = new ArrayList<>();
        // This listener throws after recording, and the expected list shows that the listeners
        // after it are still reached.
        IActivityCallbackListener failing = (a, request, result, data) -> {
            got.add("failing");
            throw new IllegalStateException();
        };
        IActivityCallbackListener listener = (a, request, result, data) -> got.add(request + "/" + result + "/" + data.getAction());
        WELVIMEX.addActivityCallbackListener(failing);
        WELVIMEX.addActivityCallbackListener(listener);
        // The same listener is added twice, but it records only once per result, so a duplicate is
        // not kept twice.
        WELVIMEX.addActivityCallbackListener(listener);
        // The Unity facade's onActivityResult reaches the same listeners as
        // WELVIMEX.onActivityResult.
        WELVIMEXForUnity.onActivityResult(activity, 6667, -1, new Intent("done"));
        WELVIMEX.removeActivityCallbackListener(failing);
        WELVIMEX.onActivityResult(activity, 1, 0, new Intent("again"));
        // Removal keeps the listener from outliving this test.
        WELVIMEX.removeActivityCallbackListener(listener);
        assertEquals(List.of("failing", "6667/-1/done", "1/0/again"), got);
    }

    @Test
    public void debugMissOrderMakesTheNextVerificationFailWith5004() throws Exception {
        KeyPair keys = newKeys();
        // init gets the Base64 X.509 public key, and the matching private key signs the purchase
        // data, so only the debug flag can make verification fail.
        init("u10", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        WELVIMEX.setDebugMissOrder(true);
        BillingClient.setNextPurchase("{}", signedBy(keys));
        AtomicReference<String> paid = new AtomicReference<>();
        AtomicReference<JSONObject> verified = new AtomicReference<>();
        api().pay(activity, "coins_100", "inapp", 99, "ext10", new PaymentCallback() {
            @Override
            public void onPaymentResult(PaymentResult r) {
                paid.set(r.getStatus());
            }

            @Override
            public void onOrderVerifyResult(PaymentResult r) {
                verified.set(r.toJSONObject());
            }
        });
        await(() -> verified.get() != null);
        // The flag is reset as soon as the verification answer is in, before any assertion runs.
        WELVIMEX.setDebugMissOrder(false);
        assertEquals("1", paid.get());
        // Payment reports "1", but verification reports status "4" with error 5004.
        assertEquals("4", verified.get().getString("status"));
        assertEquals("5004", verified.get().getString("errorCode"));
        FtOrder kept = new FtOrder();
        kept.setP_order_id(verified.get().getString("id"));
        // The local row keeps status "1", the status that reissue resends; a FtOrder holding only
        // the p_order_id is enough for row to find it.
        assertEquals("1", row(kept).getStatus());
    }

    @Test
    public void debugLogsReachTheBroadcastTheLogFileAndUnity() throws Exception {
        init("u12", "");
        // With debug on, both LogUtil.e and sendMessageReceiver must reach three sinks:
        // WELVIMEX_log.txt in the external files dir, broadcasts with LOG_TEXT_ACTION, and Unity
        // messages to WELVIMEX.UnityPrint.
        LogUtil.e("p12 error");
        LogUtil.sendMessageReceiver("p12 notice");
        // While debug is off, "p12 quiet" must reach none of the sinks; the flag is then turned
        // back on.
        LogUtil.setDebug(false);
        LogUtil.e("p12 quiet");
        LogUtil.setDebug(true);
        // The file is read straight after the calls, so the writes must already be done by then.
        String log = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "WELVIMEX_log.txt").toPath()), StandardCharsets.UTF_8);
        StringBuilder broadcast = new StringBuilder();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (LogUtil.LOG_TEXT_ACTION.equals(i.getAction())) {
                broadcast.append(i.getStringExtra(LogUtil.LOG_TEXT_EXTRA));
            }
        }
        StringBuilder unity = new StringBuilder();
        for (String[] m : UnityPlayer.lastMessages()) {
            if (m[0].equals("WELVIMEX") && m[1].equals("UnityPrint")) {
                unity.append(m[2]);
            }
        }
        for (String out : List.of(log, broadcast.toString(), unity.toString())) {
            assertTrue(out, out.contains("p12 error") && out.contains("p12 notice"));
            assertFalse(out.contains("p12 quiet"));
        }
    }
}
