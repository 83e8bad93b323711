/*
 * Runs one initialised Huawei host through four purchases in turn. With nothing set up, the
 * purchase screen cancels with "9"/"3006". A high-priced product must report its price in
 * hundredths. A purchase signed by a foreign key is refused with "2"/"5005" and never kept as
 * paid. A purchase signed with the app's key reports "1" and then a server verification of "0",
 * with a store order id starting "hw".
 */
package com.welvimex.www.huaweiPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hms.iap.Iap;
import com.welvimex.www.PayTestSupport;
import com.welvimex.www.db.FTPDBUtil;
import com.welvimex.www.models.FtOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPayTest {
    @Rule
    public final HuaweiHost host = new HuaweiHost();

    @Test
    public void payIsCancelledUnlessPaidAndVerifiesOnlySignedPurchases() throws Exception {
        host.init();
        // unpaid: the purchase screen answers cancel
        host.answer(host.pay("coins_100", "1"));
        assertEquals("9", host.result(0, "status"));
        assertEquals("3006", host.result(0, "errorCode"));

        // a price above 2,147 units: 33,000 KRW in hundredths
        host.answer(host.pay("gems_33000", "1"));
        // 33,000 × 100 = 3,300,000 hundredths, which fits an int; the existing note's 2,147-unit
        // threshold is where an amount in millionths would pass Integer.MAX_VALUE (2,147,483,647).
        assertEquals(3300000, host.results.get(0).getInt("price"));

        // signed by another key: the purchase is refused and not kept as paid
        Iap.setNextPurchase(PayTestSupport.newKeys().getPrivate());
        host.answer(host.pay("coins_500", "1"));
        assertEquals("2", host.result(0, "status"));
        assertEquals("5005", host.result(0, "errorCode"));
        FtOrder refused = FTPDBUtil.getInstance().selectOrderByPOrderId(host.result(0, "id"));
        // Either no row or a row whose status is anything but "1" is accepted.
        assertTrue(refused == null || !"1".equals(refused.getStatus()));

        // paid and signed with the app's key: paid, then verified by the server
        Iap.setNextPurchase(host.keys.getPrivate());
        host.answer(host.pay("coins_100", "1"));
        assertEquals("1", host.result(0, "status"));
        // Entry 1 is the verification callback, which follows the paid result in entry 0.
        assertEquals("0", host.result(1, "status"));
        assertFalse(host.result(1, "id").isEmpty());
        assertTrue(host.result(1, "orderID").startsWith("hw"));
        // 99 is the catalogue price 0.99 expressed in hundredths.
        assertEquals(99, host.results.get(1).getInt("price"));
    }
}
