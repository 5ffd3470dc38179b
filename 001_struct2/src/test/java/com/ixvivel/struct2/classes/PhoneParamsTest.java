/*
 * Sets fake telephony values and checks what PhoneParams takes from them. The instance is a
 * singleton holding the device id, model and SDK version, and toString includes the fields. SIM
 * state and MAC are read again on each call, so changes made after construction still show.
 */
package com.ixvivel.struct2.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PhoneParamsTest {

    @Test
    public void readsPhoneOnceAndTellsSimAndMac() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("356938035643809");
        telephony.setLine1Number("13800000000");
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);

        PhoneParams params = PhoneParams.getInstance(context);
        // getInstance returns the same object on every call.
        assertSame(params, PhoneParams.getInstance(context));
        assertEquals("356938035643809", params.deviceId);
        assertEquals(Build.MODEL, params.model);
        // sdkVersion is kept as a string, and the expected value depends on the SDK level this
        // test runs under.
        assertEquals("35", params.sdkVersion);
        assertTrue(params.toString(), params.toString().contains("deviceId: 356938035643809"));
        assertFalse(params.simValid(context));
        // The SIM state changes after the instance is built and simValid follows it, so simValid
        // reads the telephony manager at call time.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(params.simValid(context));

        // The MAC is installed only after getInstance, so getMac must query Wi-Fi when it is
        // called.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("AA:BB:CC:DD:EE:FF");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("AA:BB:CC:DD:EE:FF", params.getMac(context));
    }
}
