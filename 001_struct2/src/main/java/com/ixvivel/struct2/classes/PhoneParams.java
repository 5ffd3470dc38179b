/*
 * Collects basic phone details once into a singleton whose public fields are read directly: model,
 * SDK level, OS release, device ID, SIM presence and line number. Everything is read in the
 * constructor at the first getInstance call, so later changes such as a swapped SIM are not
 * reflected. simValid and getMac, by contrast, query the system afresh on every call.
 */
package com.ixvivel.struct2.classes;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机参数
 */
public class PhoneParams {

    public boolean hasIccCard;
    public String phoneNum;
    public String model; // 机型
    public String sdkVersion;
    public String osVersion;
    public String deviceId;
    private static PhoneParams instance;

    private PhoneParams(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        hasIccCard = telephonyManager.hasIccCard();
        // The line number is read only when a SIM card is present; otherwise phoneNum stays null.
        if (hasIccCard) {
            phoneNum = telephonyManager.getLine1Number();
        }
        model = Build.MODEL;
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        osVersion = Build.VERSION.RELEASE;
        deviceId = telephonyManager.getDeviceId();
    }

    /**
     * True only when the SIM state is READY; any other state, or any exception during the lookup,
     * gives false.
     */
    public boolean simValid(Context myContext) {
        try {
            TelephonyManager telManager = (TelephonyManager) myContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyManager.SIM_STATE_READY == telManager.getSimState()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when there is no WifiManager, no connection info, or the lookup throws; the
     * address comes back as the platform gives it, whereas DeviceUniqueID lowercases it and strips
     * colons.
     */
    public String getMac(Context myContext) {
        String macAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Only the first context is used; later calls return the stored snapshot.
     */
    public static PhoneParams getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneParams(context);
        }
        return instance;
    }

    @Override
    public String toString() {
        return "[ model: " + model + " | sdkVersion: " + sdkVersion + " | osVersion: " + osVersion + " | deviceId: " + deviceId + " | hasIccCard: "
                + hasIccCard + " phoneNum: " + phoneNum + " ]";
    }

}
