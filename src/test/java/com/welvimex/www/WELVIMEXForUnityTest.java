/*
 * Checks WELVIMEXForUnity, the facade whose callbacks answer JSON strings instead of objects. The
 * first test covers init with a Unity SDK version, reissue with its list under "target", and a pay
 * refused before the store. The second shows that the six-argument init writes its debug flag into
 * FTPConfig. Servers, host activity, order seeding and waiting come from PayTestSupport.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welvimex.www.callbacks.PaymentCallbackForUnity;
import com.welvimex.www.callbacks.ReissueCallbackForUnity;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WELVIMEXForUnityTest extends PayTestSupport {

    @Test
    public void unityFacadeInitsAndAnswersJsonStrings() throws Exception {
        WELVIMEXForUnity.setUnitySDKVer("2.1.0");
        AtomicReference<String> init = new AtomicReference<>();
        // Empty public key and user "u2"; init answers "1" after a single idle.
        WELVIMEXForUnity.init(activity, "google", "demo_app", "", "u2", true, init::set);
        idle();
        assertEquals("1", init.get());
        assertEquals("2.1.0", WELVIMEXForUnity.getUnitySDKVer());

        // reissue: the list under "target", empty when nothing is kept
        List<String> reissued = new ArrayList<>();
        // The same callback serves both runs, so the count in reissued tells the first answer from
        // the second.
        ReissueCallbackForUnity cb = reissued::add;
        WELVIMEXForUnity.getSDKApi("google").reissuePurchase(activity, cb);
        await(() -> reissued.size() == 1);
        // Where the object API answers null with nothing kept, the Unity callback gets an empty
        // "target" array.
        assertEquals(0, new JSONObject(reissued.get(0)).getJSONArray("target").length());
        FtOrder kept = order("coins_100", "inapp", "1", "tok-u");
        WELVIMEXForUnity.getSDKApi("google").reissuePurchase(activity, cb);
        await(() -> reissued.size() == 2);
        JSONArray target = new JSONObject(reissued.get(1)).getJSONArray("target");
        assertEquals(1, target.length());
        assertEquals(kept.getP_order_id(), target.getJSONObject(0).getString("id"));
        // The kept order's status is "0" after the server verifies it during reissue.
        assertEquals("0", target.getJSONObject(0).getString("status"));

        // pay: both results as PaymentResult JSON (a base price of 0 is refused before the store)
        List<String> paid = new ArrayList<>();
        // A base price of 0 makes both callbacks fire with error 6003: the payment result with
        // status "2", then the verification with status "3".
        WELVIMEXForUnity.getSDKApi("google").pay(activity, "coins_100", "inapp", 0, "x", new PaymentCallbackForUnity() {
            @Override
            public void onPaymentResult(String json) {
                paid.add(json);
            }

            @Override
            public void onOrderVerifyResult(String json) {
                paid.add(json);
            }
        });
        await(() -> paid.size() == 2);
        for (int i = 0; i < 2; i++) {
            JSONObject result = new JSONObject(paid.get(i));
            assertEquals(i == 0 ? "2" : "3", result.getString("status"));
            assertEquals("6003", result.getString("errorCode"));
            assertEquals("coins_100", result.getString("productID"));
        }
    }

    @Test
    public void sixArgumentInitTakesTheDebugFlagGiven() {
        // FTPConfig is set with debug true first, so a false afterwards shows the six-argument
        // init overwrote it.
        FTPConfig.getInstance(activity).init("demo_app", null, "", true);
        WELVIMEXForUnity.init(activity, "google", "demo_app", "", "u2", false);
        idle();
        assertFalse(FTPConfig.getInstance(activity).getFTP().isDebug());
    }
}
