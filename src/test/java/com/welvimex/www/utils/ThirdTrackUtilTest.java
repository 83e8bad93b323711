/*
 * Checks that calling reissue and updateUserId before any init leaves tracking off without
 * throwing, and that init for the same user still answers "1" afterwards.
 */
package com.welvimex.www.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvimex.www.PayTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Alone in its class: the tracker is made once per JVM, here before any init.
@RunWith(RobolectricTestRunner.class)
public class ThirdTrackUtilTest extends PayTestSupport {

    @Test
    public void callsBeforeInitLeaveTrackingOffAndInitStillWorks() throws Exception {
        // Before init, reissue is expected to give null.
        assertNull(reissue());
        api().updateUserId("u30");
        assertEquals("1", init("u30", ""));
    }
}
