package com.elrefen.roshan.roshanlivetv.Utils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's MAC addresses, read from its network interfaces. Neither method returns null: an
 * interface that is missing or has no address gives "02:00:00:00:00:00".
 */
public class DeviceID {

    // the wired interface, sent as lan_mac and device_id
    public static String getMacAddress() {
        return getMac("eth0");
    }

    // the Wi-Fi interface, sent as wifi_mac
    public static String getMacAddr() {
        return getMac("wlan0");
    }

    private static String getMac(String interfaceName) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) continue;
                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    res.append(String.format("%02X:", b));
                }
                res.deleteCharAt(res.length() - 1);
                return res.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
