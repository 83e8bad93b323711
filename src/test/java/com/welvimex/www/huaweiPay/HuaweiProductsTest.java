/*
 * Checks product queries through the "huawei" IFTPSdkApi. getProductItems with type "1" returns
 * only the requested ids of that type, with price, currency, title, description and currency
 * symbol filled in. getProductItemsInfo takes two id lists and answers both in one map. A query
 * holding only an empty id must reach the failure callback.
 */
package com.welvimex.www.huaweiPay;

import static org.junit.Assert.assertEquals;

import com.welvimex.www.PayTestSupport;
import com.welvimex.www.WELVIMEX;
import com.welvimex.www.api.IFTPSdkApi;
import com.welvimex.www.models.PayProduct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HuaweiProductsTest {
    @Rule
    public final HuaweiHost host = new HuaweiHost();

    @Test
    public void productsAnswerCatalogueDetailsOfTheirType() throws Exception {
        host.init();
        IFTPSdkApi api = WELVIMEX.getSDKApi("huawei");
        HuaweiHost.Products items = new HuaweiHost.Products();
        // vip_month is requested with type "1" but is left out of the answer, so only coins_100
        // comes back.
        api.getProductItems(host.activity, new ArrayList<>(Arrays.asList("coins_100", "vip_month")), "1", items);
        // The answer comes through the callback, so the test waits for products to be set before
        // reading it.
        PayTestSupport.await(() -> items.products != null);
        assertEquals(Arrays.asList("coins_100"), new ArrayList<>(items.products.keySet()));
        PayProduct coins = items.products.get("coins_100");
        assertEquals("0.99", coins.getPrice());
        assertEquals("USD", coins.getCurrency());
        assertEquals("100 Coins", coins.getTitle());
        assertEquals("A pouch of 100 coins", coins.getDesc());
        assertEquals("$", coins.getCurrencySymbol());

        HuaweiHost.Products info = new HuaweiHost.Products();
        // Two lists are passed in, and the answer merges them into a single map of two entries
        // keyed by product id.
        api.getProductItemsInfo(host.activity, new ArrayList<>(Arrays.asList("coins_500")),
                new ArrayList<>(Arrays.asList("vip_month")), info);
        PayTestSupport.await(() -> info.products != null);
        assertEquals(2, info.products.size());
        assertEquals("4.99", info.products.get("coins_500").getPrice());
        assertEquals("VIP Month", info.products.get("vip_month").getTitle());

        HuaweiHost.Products none = new HuaweiHost.Products();
        // An empty id alone is expected to end in failure, not in an empty product map.
        api.getProductItems(host.activity, new ArrayList<>(Arrays.asList("")), "1", none);
        PayTestSupport.await(() -> none.failed);
    }
}
