/*
 * Checks that WaderDebug's printing, logging and toast calls all depend on the static showUrlMsg
 * flag. With the flag off, nothing reaches stdout, the log or a toast; with it on, all three do.
 * The flag is static and shared between tests, so tearDown turns it off after each one.
 */
package com.ixvivel.struct2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WaderDebugTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		WaderDebug.showUrlMsg = false;
	}

	/**
	 * Sends System.out to an in-memory buffer for one call of each WaderDebug method and returns
	 * what was printed. The finally block restores stdout even if a call throws.
	 */
	private static String everything(Context context) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			WaderDebug.sys("T", "sys");
			WaderDebug.i("T", "i");
			WaderDebug.d("T", "d");
			WaderDebug.e("T", null);
			WaderDebug.showUrl("T", "url");
			WaderDebug.toast(context, "toast");
		} finally {
			System.setOut(stdout);
		}
		return printed.toString();
	}

	@Test
	public void silentWhileOff() {
		assertEquals("", everything(context));
		assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logsPrintsAndToastsWhileOn() {
		WaderDebug.showUrlMsg = true;
		assertTrue(everything(context).contains("T--->sys"));
		// Four entries are expected under tag T. The third must read null, the text logged for e's
		// null message.
		assertEquals(4, ShadowLog.getLogsForTag("T").size());
		assertEquals("null", ShadowLog.getLogsForTag("T").get(2).msg);
		assertEquals("toast", ShadowToast.getTextOfLatestToast());
	}
}
