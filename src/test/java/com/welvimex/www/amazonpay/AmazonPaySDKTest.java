/*
 * Drives AmazonPaySDK through WELVIMEX on the "amazon" channel, with PurchasingService receipts
 * and purchase outcomes scripted by each test and orders sent to the loopback payment server. It
 * covers init with fulfilment of unknown receipts, product queries, cancelled, paid and failed
 * purchases, and the server lookup of account subscriptions. The @Before method builds a fresh
 * activity and runs init for every test, while the server starts once and sits in a static field.
 * Payment callbacks append "pay" or "verify" lines with status and error code to events, and other
 * answers go to answers. answered and answer wait on these lists with await before checking.
 */
package com.welvimex.www.amazonpay;

import static com.welvimex.www.PayTestSupport.await;
import static com.welvimex.www.PayTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse.RequestStatus;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetProductsCallback;
import com.welvimex.www.callbacks.GetProductsCallbackForUnity;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;
import com.welvimex.www.callbacks.PaymentCallback;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.logical.AFtPaySDK;
import com.welvimex.www.logical.PaymentResult;
import com.welvimex.www.models.FtOrder;
import com.welvimex.www.models.PayProduct;
import com.welvimex.www.utils.MD5Util;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class AmazonPaySDKTest {
    private static final List<String> initResults = new ArrayList<>();
    private static PaymentServer server;
    private final List<String> events = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;

    // As an app does at each launch; the payment server is the stand-in on loopback.
    @Before
    public void init() throws Exception {
        // The server starts only on the first test, and FTPHttpAgency is pointed at it then, so
        // every test in the class shares it.
        if (server == null) {
            server = PaymentServer.start(0);
            FTPHttpAgency.setTmp_httpUrl(server.baseUrl());
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Debug off; the init answer goes to the static initResults list.
        WELVIMEX.init(activity, "amazon", "demo_app", "", "u1", false, initResults::add);
        idle();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static AFtPaySDK api() {
        return WELVIMEX.getSDKApi("amazon");
    }

    private static String amazonUserId() throws Exception {
        // Reads the private userIapData of the current API and then its amazonUserId by
        // reflection, so it depends on those field names.
        Field data = AmazonPaySDK.class.getDeclaredField("userIapData");
        data.setAccessible(true);
        Field id = UserIapData.class.getDeclaredField("amazonUserId");
        id.setAccessible(true);
        return (String) id.get(data.get(api()));
    }

    /** Pays; events get "pay|verify status code" as each callback answers. */
    private PaymentResult[] pay(String sku, String type) {
        // Slot 0 gets the payment result and slot 1 the verification; both are filled
        // asynchronously, so read them only after answered has waited.
        PaymentResult[] got = new PaymentResult[2];
        api().pay(activity, sku, type, 99, "e1", new PaymentCallback() {
            @Override
            public void onPaymentResult(PaymentResult r) {
                got[0] = r;
                events.add("pay " + r.getStatus() + " " + r.errorCode);
            }

            @Override
            public void onOrderVerifyResult(PaymentResult r) {
                got[1] = r;
                events.add("verify " + r.getStatus() + " " + r.errorCode);
            }
        });
        return got;
    }

    private void answered(String... expected) throws InterruptedException {
        // Waits for at least as many events as expected, then compares the whole list, so an extra
        // event that arrives in time also fails; clear readies events for the next pay.
        await(() -> events.size() >= expected.length);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    private Object answer() throws InterruptedException {
        await(() -> !answers.isEmpty());
        // Removes the oldest answer first, so answers are read in arrival order.
        return answers.remove(0);
    }

    /**
     * Product maps and the "failed" marker share one list, so each test casts to what it expects.
     */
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

    private static String describe(PayProduct p) {
        // Gives "id price currency title / desc", the form the product assertions compare against.
        return p.getProductId() + " " + p.getPrice() + " " + p.getCurrency() + " " + p.getTitle() + " / " + p.getDesc();
    }

    @Test
    public void initAnswersOneKnowsTheUserAndFulfilsOnlyReceiptsWithoutLocalOrder() throws Exception {
        // A local row with token r-kept marks a purchase the SDK already knows; r-lost has no row.
        FtOrder kept = new FtOrder();
        kept.setP_order_id("700");
        kept.setUser_id("u1");
        kept.setType("inapp");
        kept.setStatus("1");
        kept.setC_token("r-kept");
        kept.save2db();
        PurchasingService.addReceipt("r-kept", "coins_100");
        PurchasingService.addReceipt("r-lost", "coins_100");
        // init runs again after the receipts are added, so it sees them at startup; only r-lost is
        // fulfilled, and r-kept is left for the app to finish.
        init();

        assertEquals(Collections.singletonList("1"), initResults);
        assertFalse(amazonUserId().isEmpty());
        assertTrue(PurchasingService.isFulfilled("r-lost"));
        assertFalse(PurchasingService.isFulfilled("r-kept"));
    }

    @Test
    public void productQueriesAnswerParsedPriceCurrencyTitleAndDescription() throws Exception {
        api().getProductItems(activity, Arrays.asList("coins_100", "nope"), "inapp", products);
        Map<String, PayProduct> one = (Map<String, PayProduct>) answer();
        // "nope" is simply left out of the map, not reported as a failure.
        assertEquals(Collections.singleton("coins_100"), one.keySet());
        assertEquals("coins_100 0.99 USD 100 Coins / A pouch of 100 coins", describe(one.get("coins_100")));

        api().getProductItemsInfo(activity, Arrays.asList("coins_500"), Arrays.asList("vip_month"), products);
        Map<String, PayProduct> all = (Map<String, PayProduct>) answer();
        assertEquals("vip_month 2.99 USD VIP Month / VIP membership for a month", describe(all.get("vip_month")));
        // Only the first 18 characters are compared: id, price and currency.
        assertEquals("coins_500 4.99 USD", describe(all.get("coins_500")).substring(0, 18));

        // The Unity form takes the ids as a JSON array string and answers JSON with matching
        // "keys" and "values" arrays.
        api().getProductItems(activity, "[\"coins_500\"]", "inapp", new GetProductsCallbackForUnity() {
            @Override
            public void onProductsInfo(String json) {
                answers.add(json);
            }

            @Override
            public void onFailed() {
                answers.add("failed");
            }
        });
        JSONObject unity = new JSONObject((String) answer());
        assertEquals("coins_500", unity.getJSONArray("keys").getString(0));
        JSONObject value = unity.getJSONArray("values").getJSONObject(0);
        assertEquals("4.99 USD", value.getString("price") + " " + value.getString("currency"));
    }

    @Test
    public void unpaidPurchaseIsCancelledWithTheParsedPriceRegistered() throws Exception {
        PaymentResult[] got = pay("coins_500", "inapp");
        // With no receipt set, the purchase is cancelled: pay 9 and verify 3, both with code 3006.
        answered("pay 9 3006", "verify 3 3006");
        // coins_500's 4.99 USD price is registered as 499.
        assertEquals("499 USD", got[0].price + " " + got[0].currency);

        pay("nope", "inapp");
        // An unknown sku fails with 1006: pay 2, then verify 3.
        answered("pay 2 1006", "verify 3 1006");
    }

    @Test
    public void paidPurchaseIsVerifiedByReceiptAndAmazonUserThenFulfilledOnFinish() throws Exception {
        // The next purchase succeeds with receipt id "r-paid".
        PurchasingService.setNextReceipt("r-paid");
        PaymentResult[] got = pay("coins_100", "inapp");
        answered("pay 1 3000", "verify 0 0");
        PaymentResult verified = got[1];
        // The verified result carries the receipt id as token, its MD5 as order id, and the Amazon
        // user id read by reflection.
        assertEquals("r-paid " + MD5Util.toMD5("r-paid") + " " + amazonUserId(),
                verified.getGooglePurchaseToken() + " " + verified.getOrderID() + " " + verified.amazonUserId);
        assertEquals("99 USD", verified.price + " " + verified.currency);
        // The receipt stays unfulfilled after verification until finishProduct with true fulfils
        // it, already done when the call returns.
        assertFalse(PurchasingService.isFulfilled("r-paid"));

        api().finishProduct("coins_100", true);
        assertTrue(PurchasingService.isFulfilled("r-paid"));
    }

    @Test
    public void otherPurchaseStatusesFailAndFreeTheNextPurchase() throws Exception {
        // Each of these statuses fails with pay 2 and verify 3, code 3001; paying again each round
        // shows that a failure leaves the next purchase free to go through.
        for (RequestStatus status : new RequestStatus[]{RequestStatus.INVALID_SKU, RequestStatus.ALREADY_PURCHASED, RequestStatus.NOT_SUPPORTED}) {
            PurchasingService.setNextPurchaseStatus(status);
            pay("coins_100", "inapp");
            answered("pay 2 3001", "verify 3 3001");
        }
    }

    @Test
    public void accountSubscriptionsAreLookedUpOnTheServer() throws Exception {
        PurchasingService.setNextReceipt("r-sub");
        // A paid subscription first, so the server holds an order for this account.
        pay("vip_month", "subs");
        answered("pay 1 3000", "verify 0 0");

        api().getSubsOrdersInAccount(activity, new GetSubsOrdersCallbackForUnity() {
            @Override
            public void onSuccess(String orders) {
                answers.add(orders);
            }

            @Override
            public void onFailed(String code) {
                answers.add("failed " + code);
            }
        });
        JSONObject order = new JSONObject((String) answer()).getJSONArray("target").getJSONObject(0);
        // As with paid inapp orders, orderId is the MD5 of the receipt id.
        assertEquals("vip_month " + MD5Util.toMD5("r-sub"), order.getString("productId") + " " + order.getString("orderId"));
    }
}
