/*
 * Drives the Google Play side of the payment SDK end to end under Robolectric, against a
 * PaymentServer on loopback and a fake BillingClient that each test loads with owned or next
 * purchases. Before each test, setUp resets the fake and calls WELVIMEX.init with the test's RSA
 * public key; the server is started only by the first init and is stopped once after all tests.
 * Tests call the api() methods, and the callbacks append short strings to events (payments) or
 * objects to answers (queries). answered and answer then poll those lists with await, so
 * asynchronous flows are checked in the order their answers arrive. events and answers belong to
 * the test instance, while KEYS, server and initResults are static and shared by every test in the
 * class.
 */
package com.welvimex.www.googlepay;

import static com.welvimex.www.PayTestSupport.await;
import static com.welvimex.www.PayTestSupport.idle;
import static com.welvimex.www.PayTestSupport.newKeys;
import static com.welvimex.www.PayTestSupport.signedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.GetProductsCallbackForUnity;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import stubs.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePaySDKTest {
    /**
     * One key pair serves the whole class: init gets its public half, and signedBy(KEYS) signs
     * fake purchases so they pass verification, while a fresh newKeys() pair yields a signature
     * that does not match.
     */
    private static final KeyPair KEYS = newKeys();
    /**
     * Collects each answer of WELVIMEX.init's callback; being static, it is not cleared between
     * tests.
     */
    private static final List<String> initResults = new ArrayList<>();
    /**
     * Started lazily by the first init so its base URL is handed to FTPHttpAgency only once per
     * JVM.
     */
    private static PaymentServer server;
    /**
     * Holds strings such as "pay 1 3000" or "verify 0 0", in callback order, until answered
     * consumes them.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Queue of product maps, JSON strings and "failed ..." markers from the query callbacks, taken
     * first-in-first-out by answer().
     */
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears purchases left by the previous test before init queries the store, so owned items
        // cannot leak from one test into the next.
        BillingClient.reset();
        init("u1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // As an app does at each launch; the payment server is the stand-in on loopback.
    private void init(String userId) throws Exception {
        // Port 0 lets the OS choose a free port, and baseUrl carries whichever port was bound.
        if (server == null) {
            server = PaymentServer.start(0);
            FTPHttpAgency.setTmp_httpUrl(server.baseUrl());
        }
        // A fresh activity per init; setup() takes it through create, start and resume so the SDK
        // gets a resumed host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The public key is passed as the Base64 of its encoded form, which matches the key pair
        // whose private half signs the fake purchases.
        WELVIMEX.init(activity, "google", "demo_app", Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()),
                userId, false, initResults::add);
        idle();
    }

    private static AFtPaySDK api() {
        return WELVIMEX.getSDKApi("google");
    }

    /** Pays with ext "e1"; events get "pay|verify status code" as each callback answers. */
    private PaymentResult[] pay(String productId, String type, int basePrice) {
        return pay(productId, type, basePrice, 0);
    }

    /** As pay, with a host whose onPaymentResult takes this long. */
    private PaymentResult[] pay(String productId, String type, int basePrice, long hostMillis) {
        // One-element array so the anonymous callback can hand back its result; it stays null
        // until onPaymentResult runs, which the concurrent-pay test polls for.
        PaymentResult[] paid = new PaymentResult[1];
        api().pay(activity, productId, type, basePrice, "e1", new PaymentCallback() {
            @Override
            public void onPaymentResult(PaymentResult r) {
                paid[0] = r;
                events.add("pay " + r.getStatus() + " " + r.errorCode);
                try {
                    // Holds the callback thread for hostMillis, imitating a slow host so a test
                    // can check what the SDK does while the host is still busy.
                    Thread.sleep(hostMillis);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onOrderVerifyResult(PaymentResult r) {
                events.add("verify " + r.getStatus() + " " + r.errorCode);
            }
        });
        return paid;
    }

    private void answered(String... expected) throws InterruptedException {
        // Waits only until enough events have arrived and then compares the whole list, so an
        // unexpected extra event that is already present fails the check; clearing afterwards lets
        // the next call start from empty.
        await(() -> events.size() >= expected.length);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    private final GetProductsCallback products = new GetProductsCallback() {
        @Override
        public void onProductsInfo(Map<String, PayProduct> map) {
            answers.add(map);
        }

        @Override
        public void onFailed() {
            answers.add("failed");
        }
    };

    private final GetProductsCallbackForUnity unityProducts = new GetProductsCallbackForUnity() {
        @Override
        public void onProductsInfo(String json) {
            answers.add(json);
        }

        @Override
        public void onFailed() {
            answers.add("failed");
        }
    };

    private final GetSubsOrdersCallbackForUnity subs = new GetSubsOrdersCallbackForUnity() {
        @Override
        public void onSuccess(String orders) {
            answers.add(orders);
        }

        @Override
        public void onFailed(String code) {
            answers.add("failed " + code);
        }
    };

    /**
     * Blocks until a query has answered and removes the oldest answer, so several queries in a row
     * are read back in the order they answered.
     */
    private Object answer() throws InterruptedException {
        await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void initAnswersOneAndKeepsAnOwnedPurchaseAsPaidOrder() throws Exception {
        BillingClient.addOwnedPurchase("inapp", "{\"orderId\":\"GPA.7\",\"productId\":\"coins_500\",\"purchaseToken\":\"t7\","
                + "\"purchaseState\":0,\"acknowledged\":false,\"obfuscatedAccountId\":\"900,u1\"}", signedBy(KEYS));
        init("u1");

        assertEquals(Arrays.asList("1"), initResults);
        FtOrder kept = FTPDBUtil.getInstance().selectOrderByPOrderId("900");
        assertEquals("1 coins_500 GPA.7 t7 u1", kept.getStatus() + " " + kept.getProduct_id() + " "
                + kept.getC_order_id() + " " + kept.getC_token() + " " + kept.getUser_id());
        // Init records the purchase but leaves it owned in the store; consuming it is left to
        // finishProduct.
        assertEquals(1, BillingClient.ownedPurchases("inapp").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void productsAnswerCatalogueEntriesOfTheirType() throws Exception {
        // "nope" is unknown and "vip_month" is of another type, so the answered map's key set is
        // just [coins_100].
        api().getProductItems(activity, new ArrayList<>(Arrays.asList("coins_100", "nope", "vip_month")), "inapp", products);
        Map<String, PayProduct> map = (Map<String, PayProduct>) answer();
        PayProduct coins = map.get("coins_100");
        assertEquals("[coins_100] 0.99 USD 100 Coins A pouch of 100 coins $", map.keySet() + " " + coins.getPrice() + " "
                + coins.getCurrency() + " " + coins.getTitle() + " " + coins.getDesc() + " " + coins.getCurrencySymbol());

        // An empty id list answers onFailed rather than an empty map.
        api().getProductItems(activity, new ArrayList<>(), "inapp", products);
        assertEquals("failed", answer());

        // Ids of both types are queried together and answered as a single merged map.
        api().getProductItemsInfo(activity, new ArrayList<>(Arrays.asList("coins_100")), new ArrayList<>(Arrays.asList("vip_month")), products);
        assertEquals(new TreeSet<>(Arrays.asList("coins_100", "vip_month")), new TreeSet<>(((Map<String, PayProduct>) answer()).keySet()));

        // The Unity variant takes ids as a JSON array string and answers JSON with parallel "keys"
        // and "values" arrays.
        api().getProductItems(activity, "[\"vip_month\"]", "subs", unityProducts);
        JSONObject json = new JSONObject((String) answer());
        assertEquals("[\"vip_month\"]", json.getJSONArray("keys").toString());
        assertEquals("$", json.getJSONArray("values").getJSONObject(0).getString("currencySymbol"));

        api().getProductItemsInfo(activity, "[\"coins_500\"]", "[\"vip_month\"]", unityProducts);
        // One value for each id across both lists, coins_500 and vip_month.
        assertEquals(2, new JSONObject((String) answer()).getJSONArray("values").length());
    }

    @Test
    public void unpaidPurchaseIsCancelledAndReportedToTheServer() throws Exception {
        // No next purchase is loaded into the fake store, so this flow ends without a payment.
        PaymentResult[] r = pay("coins_100", "inapp", 99);
        answered("pay 9 3006", "verify 3 3006");
        // The cancelled order is kept until the server has recorded it, then dropped.
        await(() -> FTPDBUtil.getInstance().selectOrderByPOrderId(r[0].getId()) == null);
    }

    @Test
    public void paidPurchasesInARowAreEachVerifiedThenConsumedByFinishProduct() throws Exception {
        // "{}" supplies no overriding purchase fields, and the matching signature lets
        // verification pass.
        BillingClient.setNextPurchase("{}", signedBy(KEYS));
        PaymentResult[] r = pay("coins_100", "inapp", 99);
        answered("pay 1 3000", "verify 0 0");

        // The bought item stays owned until finishProduct consumes it.
        Purchase bought = BillingClient.ownedPurchases("inapp").get(0);
        // pay tags the store purchase with "<SDK order id>,<user>" as account id and the ext "e1"
        // as profile id, which lets init and verification match it back to the order.
        assertEquals(r[0].getId() + ",u1 e1", bought.getAccountIdentifiers().getObfuscatedAccountId() + " "
                + bought.getAccountIdentifiers().getObfuscatedProfileId());
        assertEquals(bought.getOrderId(), r[0].getOrderID());

        api().finishProduct("coins_100", true);
        await(() -> BillingClient.ownedPurchases("inapp").isEmpty());

        // A second purchase right after the first must run and verify too, so the first flow must
        // have released whatever blocks concurrent pays.
        BillingClient.setNextPurchase("{}", signedBy(KEYS));
        pay("coins_500", "inapp", 499);
        answered("pay 1 3000", "verify 0 0");
        api().finishProduct("coins_500", true);
        await(() -> BillingClient.ownedPurchases("inapp").isEmpty());
    }

    @Test
    public void paidOrderIsReportedAndSavedBeforeItIsVerified() throws Exception {
        BillingClient.setNextPurchase("{}", signedBy(KEYS));
        // The host callback sleeps 400 ms; after both callbacks, a further 200 ms and an idle()
        // must bring no new event, and the stored order must have status "0".
        PaymentResult[] r = pay("coins_100", "inapp", 99, 400);
        answered("pay 1 3000", "verify 0 0");
        Thread.sleep(200);
        idle();
        assertTrue(events.isEmpty());
        assertEquals("0", FTPDBUtil.getInstance().selectOrderByPOrderId(r[0].getId()).getStatus());
    }

    @Test
    public void productMissingFromTheStoreIsNotSoldAfterAPurchase() throws Exception {
        BillingClient.setNextPurchase("{}", signedBy(KEYS));
        // coins_500 is bought but never finished, so it stays owned.
        pay("coins_500", "inapp", 499);
        answered("pay 1 3000", "verify 0 0");

        pay("gems_x", "inapp", 99);
        // An id the store does not list fails before any purchase, so the owned count stays at the
        // single coins_500.
        answered("pay 2 1006", "verify 3 1006");
        assertEquals(1, BillingClient.ownedPurchases("inapp").size());
    }

    @Test
    public void purchaseSignedWithAnotherKeyFails() throws Exception {
        // The key pair here differs from the one given to init, so the purchase signature cannot
        // be verified.
        BillingClient.setNextPurchase("{}", signedBy(newKeys()));
        pay("coins_100", "inapp", 99);
        answered("pay 2 5005", "verify 3 5005");
    }

    @Test
    public void payIsRefusedWithoutUserOrPriceOrWhileAnotherRuns() throws Exception {
        // Re-initialised with an empty user id, pay is refused before reaching the store.
        init("");
        pay("coins_100", "inapp", 99);
        answered("pay 2 6001", "verify 3 6001");

        init("u1");
        // A base price of 0 is refused as well.
        pay("coins_100", "inapp", 0);
        answered("pay 2 6003", "verify 3 6003");

        PaymentResult[] running = pay("coins_100", "inapp", 99);
        // Issued while the first pay is still running, so only this second call is refused, with
        // its own pair of callbacks.
        pay("coins_500", "inapp", 99);
        answered("pay 2 1007", "verify 3 1007");
        // The flow already running still answers its own caller.
        await(() -> running[0] != null);
        answered("pay 9 3006", "verify 3 3006");
    }

    @Test
    public void subscriptionIsListedAcknowledgedAndNotSoldTwice() throws Exception {
        // With no subscription bought yet, the listing answers an empty string.
        api().getSubsOrdersInAccount(activity, subs);
        assertEquals("", answer());

        BillingClient.setNextPurchase("{}", signedBy(KEYS));
        PaymentResult[] r = pay("vip_month", "subs", 299);
        answered("pay 1 3000", "verify 0 0");

        api().getSubsOrdersInAccount(activity, subs);
        // After the purchase, the listing includes the store order id returned by pay.
        assertTrue(((String) answer()).contains(r[0].getOrderID()));

        api().finishProduct("vip_month", true);
        // For subs, finishProduct acknowledges rather than consumes: the purchase stays owned but
        // is marked acknowledged.
        await(() -> BillingClient.ownedPurchases("subs").get(0).isAcknowledged());

        // Type "2" converts to subs (see the last test), so this asks for the same subscription a
        // second time and is refused.
        pay("vip_month", "2", 299);
        answered("pay 2 3101", "verify 3 3101");
    }

    @Test
    public void pendingPurchaseIsReportedAndDoesNotBlockTheNext() throws Exception {
        // purchaseState 4 leaves the purchase pending, which the SDK reports with status 6.
        BillingClient.setNextPurchase("{\"purchaseState\":4}", signedBy(KEYS));
        pay("coins_100", "inapp", 99);
        answered("pay 6 3004", "verify 3 3004");

        // The pending purchase does not hold the flow: the next pay runs and, with no purchase
        // loaded, ends unpaid.
        pay("coins_100", "inapp", 99);
        answered("pay 9 3006", "verify 3 3006");
    }

    @Test
    public void purchaseOfAnotherOrderIsKeptForReissueNotReported() throws Exception {
        // The purchase names SDK order "99999" rather than the order pay just created.
        BillingClient.setNextPurchase("{\"obfuscatedAccountId\":\"99999,u1\"}", signedBy(KEYS));
        pay("coins_100", "inapp", 99);
        await(() -> FTPDBUtil.getInstance().selectOrderByPOrderId("99999") != null);
        // It is saved under that foreign id with status "1", and no callback reaches this pay's
        // caller.
        assertEquals("1", FTPDBUtil.getInstance().selectOrderByPOrderId("99999").getStatus());
        assertTrue(events.isEmpty());
    }

    @Test
    public void convertProductTypeKeepsStoreTypesAndMapsTwoToSubs() {
        // Only "subs" and "2" map to subs; every other value, including "1" and the empty string,
        // maps to inapp.
        assertEquals("subs subs inapp inapp inapp", GooglePaySDK.convertProductType("subs") + " "
                + GooglePaySDK.convertProductType("2") + " " + GooglePaySDK.convertProductType("inapp") + " "
                + GooglePaySDK.convertProductType("1") + " " + GooglePaySDK.convertProductType(""));
    }
}
