/*
 * Buys coins_100 through the Huawei host and then finishes it, checking the store on both sides of
 * finishProduct. Before finishProduct, replaying the purchase screen reports the product as still
 * owned; afterwards, the local order rows for the product are gone and the same screen answers
 * differently.
 */
package com.welvimex.www.huaweiPay;

import static org.junit.Assert.assertEquals;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.util.IapClientHelper;
import com.welvimex.www.PayTestSupport;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.db.FTPDBUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HuaweiFinishTest {
    @Rule
    public final HuaweiHost host = new HuaweiHost();

    /**
     * Replays the captured purchase screen intent through the Iap fake, so each call reports the
     * store's current state for that product rather than the state at purchase time.
     */
    private int screenAnswer(ShadowActivity.IntentForResult started) {
        return IapClientHelper.parseRespCodeFromIntent(Iap.answerPurchaseScreen(started.intent));
    }

    @Test
    public void finishProductConsumesInTheStoreAndSyncsTheServer() throws Exception {
        host.init();
        Iap.setNextPurchase(host.keys.getPrivate());
        ShadowActivity.IntentForResult started = host.pay("coins_100", "1");
        host.answer(started);
        // Index 1 is the second callback, the verify result, which must carry status "0".
        assertEquals("0", host.result(1, "status"));
        assertEquals(OrderStatusCode.ORDER_PRODUCT_OWNED, screenAnswer(started));

        WELVIMEX.getSDKApi("huawei").finishProduct("coins_100", true);
        // The order rows are dropped only after the server sync completes, so the test waits for
        // that instead of asserting at once.
        PayTestSupport.await(() -> FTPDBUtil.getInstance().selectOrderByProductId("coins_100").isEmpty());
        assertEquals(OrderStatusCode.ORDER_STATE_CANCEL, screenAnswer(started));
    }
}
