/*
 * Works out the device's IPv4 address as a dotted string. When Wi-Fi is enabled it formats the
 * integer address of the current Wi-Fi connection; otherwise it scans network interfaces for the
 * first non-loopback IPv4 address.
 */
package com.bridevo.base.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 *<p>
 *    描述：获取设备Ip地址
 *</p>
 */
public class IpUtil {
	/**
	 * 获取Ip地址
	 *
	 * @return 本地Ip
	 */
	public static String getIp(Context context) {
		// Stays empty when the scan finds nothing or throws.
		String ip = "";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// 判断wifi是否开启
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
					+ ((ipAddress >> 16) & 0xFF) + "."
					+ (ipAddress >> 24 & 0xFF);
		} else {
			try {
				Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces();
				out:
				while (en.hasMoreElements()) {
					NetworkInterface nif = en.nextElement();
					Enumeration<InetAddress> inet = nif.getInetAddresses();
					while (inet.hasMoreElements()) {
						InetAddress ip2 = inet.nextElement();
						if (!ip2.isLoopbackAddress() && ip2 instanceof Inet4Address) {
							ip = ip2.getHostAddress().toString();
							// The labelled break leaves both loops at the first match, so
							// interface enumeration order decides which address wins.
							break out;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return ip;
	}
}
