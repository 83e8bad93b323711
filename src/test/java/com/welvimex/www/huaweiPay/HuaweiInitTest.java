/*
 * Checks that initialising the Huawei channel under Robolectric answers a single "1" and turns the
 * account's owned purchases into local orders. A purchase signed with the host's key becomes a
 * paid order whose fields come from the purchase data. A purchase signed by another key gets a row
 * with no status. A second test pins the two-way mapping between the SDK's product type strings
 * and Huawei's PriceType constants.
 */
package com.welvimex.www.huaweiPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.hms.iap.IapClient.PriceType;
import com.welvimex.www.PayTestSupport;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.models.FtOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HuaweiInitTest {
    @Rule
    public final HuaweiHost host = new HuaweiHost();

    @Test
    public void initAnswersOneAndKeepsSignedOwnedPurchasesAsPaidOrders() throws Exception {
        // The third argument "p-old,ext0" is expected to split at the comma into the order id
        // "p-old" and the payload "ext0".
        HuaweiHost.own("coins_500", "tok-signed", "p-old,ext0", host.keys.getPrivate());
        // Signed with a freshly generated key rather than host.keys, so its signature must fail to
        // verify.
        HuaweiHost.own("coins_100", "tok-forged", "p-forged,ext0", PayTestSupport.newKeys().getPrivate());
        host.init();
        // Exactly one init answer is expected, even though one of the two owned purchases fails
        // its signature check.
        assertEquals(Collections.singletonList("1"), host.initResults);

        // The order is written after init answers, so the test waits until the row has a status
        // before reading its fields.
        PayTestSupport.await(() -> FTPDBUtil.getInstance().selectOrderByCToken("tok-signed").getStatus() != null);
        FtOrder kept = FTPDBUtil.getInstance().selectOrderByCToken("tok-signed");
        assertEquals("1", kept.getStatus());
        assertEquals("p-old", kept.getP_order_id());
        assertEquals("ext0", kept.getPayload());
        // The c_order_id is expected as "hw-" followed by the purchase token.
        assertEquals("hw-tok-signed", kept.getC_order_id());
        assertEquals(1, kept.getProductType());
        // getStatus is called without a null check, so the forged purchase must still have a row;
        // only its status stays null.
        assertNull(FTPDBUtil.getInstance().selectOrderByCToken("tok-forged").getStatus());
    }

    @Test
    public void convertProductTypeMapsBothWays() {
        assertEquals(PriceType.IN_APP_CONSUMABLE, HuaweiSDK.convertProductType("1"));
        assertEquals(PriceType.IN_APP_SUBSCRIPTION, HuaweiSDK.convertProductType("2"));
        assertEquals(PriceType.IN_APP_NONCONSUMABLE, HuaweiSDK.convertProductType("3"));
        // Both "2" and "4" map to subscriptions, and the store-style names "subs" and "inapp" are
        // accepted as well.
        assertEquals(PriceType.IN_APP_SUBSCRIPTION, HuaweiSDK.convertProductType("4"));
        assertEquals(PriceType.IN_APP_SUBSCRIPTION, HuaweiSDK.convertProductType("subs"));
        assertEquals(PriceType.IN_APP_CONSUMABLE, HuaweiSDK.convertProductType("inapp"));
        assertEquals(1, HuaweiSDK.convertToProductType(PriceType.IN_APP_CONSUMABLE));
        assertEquals(3, HuaweiSDK.convertToProductType(PriceType.IN_APP_NONCONSUMABLE));
        assertEquals(4, HuaweiSDK.convertToProductType(PriceType.IN_APP_SUBSCRIPTION));
        // The reverse mapping is not an exact inverse: a subscription maps back to 4, never 2, and
        // an unknown value such as 99 falls back to 2.
        assertEquals(2, HuaweiSDK.convertToProductType(99));
    }
}
