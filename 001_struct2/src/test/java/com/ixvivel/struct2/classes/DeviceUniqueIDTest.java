/*
 * Checks the order in which DeviceUniqueID picks a source. A real IMEI wins. An all-zero IMEI is
 * skipped in favour of the Wi-Fi MAC, lowercased with the colons removed. With no MAC the id is
 * "id" plus 30 hex digits, and later calls return that same value.
 */
package com.ixvivel.struct2.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUniqueIDTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Installs a WifiInfo carrying the given MAC, or none when mac is null, as the Wi-Fi manager's
     * connection info.
     */
    private void setMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void imeiFirst() {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        setMac("AA:BB:CC:DD:EE:FF");
        assertEquals("356938035643809", DeviceUniqueID.getDeviceUniqueId(context));
    }

    @Test
    public void serialImeiFallsBackToMacThenToSavedRandomId() {
        // An IMEI made only of zeros counts as missing, so the MAC is used.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
        setMac("AA:BB:CC:DD:EE:FF");
        assertEquals("aabbccddeeff", DeviceUniqueID.getDeviceUniqueId(context));

        // Without a MAC the id can only come from the random fallback.
        setMac(null);
        String id = DeviceUniqueID.getDeviceUniqueId(context);
        assertTrue(id, id.matches("id[0-9a-f]{30}"));
        // A second call returns the same random id instead of generating a new one.
        assertEquals(id, DeviceUniqueID.getDeviceUniqueId(context));
    }
}
