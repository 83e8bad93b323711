/*
 * Tests the shared AFtPaySDK logic through api(). It covers how verifyOrders turns each server
 * answer into a status and error code, and what it then does to the local row and the store
 * purchase. It checks how updateStatusByDb removes the current user's rows in the states named
 * failed, cancelled, consumed and pending, with and without a list of finished orders. It also
 * checks what a pay whose HTTP request fails reports to both callbacks.
 */
package com.welvimex.www.logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.BillingClient;
import com.welvimex.www.PayTestSupport;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.models.FtOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AFtPaySDKTest extends PayTestSupport {

    /** A plain verification (not a reissue) of these kept orders, as the store code sends it. */
    private static ArrayList<PaymentResult> verify(FtOrder... orders) throws InterruptedException {
        // Each kept row is copied into a PaymentResult: order ids, token, user and status, so the
        // server sees the same fields the store code would send.
        ArrayList<PaymentResult> list = new ArrayList<>();
        for (FtOrder o : orders) {
            PaymentResult r = new PaymentResult();
            r.setId(o.getP_order_id());
            r.setOrderID(o.getC_order_id());
            r.setGooglePurchaseToken(o.getC_token());
            r.setUserID(o.getUser_id());
            r.setStatus(o.getStatus());
            list.add(r);
        }
        // verifyOrders answers through a callback, so the list is caught in an AtomicReference and
        // waited for.
        AtomicReference<ArrayList<PaymentResult>> got = new AtomicReference<>();
        api().verifyOrders(list, got::set, false);
        await(() -> got.get() != null);
        return got.get();
    }

    /**
     * Each result becomes "status/errorCode", e.g. "3/1003", so a whole batch can be compared in
     * one assertion.
     */
    private static List<String> outcome(ArrayList<PaymentResult> results) {
        List<String> list = new ArrayList<>();
        for (PaymentResult r : results) {
            list.add(r.getStatus() + "/" + r.errorCode);
        }
        return list;
    }

    @Test
    public void verifyOrdersFollowsEachAnswerOfTheServer() throws Exception {
        init("u20", "");
        FtOrder delivered = order("coins_100", "inapp", "1", "tok-d");
        // The store owns tok-d as a purchased (state 0) inapp purchase, giving the later consume
        // something to remove.
        BillingClient.addOwnedPurchase("inapp", "{\"productId\":\"coins_100\",\"purchaseToken\":\"tok-d\",\"purchaseState\":0}", null);
        // The first check of a paid order passes with "0"/0, and the row's status becomes "0".
        assertEquals(List.of("0/0"), outcome(verify(delivered)));
        assertEquals("0", row(delivered).getStatus());

        FtOrder fresh = order("coins_100", "inapp", "1", "tok-f");
        // An empty token is the case expected to answer "4"/"1004" below while keeping the row at
        // "1".
        FtOrder noToken = order("coins_500", "inapp", "1", "");
        // Built by hand and saved with an order id the server does not know, to draw the "3"
        // answer.
        FtOrder unknown = new FtOrder();
        unknown.setP_order_id("no-such-order");
        unknown.setStatus("1");
        unknown.setC_order_id("GPA.u");
        unknown.setC_token("tok-u");
        unknown.save2db();
        // shipped before: "22", consumed and deleted; passed: "0", kept; unknown: "3", deleted; other: "4", kept
        assertEquals(List.of("22/0", "0/0", "3/1003", "4/1004"), outcome(verify(delivered, fresh, unknown, noToken)));
        // The consume of tok-d happens after the answer, so the test waits until the store's inapp
        // list is empty before checking rows.
        await(() -> BillingClient.ownedPurchases("inapp").isEmpty());
        assertNull(row(delivered));
        assertEquals("0", row(fresh).getStatus());
        assertNull(row(unknown));
        assertEquals("1", row(noToken).getStatus());

        // no answer from the server: "4" with the request error, the order kept
        FTPHttpAgency.setTmp_httpUrl("http://127.0.0.1:1");
        assertEquals(List.of("4/2004"), outcome(verify(fresh)));
        assertEquals("0", row(fresh).getStatus());
    }

    @Test
    public void updateStatusByDbReportsTheUsersFailedCancelledAndConsumedOrders() throws Exception {
        // Orders made before updateUserId belong to u21x, so otherUser must survive the cleanup of
        // u21's rows.
        init("u21x", "");
        FtOrder otherUser = order("coins_100", "inapp", "2", "t0");
        api().updateUserId("u21");
        FtOrder failed = order("coins_100", "inapp", "2", "t1");
        FtOrder cancelled = order("coins_100", "inapp", "9", "t2");
        FtOrder consumed = order("coins_100", "inapp", "21", "t3");
        FtOrder pending = order("coins_100", "inapp", "6", "t4");
        FtOrder paid = order("coins_100", "inapp", "1", "t5");
        api().updateStatusByDb();
        // The pending row is already gone when the call returns, while the others are removed
        // later, hence the await that follows.
        assertNull(row(pending));
        await(() -> row(failed) == null && row(cancelled) == null && row(consumed) == null);
        assertEquals("1", row(paid).getStatus());
        assertEquals("2", row(otherUser).getStatus());

        // on finish: the given orders as finished, plus failed and cancelled rows; stored "21" rows wait
        FtOrder consumedLater = order("coins_100", "inapp", "21", "t6");
        FtOrder failedLater = order("coins_100", "inapp", "2", "t7");
        api().updateStatusByDb(true, new ArrayList<>(Arrays.asList(paid)));
        await(() -> row(paid) == null && row(failedLater) == null);
        // consumedLater must still read "21" after the removals awaited above.
        assertEquals("21", row(consumedLater).getStatus());
    }

    @Test
    public void paymentFailingOnTheHttpThreadIsReportedAsFailedThenUnverified() throws Exception {
        init("u22", "");
        // The HTTP request that pay makes is pointed at a failing address before the purchase
        // starts.
        FTPHttpAgency.setTmp_httpUrl("http://127.0.0.1:1");
        List<String> got = new ArrayList<>();
        api().pay(activity, "coins_100", "inapp", 99, "e22", new PaymentCallback() {
            @Override
            public void onPaymentResult(PaymentResult r) {
                got.add("pay " + r.getStatus() + " " + r.errorCode);
            }

            @Override
            public void onOrderVerifyResult(PaymentResult r) {
                got.add("verify " + r.getStatus() + " " + r.errorCode);
            }
        });
        // Both callbacks fire, in order: pay with status "2" and then verify with status "3", each
        // carrying the request error 2004.
        await(() -> got.size() >= 2);
        assertEquals(List.of("pay 2 2004", "verify 3 2004"), got);
    }
}
