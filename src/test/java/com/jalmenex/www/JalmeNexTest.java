/*
 * Robolectric tests for the JalmeNex tracking wrapper against a local config server. Results are
 * checked through the SensorsDataAPI singleton's recorded events, super properties and profile
 * properties. started() sets up the server and the SDK once per JVM, so tests share that state and
 * each reads only the newest events, counted from the end. The polling helper idles the main
 * looper so that work posted there can run.
 */
package com.jalmenex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalmenex.www.api.ITrackService;
import com.jalmenex.www.model.APiConfig;
import com.jalmenex.www.utils.SPUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.TrackingConfigServer;

@RunWith(RobolectricTestRunner.class)
public class JalmeNexTest {
    /**
     * URL expected for the demo_app project in debug mode. Startup waits until the SDK uses it,
     * and the first test finds it saved under the key demo_app_test.
     */
    private static final String DEBUG_URL = "http://127.0.0.1:8106/sa?project=demo_app_test";
    private static TrackingConfigServer server;
    private final SensorsDataAPI sa = SensorsDataAPI.sharedInstance();

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round. It fails with
     * "timed out" once the deadline passes.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // Started once per JVM, as an app does at launch (debug mode).
    private JalmeNex started() throws InterruptedException {
        // The static server also serves as the started flag, so setting the host and starting the
        // SDK happen only on the first call.
        if (server == null) {
            server = TrackingConfigServer.start(0);
            APiConfig.setApiHost(server.baseUrl());
            JalmeNex.startWithConfigOptions(app(), new FTAConfigOptions().isDebug(true));
            JalmeNex.sharedInstance().startSDKWithAppId("demo_app");
            // Blocks until the fetched debug URL is in use, so events checked later are recorded
            // under the final configuration.
            waitFor(() -> DEBUG_URL.equals(sa.getServerUrl()));
        }
        return JalmeNex.sharedInstance();
    }

    @AfterClass
    public static void stopServer() {
        // Null when no test in the run called started().
        if (server != null) {
            server.stop();
        }
    }

    /**
     * fromEnd 1 is the newest event, 2 the one before it, and so on.
     */
    private JSONObject props(int fromEnd) throws Exception {
        List<JSONObject> events = sa.getTrackedEvents();
        return events.get(events.size() - fromEnd).getJSONObject("properties");
    }

    @Test
    public void startSetsDebugUrlAndRecordsIdProfileAndInstall() throws Exception {
        started();
        assertEquals(DEBUG_URL, SPUtils.getInstance().getString("demo_app_test"));
        JSONObject sup = sa.getSuperProperties();
        assertEquals("demo_app", sup.getString("ftdsdk_app_id"));
        String id = sup.getString("ftdsdk_userid_ini");
        assertFalse(id.isEmpty());
        assertFalse(sup.getString("ftdsdk_syslanguage").isEmpty());
        assertEquals(id, sa.getProfileProperties().getString("ftdsdk_userid_ini"));
        assertTrue(sa.getTrackedEvents().toString().contains("\"$AppInstall\""));
    }

    @Test
    public void eventsCarryPrefixModeAndCommonProperties() throws Exception {
        JalmeNex nex = started();
        nex.loginUserId("u42");
        nex.registerSuperProperties(Collections.singletonMap("level", "3"));
        Map<String, Object> data = Collections.singletonMap("k", "v");
        int before = sa.getTrackedEvents().size();
        // The empty event name must record nothing, which is why five calls add only four events.
        nex.trackEvent("");
        nex.trackEvent("e1");
        nex.trackEvent("e2", "I");
        nex.trackEvent("e3", data);
        nex.trackEvent("e4", "W", data);
        assertEquals(before + 4, sa.getTrackedEvents().size());
        // Expected modes per call: e1 default D, e2 explicit I, e3 default D with data, e4
        // explicit W. props(4 - i) walks from the oldest of the four to the newest.
        String[] modes = {"D", "I", "D", "W"};
        for (int i = 0; i < 4; i++) {
            JSONObject p = props(4 - i);
            assertEquals(modes[i], p.getString("ftdsdk_log_mode"));
            assertEquals("u42", p.getString("ftdsdk_user_id"));
            assertEquals("3", p.getString("test_level"));
            assertEquals(app().getPackageName(), p.getString("ftdsdk_sdk_source"));
            // Only e3 and e4 carry data, so only they should have k, under its prefixed name
            // test_k.
            assertEquals(i >= 2, p.has("test_k"));
        }
    }

    @Test
    public void newInstanceIsOnePerSourceWithItsOwnPrefix() throws Exception {
        ITrackService pay = JalmeNex.getNewInstance(app(), "FTPPay", "6.5.2", new FTAConfigOptions());
        // The same source name must return the same instance even with another version, and the
        // first version, 6.5.2, stays in effect.
        assertSame(pay, JalmeNex.getNewInstance(app(), "FTPPay", "1.0", new FTAConfigOptions()));
        pay.trackEvent("PaySdkIni", Collections.singletonMap("status", "1"));
        JSONObject p = props(1);
        assertEquals("1", p.getString("ftppay_status"));
        assertEquals("FTPPay", p.getString("ftdsdk_sdk_source"));
        assertEquals("6.5.2", p.getString("ftdsdk_sdk_version"));
    }

    @Test
    public void idsAnswerWhatWasKept() throws Exception {
        JalmeNex nex = started();
        String anonymousId = nex.getAnonymousId();
        assertFalse(anonymousId.isEmpty());
        assertEquals(anonymousId, nex.getAnonymousId());
        String[] ids = new String[2];
        nex.getUserIdIni(id -> ids[0] = id);
        // An instance for a different source must report the same initial user id as the main
        // instance.
        JalmeNex.getNewInstance(app(), "Other", "1", new FTAConfigOptions()).getUserIdIni(id -> ids[1] = id);
        assertEquals(sa.getSuperProperties().getString("ftdsdk_userid_ini"), ids[0]);
        assertEquals(ids[0], ids[1]);
    }

    @Test
    public void prefixFollowsTheSourceNameForm() throws Exception {
        // Each pair is a source name and the key that property k is expected under. "FATBI"
        // expects k with no prefix.
        String[][] cases = {{"com.foo.Bar", "Bar_k"}, {"Demo", "demo_k"}, {"a.b.", "a_b__k"}, {"FATBI", "k"}};
        for (String[] c : cases) {
            JalmeNex.getNewInstance(app(), c[0], "1", new FTAConfigOptions())
                    .trackEvent("e", Collections.singletonMap("k", "v"));
            assertEquals(c[0], "v", props(1).optString(c[1]));
        }
    }
}
