/*
 * Sends real requests through FTPHttpAgency to a PaymentServer rebuilt on a random port for each
 * test, then inspects both the body the client sent and the server's answer. setUp fills the
 * WELVIMEX static fields and FTPConfig directly, so app id "app-7" and user "u1" appear in the
 * bodies without a full init. Reply captures one callback behind a latch, and Subs does the same
 * for subscription listings. Tests chain calls: register returns the server's order id, verify
 * uses that id, and the subscription and status requests then look the same order up.
 */
package com.welvimex.www.httpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvimex.www.WELVIMEX;
import com.welvimex.www.callbacks.GetSubsOrdersCallbackForUnity;
import com.welvimex.www.http.FTPHttpAgency;
import com.welvimex.www.http.HeaderSignWay;
import com.welvimex.www.models.FTPConfig;
import com.welvimex.www.models.FtOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.PaymentServer;

/**
 * Request bodies as FtServiceInvocation builds them for WELVIMEXServiceApi, sent through
 * FTPHttpAgency to the payment server, which refuses any request whose sign header is wrong.
 */
@RunWith(RobolectricTestRunner.class)
public class FtServiceInvocationTest {
    private PaymentServer server;

    /** The answer of one request. */
    private static class Reply implements IFtHttpCallBack {
        /**
         * Counted down after the fields are set, so a reader that awaits it sees all three values.
         */
        final CountDownLatch done = new CountDownLatch(1);
        int code;
        FtRequest request;
        FtResponse response;

        @Override
        public void onResponse(int httpCode, FtRequest request, FtResponse response, String errMsg) {
            code = httpCode;
            this.request = request;
            this.response = response;
            done.countDown();
        }

        /** The server's answer, after checking the server accepted the request's sign. */
        JSONObject answer() throws Exception {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            assertEquals(200, code);
            JSONObject answer = new JSONObject(response.getBody());
            assertFalse("refused: " + answer, "1001".equals(answer.optString("error_code")));
            return answer;
        }

        /**
         * The body as it was finally sent, after the client filled in and removed fields, so tests
         * can check exactly what left the device.
         */
        JSONObject sentBody() throws Exception {
            return new JSONObject(request.getBody());
        }
    }

    private static class Subs implements GetSubsOrdersCallbackForUnity {
        final CountDownLatch done = new CountDownLatch(1);
        String result;

        @Override
        public void onSuccess(String targetOrders) {
            result = targetOrders;
            done.countDown();
        }

        @Override
        public void onFailed(String code) {
            // Failures are turned into text, so target() fails on the startsWith("{") check with
            // that text as its message.
            onSuccess("failed " + code);
        }

