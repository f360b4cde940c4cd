// Stand-in for lesscode DeviceLess (obfuscated as core.i): the Wi-Fi MAC address.
package com.jayfeng.lesscode.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class i {

    private i() {
    }

    /** $mac(): "" when it cannot be read. */
    public static String a() {
        try {
            WifiManager wm = (WifiManager) a_2.context().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
