/*
 * Buys the "vip_month" subscription (type "2") with a correctly signed purchase and takes the
 * orderID from its verification result. It then expects getSubsOrdersInAccount to answer JSON
 * whose "target" array holds exactly that subscription, with its productId and the same orderId.
 */
package com.welvimex.www.huaweiPay;

import static org.junit.Assert.assertEquals;

import com.huawei.hms.iap.Iap;
import com.welvimex.www.PayTestSupport;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuaweiSubsTest {
    @Rule
    public final HuaweiHost host = new HuaweiHost();

    @Test
    public void subsOrdersInAccountAreLookedUpByTheirSubscriptionIds() throws Exception {
        host.init();
        Iap.setNextPurchase(host.keys.getPrivate());
        host.answer(host.pay("vip_month", "2"));
        assertEquals("0", host.result(1, "status"));
        // The orderID from the verified result is the value getSubsOrdersInAccount must later
        // report as orderId.
        String subscriptionId = host.result(1, "orderID");

        // A one-element array lets the anonymous callback store its answer; a failure stores a
        // "failed ..." string, which new JSONObject then rejects, failing the test.
        String[] got = new String[1];
        WELVIMEX.getSDKApi("huawei").getSubsOrdersInAccount(host.activity, new GetSubsOrdersCallbackForUnity() {
            @Override
            public void onSuccess(String targetOrders) {
                got[0] = targetOrders;
            }

            @Override
            public void onFailed(String code) {
                got[0] = "failed " + code;
            }
        });
        // The account query answers through the callback, so the test waits for it.
        PayTestSupport.await(() -> got[0] != null);
        JSONArray target = new JSONObject(got[0]).getJSONArray("target");
        assertEquals(1, target.length());
        assertEquals("vip_month", target.getJSONObject(0).getString("productId"));
        assertEquals(subscriptionId, target.getJSONObject(0).getString("orderId"));
    }
}
