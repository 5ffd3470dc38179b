/*
 * Produces an identifier string for the device, trying sources in order. It prefers the telephony
 * device ID, then the lowercase Wi-Fi MAC address without colons, and finally a random ID
 * generated once and kept in private SharedPreferences so later calls return the same value.
 * getDeviceUniqueId is the entry point and calls getMacAddress only when the device ID is missing,
 * empty or rejected.
 */
package com.ixvivel.struct2.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 获取本机唯一标识
 */
public class DeviceUniqueID {

    /**
     * 获取本机唯一标识
     *
     * @param context
     * @return IMEI，无效时返回mac地址或生成的标识
     */
    public static String getDeviceUniqueId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = tm.getDeviceId();
        // 如果返回的IMEI是用户序列号写的的话,那么还是返回那个mac地址吧. 否则，可能会出现识别冲突的问题
        if (null != deviceID && deviceID.contains("00000000000000")) {
            deviceID = null;
        }
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = getMacAddress(context);
        }
        return deviceID;
    }

    /**
     * 获取去掉冒号的小写mac地址，取不到时使用保存的随机标识
     *
     * @param context
     * @return
     */
    @SuppressLint("DefaultLocale")
    private static String getMacAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null == wifiMgr ? null : wifiMgr.getConnectionInfo();
        if (null != info) {
            String macAddress = info.getMacAddress();
            // When the connection info has no MAC address, the stored random ID is used instead,
            // created on first need.
            if (null == macAddress) {
                SharedPreferences share = context.getSharedPreferences(context
                        .getPackageName() + "DeviceUniqueIDKey",
                        Context.MODE_PRIVATE);
                String uuid = share.getString("DeviceUniqueIDKey", null);
                if (uuid == null) {
                    UUID u = UUID.randomUUID();
                    // The 32 hex characters of the UUID without dashes lose their first two and
                    // gain the "id" prefix, giving 32 characters again.
                    macAddress = "id" + u.toString().replaceAll("-", "").substring(2);
                    // commit writes synchronously, so the same ID is read back on every later call
                    // until the app's data is cleared.
                    share.edit().putString("DeviceUniqueIDKey", macAddress).commit();
                } else {
                    macAddress = uuid;
                }
            }
            // Lowercasing and colon stripping apply to both the MAC and the stored ID on this
            // branch; the branch below returns the stored ID unchanged.
            macAddress = macAddress.toLowerCase();
            macAddress = macAddress.replaceAll(":", "");
            return macAddress;
        } else {
            // Without a WifiManager or connection info, the same preference file and key are used,
            // so both branches share one persisted ID.
            SharedPreferences share = context.getSharedPreferences(context
                    .getPackageName() + "DeviceUniqueIDKey", Context.MODE_PRIVATE);
            String uuid = share.getString("DeviceUniqueIDKey", null);
            if (uuid == null) {
                UUID u = UUID.randomUUID();
                uuid = "id" + u.toString().replaceAll("-", "").substring(2);
                share.edit().putString("DeviceUniqueIDKey", uuid).commit();
            }
            return uuid;
        }
    }
}
