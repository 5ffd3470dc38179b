/*
 * Checks that WaderDebug.showUrl writes to the log only while the static showUrlMsg flag is on,
 * and that it logs the message unchanged under the given tag.
 */
package com.ixvivel.struct2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WaderDebugTest {

    @Test
    public void showUrlLogsOnlyWhileSwitchedOn() {
        WaderDebug.showUrl("T", "off");
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
        // The flag is static and shared by all tests, so the finally block turns it off again.
        WaderDebug.showUrlMsg = true;
        try {
            WaderDebug.showUrl("T", "on");
        } finally {
            WaderDebug.showUrlMsg = false;
        }
        assertEquals("on", ShadowLog.getLogsForTag("T").get(0).msg);
    }
}
