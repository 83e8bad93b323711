/*
 * Robolectric tests for ProjectUrlManger. The release and debug project URLs are fetched from a
 * local server, saved in SPUtils under a key for each mode, and applied to the SensorsDataAPI
 * singleton. A saved URL is reused without fetching while the saved refresh timestamp is less than
 * a day old.
 */
package com.jalmenex.www.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalmenex.www.FTAConfigOptions;
import com.jalmenex.www.thirdsdk.SensorsAnalyticsSDK;
import com.jalmenex.www.utils.SPUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TrackingConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ProjectUrlMangerTest {
    private static final String RELEASE_URL = "http://127.0.0.1:8106/sa?project=demo_app";
    private static final String DEBUG_URL = RELEASE_URL + "_test";
    /**
     * One day in milliseconds. The second test sets the timestamp one minute on either side of
     * this age.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static TrackingConfigServer server;
    private final SensorsDataAPI sa = SensorsDataAPI.sharedInstance();
    private SPUtils sp;

    @Before
    public void setUp() throws InterruptedException {
        // The server field is static, so creating the manager on a worker thread and starting the
        // server happen only before the first test.
        if (server == null) {
            // The payment SDK may start tracking from a worker thread, so the manager is first made there.
            Thread worker = new Thread(ProjectUrlManger::getInstance);
            worker.start();
            // join ensures the instance exists before the test thread uses it.
            worker.join();
            server = TrackingConfigServer.start(0);
            APiConfig.setApiHost(server.baseUrl());
        }
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.init(app);
        // Run before every test, so SPUtils and the analytics SDK are bound to the current test
        // application.
        SensorsAnalyticsSDK.initSDK(app, new FTAConfigOptions());
        sp = SPUtils.getInstance();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // Waits for the fetched URL to be cached under key and set on the analytics SDK.
    private void fetched(String key, String url) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Both must match: the fetch saves the URL under key and also sets it on the SDK.
        while (!(url.equals(sp.getString(key)) && url.equals(sa.getServerUrl()))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void releaseAndDebugUrlsAreFetchedAndKeptUnderTheirOwnKeys() throws Exception {
        // Emptying both keys rules out a saved hit, so the URLs have to be fetched.
        sp.put("demo_app", "");
        sp.put("demo_app_test", "");
        ProjectUrlManger.getInstance().refreshProjectUrl("demo_app", false);
        fetched("demo_app", RELEASE_URL);
        ProjectUrlManger.getInstance().refreshProjectUrl("demo_app", true);
        fetched("demo_app_test", DEBUG_URL);
        // Fetching the debug URL must leave the release entry untouched.
        assertEquals(RELEASE_URL, sp.getString("demo_app"));
    }

    @Test
    public void cachedUrlServesForADayThenIsFetchedAgain() throws Exception {
        String cached = "http://127.0.0.1:9/cached";
        sp.put("demo_app", cached);
        // One minute short of a day old is still fresh, so the saved URL is applied at once, with
        // no wait.
        sp.put("sp_refresh_timestamp", System.currentTimeMillis() - DAY + 60000);
        ProjectUrlManger.getInstance().refreshProjectUrl("demo_app", false);
        assertEquals(cached, sa.getServerUrl());

        // One minute past a day is stale, so a fetch replaces the saved URL and the timestamp is
        // set to about now.
        sp.put("sp_refresh_timestamp", System.currentTimeMillis() - DAY - 60000);
        ProjectUrlManger.getInstance().refreshProjectUrl("demo_app", false);
        fetched("demo_app", RELEASE_URL);
        assertTrue(sp.getLong("sp_refresh_timestamp", 0L) > System.currentTimeMillis() - 60000);
    }
}
