// Stand-in for lesscode NetworkLess (obfuscated as core.s): network state from the
// ConnectivityManager.
package com.jayfeng.lesscode.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class s {

    /** NetworkLess.NetworkType */
    public enum a_2 {
        WIRED_FAST, WIFI_FAST, MOBILE_FAST, MOBILE_MIDDLE, MOBILE_SLOW, NONE
    }

    private s() {
    }

    private static NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) com.jayfeng.lesscode.core.a_2.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** $online() */
    public static boolean a() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    /** $type() */
    public static a_2 b() {
        NetworkInfo info = active();
        if (info == null || !info.isConnected()) {
            return a_2.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return a_2.WIFI_FAST;
            case ConnectivityManager.TYPE_ETHERNET:
                return a_2.WIRED_FAST;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return a_2.MOBILE_SLOW;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return a_2.MOBILE_MIDDLE;
                    default:
                        return a_2.MOBILE_FAST;
                }
            default:
                return a_2.MOBILE_FAST;
        }
    }
}
