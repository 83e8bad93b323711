/*
 * Checks that an owned, unconsumed Huawei purchase kept by init blocks a new purchase of the same
 * product with status "2" and error "3001". When another product is bought, the owned purchase is
 * delivered instead: it is reported paid at once from its stored order and then sent for
 * verification. The server rejects it with "3", and its local order row is then removed.
 */
package com.welvimex.www.huaweiPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvimex.www.PayTestSupport;
import com.welvimex.www.db.FTPDBUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuaweiOwnedPurchaseTest {
    @Rule
    public final HuaweiHost host = new HuaweiHost();

    @Test
    public void anOwnedPurchaseBlocksItsProductAndIsDeliveredInsteadOfAnother() throws Exception {
        HuaweiHost.own("coins_100", "tok-owned", "p9,ext9", host.keys.getPrivate());
        host.init();
        // Waits for init to finish writing the owned purchase's order, since the purchase checks
        // below read it.
        PayTestSupport.await(() -> FTPDBUtil.getInstance().selectOrderByCToken("tok-owned").getStatus() != null);

        // same product, kept order: not consumed, so the purchase screen answers "product owned"
        host.answer(host.pay("coins_100", "1"));
        assertEquals("2", host.result(0, "status"));
        assertEquals("3001", host.result(0, "errorCode"));

        // another product: the owned purchase is reported paid from its order and verified; no purchase screen
        assertNull(host.pay("coins_500", "1"));
        assertEquals("1", host.result(0, "status"));
        assertEquals("p9", host.result(0, "id"));
        assertEquals("hw-tok-owned", host.result(0, "orderID"));
        // The verification result arrives after the paid one, so the test waits for a second
        // entry.
        PayTestSupport.await(() -> host.results.size() >= 2);
        assertEquals("p9", host.result(1, "id"));
        // the server does not know order p9: rejected, so it is consumed in the store and dropped locally
        assertEquals("3", host.result(1, "status"));
        // Waits rather than asserting at once, because the row is deleted after the rejected
        // result has been delivered.
        PayTestSupport.await(() -> FTPDBUtil.getInstance().selectOrderByPOrderId("p9") == null);
    }
}
