/*
 * Robolectric tests for FTLoginSDK's guest and Facebook login, binding, unbinding and logout, run
 * against a local login server on a fixed port that is started before each test and stopped after
 * it. The nested Answer class implements all four listener types; it records whichever callback
 * arrives and polls the main looper until then, so each call can be checked in sequence. Expected
 * codes: -1 before init, 20001 for NONE types, 20002 with Facebook disabled, 20003 for Facebook
 * login without a binding, 20004 for a logout after logout, 10002 for user 999, 10003 for a
 * repeated unbind, and -2 once the server is down.
 */
package com.sysaro.login.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sysaro.login.android.config.FTLoginConfig;
import com.sysaro.login.android.config.FTLoginConst;
import com.sysaro.login.android.config.FTLoginConst.BindType;
import com.sysaro.login.android.config.FTLoginConst.LoginType;
import com.sysaro.login.android.http.bean.FTUserAuthHttpBean;
import com.sysaro.login.android.http.bean.FTUserLoginHttpBean;
import com.sysaro.login.android.ways.bean.FTBindPlatformBean;
import com.sysaro.login.android.ways.bean.FTLoginUserBean;
import com.sysaro.login.android.ways.bean.FTLogoutUserBean;
import com.sysaro.login.android.ways.bean.FTUnBindPlatformBean;
import com.sysaro.login.android.ways.listener.FTBindPlatformListener;
import com.sysaro.login.android.ways.listener.FTLoginUserListener;
import com.sysaro.login.android.ways.listener.FTLogoutUserListener;
import com.sysaro.login.android.ways.listener.FTUnBindPlatformListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class FTLoginSDKTest {
    /**
     * The SDK is a singleton, and static fields such as isInit, LOGIN_TYPE_CURRENT and
     * FACEBOOK_ENABLE are assigned directly by some tests.
     */
    private final FTLoginSDK sdk = FTLoginSDK.getInstance();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        // Fixed port, so the LOCAL environment's request URLs can reach it, as
        // localEnvironmentSendsRequestsToTheStandIn checks.
        server = LoginServer.start(50500);
        sdk.init(RuntimeEnvironment.getApplication(), true);
        // The environment is set after init on every run, so each request bean builds its URL
        // against the local server.
        sdk.setAPIEnvironment(FTLoginConst.EnvironmentType.LOCAL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initReadsTheAppConfiguration() {
        assertTrue(FTLoginSDK.isInit);
        assertEquals("test_app", FTLoginConfig.APP_ID);
        assertEquals("test_secret", FTLoginConfig.APP_SECRET);
        assertEquals("1.0.0", FTLoginConfig.APP_VERSION);
        assertTrue(FTLoginConfig.FACEBOOK_ENABLE);
        assertEquals("fb_test_app", FTLoginConfig.FACEBOOK_APP_ID);
    }

    @Test
    public void localEnvironmentSendsRequestsToTheStandIn() {
        assertEquals(server.baseUrl() + "/auth", new FTUserAuthHttpBean().getReportUrl());
        assertEquals(server.baseUrl() + "/login", new FTUserLoginHttpBean().getReportUrl());
    }

    @Test
    public void guestLoginKeepsTheDevicesUser() throws Exception {
        FTLoginUserBean first = guest();
        assertFalse(first.getUserId().isEmpty());
        assertEquals("guest", first.getPlatform());
        // A second guest login from the same device must answer the same user id.
        assertEquals(first.getUserId(), guest().getUserId());
        assertEquals(LoginType.GUEST, FTLoginConst.LOGIN_TYPE_CURRENT);
    }

    @Test
    public void bindFacebook() throws Exception {
        String userId = guest().getUserId();
        // Binds open id fb-1 to the guest user. The answer echoes the user id, platform and open
        // id.
        FTBindPlatformBean bound = bind(userId).ok();
        assertEquals(userId, bound.getUserId());
        assertEquals("facebook", bound.getPlatform());
        assertEquals("fb-1", bound.getOpenId());
    }

    @Test
    public void facebookLoginAnswersTheBoundUser() throws Exception {
        String userId = guest().getUserId();
        bind(userId).ok();
        // A Facebook login with a null user id must resolve to the user that fb-1 was bound to,
        // and it switches the current login type.
        FTLoginUserBean fb = new Answer().login(LoginType.FACEBOOK, null).ok();
        assertEquals(userId, fb.getUserId());
        assertEquals("fb-1", fb.getOpenId());
        assertEquals(LoginType.FACEBOOK, FTLoginConst.LOGIN_TYPE_CURRENT);
    }

    @Test
    public void logoutEndsTheLoginAndClearsTheUser() throws Exception {
        String userId = guest().getUserId();
        bind(userId).ok();
        new Answer().login(LoginType.FACEBOOK, null).ok();
        Answer out = new Answer();
        sdk.logout(out);
        // Logout answers the user id that was logged in. A second logout, with no current login,
        // fails with 20004.
        assertEquals(userId, out.<FTLogoutUserBean>ok().getUserId());
        Answer again = new Answer();
        sdk.logout(again);
        again.failed(20004);
    }

    @Test
    public void unbindDropsTheBinding() throws Exception {
        String userId = guest().getUserId();
        bind(userId).ok();
        Answer unbind = new Answer();
        sdk.unBindPlatform(BindType.FACEBOOK, "fb-1", unbind);
        assertEquals(userId, unbind.<FTUnBindPlatformBean>ok().getUserId());
        // After unbinding, a Facebook login fails with 20003, as for an account that was never
        // bound. Unbinding again fails with 10003.
        new Answer().login(LoginType.FACEBOOK, null).failed(20003);
        Answer again = new Answer();
        sdk.unBindPlatform(BindType.FACEBOOK, "fb-1", again);
        again.failed(10003);
    }

    @Test
    public void callsBeforeInitAnswerMinusOneAndUnsupportedTypes20001() throws Exception {
        // With isInit false, every entry point answers -1. The flag is set back to true further
        // down, before the unsupported-type checks.
        FTLoginSDK.isInit = false;
        new Answer().login(LoginType.GUEST, null).failed(-1);
        Answer a = new Answer();
        sdk.logout(a);
        a.failed(-1);
        a = new Answer();
        sdk.bindPlatform(BindType.FACEBOOK, "fb-1", "s", "1", a);
        a.failed(-1);
        a = new Answer();
        sdk.unBindPlatform(BindType.FACEBOOK, "fb-1", a);
        a.failed(-1);

        FTLoginSDK.isInit = true;
        new Answer().login(LoginType.NONE, null).failed(20001);
        // Forcing the current login type to NONE makes logout answer 20001, as for an unsupported
        // type.
        FTLoginConst.LOGIN_TYPE_CURRENT = LoginType.NONE;
        a = new Answer();
        sdk.logout(a);
        a.failed(20001);
        a = new Answer();
        sdk.bindPlatform(BindType.NONE, "fb-1", "s", "1", a);
        a.failed(20001);
        a = new Answer();
        sdk.unBindPlatform(BindType.NONE, "fb-1", a);
        a.failed(20001);
    }

    @Test
    public void facebookNeedsItsSettingsAndABoundAccount() throws Exception {
        // Facebook login without a binding fails with 20003. Once FACEBOOK_ENABLE is off, binding
        // and login both fail with 20002 instead.
        new Answer().login(LoginType.FACEBOOK, null).failed(20003);
        FTLoginConfig.FACEBOOK_ENABLE = false;
        bind(guest().getUserId()).failed(20002);
        new Answer().login(LoginType.FACEBOOK, null).failed(20002);
    }

    @Test
    public void serverErrorsReachTheListener() throws Exception {
        // User id 999 gives 10002 for both bind and guest login. After the server stops, the
        // request itself fails and the code is -2.
        bind("999").failed(10002);
        new Answer().login(LoginType.GUEST, "999").failed(10002);
        server.stop();
        new Answer().login(LoginType.GUEST, null).failed(-2);
    }

    private FTLoginUserBean guest() throws Exception {
        return new Answer().login(LoginType.GUEST, null).ok();
    }

    /**
     * Returns without waiting; the caller then calls ok or failed on the returned Answer.
     */
    private Answer bind(String userId) {
        Answer a = new Answer();
        sdk.bindPlatform(BindType.FACEBOOK, "fb-1", "session-1", userId, a);
        return a;
    }

    /** Takes any listener's answer; waits for it, running the main looper. */
    private class Answer implements FTLoginUserListener, FTLogoutUserListener, FTBindPlatformListener,
            FTUnBindPlatformListener {
        /**
         * Null until a listener method runs; await relies on this to know that an answer has come.
         */
        private Boolean success;
        private Object bean;
        private int code;

        Answer login(LoginType type, String userId) {
            sdk.login(type, userId, this);
            return this;
        }

        <T> T ok() throws InterruptedException {
            await();
            assertTrue("failed with " + code, success);
            // The unchecked cast takes whatever bean type the caller names. A wrong type argument
            // fails at the caller's assignment, not here.
            @SuppressWarnings("unchecked") T t = (T) bean;
            return t;
        }

        void failed(int expected) throws InterruptedException {
            await();
            assertFalse(success);
            assertEquals(expected, code);
        }

        private void await() throws InterruptedException {
            // Up to 500 rounds of 20 ms, about 10 seconds. The main looper is idled first in each
            // round so callbacks posted there are delivered.
            for (int i = 0; i < 500 && success == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull("no answer", success);
        }

        /**
         * A later answer overwrites an earlier one, which is why the tests use a new Answer for
         * each request.
         */
        private void set(boolean ok, int code, Object bean) {
            this.success = ok;
            this.code = code;
            this.bean = bean;
        }

        /**
         * Every listener method passes its bean's code to set, so ok and failed work the same for
         * all four operations.
         */
        public void onSuccess(FTLoginUserBean b) { set(true, b.getCode(), b); }
        public void onFailed(FTLoginUserBean b) { set(false, b.getCode(), b); }
        public void onSuccess(FTLogoutUserBean b) { set(true, b.getCode(), b); }
        public void onFailed(FTLogoutUserBean b) { set(false, b.getCode(), b); }
        public void onSuccess(FTBindPlatformBean b) { set(true, b.getCode(), b); }
        public void onFailed(FTBindPlatformBean b) { set(false, b.getCode(), b); }
        public void onSuccess(FTUnBindPlatformBean b) { set(true, b.getCode(), b); }
        public void onFailed(FTUnBindPlatformBean b) { set(false, b.getCode(), b); }
    }
}
