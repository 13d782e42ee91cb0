/*
 * Classifies the app's active network as none, Wi-Fi, a mobile generation or other. isWifi is a
 * shortcut over the same check.
 */
package com.rallerel.mglive.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.rallerel.mglive.common.MaxApplication;

/**
 * 当前网络类型(应用的 Context)
 */
public class NetworkUtils {

    public enum NetType {
        None, Wifi, G2, G3, G4, Other
    }

    private static NetworkInfo getActiveInfo() {
        ConnectivityManager cm = (ConnectivityManager) MaxApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWifi() {
        return getNetworkType() == NetType.Wifi;
    }

    public static NetType getNetworkType() {
        NetworkInfo info = getActiveInfo();
        // A null info covers both a missing ConnectivityManager and no active network. A network
        // that is present but not connected also counts as None.
        if (info == null || !info.isConnected()) {
            return NetType.None;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.Wifi;
        }
        // Any transport that is neither mobile nor Wi-Fi, such as Ethernet or Bluetooth, becomes
        // Other.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetType.Other;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetType.G2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetType.G4;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetType.Other;
            // Every mobile subtype not listed above falls to G3, whatever its actual generation.
            default:
                return NetType.G3;
        }
    }
}
