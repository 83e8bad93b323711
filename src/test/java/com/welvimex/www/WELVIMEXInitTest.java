/*
 * Checks WELVIMEX.init's argument checks. A null activity, a blank channel, an empty app id and an
 * unknown channel each answer "0" and leave no API for that channel. Until a valid init, the
 * "google" API answers reissue with null and getSubsOrders with -999. A valid call then answers
 * "1" after idle and sets the app and user ids.
 */
package com.welvimex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvimex.www.callbacks.InitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WELVIMEXInitTest extends PayTestSupport {

    @Test
    public void initAnswersZeroOnEachFailedCheckThenTheStoresResult() throws Exception {
        List<String> results = new ArrayList<>();
        InitCallback cb = results::add;
        WELVIMEX.init(null, "google", "demo_app", "", "u1", true, cb);
        WELVIMEX.init(activity, " ", "demo_app", "", "u1", true, cb);
        WELVIMEX.init(activity, "google", "", "", "u1", true, cb);
        WELVIMEX.init(activity, "nokia", "demo_app", "", "u1", true, cb);
        // All four answers arrive without idle, so the failed checks are reported synchronously.
        assertEquals(List.of("0", "0", "0", "0"), results);
        assertNull(WELVIMEX.getSDKApi("nokia"));

        // the store's calls answer "not initialised" until init passes
        assertNull(reissue());
        assertEquals("failed:-999", subsOrders());

        WELVIMEX.init(activity, "google", "demo_app", "", "u1", true, cb);
        // The success answer comes only after the main looper runs.
        idle();
        assertEquals(List.of("0", "0", "0", "0", "1"), results);
        assertEquals("demo_app", WELVIMEX.getAppId());
        assertEquals("u1", WELVIMEX.getUserId());
    }
}