        JSONArray target() throws Exception {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            assertTrue(result, result.startsWith("{"));
            return new JSONObject(result).getJSONArray("target");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PaymentServer.start(0);
        FTPHttpAgency.setTmp_httpUrl(server.baseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Statics that init would otherwise set; appId must equal the "app-7" passed to FTPConfig,
        // because the bodies are checked for it.
        WELVIMEX.activity = activity;
        WELVIMEX.appContext = activity.getApplication();
        WELVIMEX.appId = "app-7";
        WELVIMEX.USER_ID = "u1";
        FTPConfig.getInstance(activity).init("app-7", null, "", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Reply register(String type) throws Exception {
        // A complete order for payOrderRegist; price and base_price differ so the test can tell
        // which field lands where.
        FtOrder order = new FtOrder();
        order.setUser_id("u1");
        order.setProduct_id("gold");
        order.setType(type);
        order.setPrice(199);
        order.setBase_price(99);
        order.setCurrency_code("USD");
        order.setPayload("ext-1");
        Reply reply = new Reply();
        FTPHttpAgency.getInstance().payOrderRegist(order, reply);
        return reply;
    }

    private Reply verify(String id) {
        Reply reply = new Reply();
        // Parallel single-element lists of order id, store order id, token and user id; "GPA.1" is
        // the store order id the subscription lookups later search for.
        FTPHttpAgency.getInstance().verifyOrder(new ArrayList<>(Collections.singletonList(id)),
                new ArrayList<>(Collections.singletonList("GPA.1")),
                new ArrayList<>(Collections.singletonList("tok-1")),
                Collections.singletonList("u1"), "1", reply);
        return reply;
    }

    @Test
    public void argumentsDefaultGroupOnTopDeviceNestedAndSigned() throws Exception {
        Reply reply = register("subs");
        JSONObject answer = reply.answer();
        assertEquals("0", answer.getString("result"));

        JSONObject body = reply.sentBody();
        assertEquals("u1", body.getString("user_id"));
        // The order's type "subs" is sent as product_type "2".
        assertEquals("2", body.getString("product_type"));
        assertEquals(199, body.getInt("price"));
        assertEquals(99, body.getInt("base_price"));
        assertEquals("ext-1", body.getString("ext"));
        // the "default" group (FTPCommParams) at the top, "device" (FTDeviceParams) nested
        assertEquals("app-7", body.getString("app_id"));
        assertEquals("1", body.getString("system"));
        assertTrue(body.has("time") && body.has("package_name"));
        assertEquals("6.5.2", body.getJSONObject("device").getString("sdkVer"));
        // sdkVer appears only inside the nested device object, never at the top level.
        assertFalse(body.has("sdkVer"));
    }

    @Test
    public void checkDropsRemovedKeysAndSignsWithoutUserIdsAndPaymentType() throws Exception {
        // The id the server assigned at registration is the one verify must send back.
        String id = register("inapp").answer().getString("id");
        Reply reply = verify(id);
        JSONObject row = reply.answer().getJSONArray("data").getJSONObject(0);
        assertEquals(id, row.getString("id"));
        assertEquals("0", row.getString("result"));

        JSONObject body = reply.sentBody();
        for (String removed : Arrays.asList("device", "app_id", "appver", "package_name")) {
            assertFalse(removed, body.has(removed));
        }
        assertTrue(body.has("system") && body.has("time"));
        assertEquals("tok-1", body.getJSONArray("tokens").getString(0));
        // The user ids still travel in the body, even though the sign for this request leaves them
        // out.
        assertEquals("u1", body.getJSONArray("user_ids").getString(0));
    }

    @Test
    public void getSendsTheBodyAsQueryAndPostTheIdArray() throws Exception {
        String id = register("subs").answer().getString("id");
        // Verifying first records the subscription under store order id "GPA.1", so both lookups
        // below can find it.
        verify(id).answer();
        // GET /payment/sub_orders by user, POST /payment/account_sub_orders by store order id
        Subs byUser = new Subs();
        FTPHttpAgency.getInstance().getSubsOrders("1", byUser);
        Subs byOrderId = new Subs();
        FTPHttpAgency.getInstance().getSubsOrdersByOrderIds(Collections.singletonList("GPA.1"), "1", byOrderId);
        for (Subs subs : Arrays.asList(byUser, byOrderId)) {
            JSONArray target = subs.target();
            assertEquals(1, target.length());
            assertEquals(id, target.getJSONObject(0).getString("id"));
        }
    }

    @Test
    public void statusBodySignsEachOrderObject() throws Exception {
        String id = register("inapp").answer().getString("id");
        JSONArray updates = new JSONArray()
                .put(new JSONObject().put("status", "finish").put("order_id", id).put("user_id", "u1"));
        Reply reply = new Reply();
        FTPHttpAgency.getInstance().updateStatus(updates, reply);
        // The server answers "orders" as a JSON array encoded inside a string, which lists the
        // orders that may be deleted.
        JSONArray deletable = new JSONArray(reply.answer().getString("orders"));
        assertEquals(id, deletable.getJSONObject(0).getString("order_id"));

        JSONObject body = reply.sentBody();
        assertEquals("app-7", body.getString("app_id"));
        // The status body keeps app_id at the top level but carries none of the device and time
        // fields.
        for (String removed : Arrays.asList("device", "appver", "package_name", "system", "time")) {
            assertFalse(removed, body.has(removed));
        }
    }

    @Test
    public void headerSignWayMainPrintsTheSampleSignature() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Stdout is swapped so main's output can be captured, and the finally block restores it
        // even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            HeaderSignWay.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // MD5 of "1|100009|1001|123|123456789|180|200|PSU|": the sample's values but sign, ext and
        // device, sorted, each followed by "|"
        assertEquals("fbe82c80b73ac63038ae33583a9f5824", printed.toString().trim());
    }
}
