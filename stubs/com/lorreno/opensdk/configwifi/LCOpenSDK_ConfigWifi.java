// Stand-in for the camera SDK's smart-config pairing (com.lorreno.opensdk.configwifi): instead of the sound/multicast
// signal it sends the credentials as one JSON datagram to the device address set in the system property
// "device.config.address" (host:port); the device then goes online in the camera cloud.
package com.lorreno.opensdk.configwifi;

import com.alibaba.fastjson.JSONObject;
import com.lorreno.common.configwifi.LCSmartConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class LCOpenSDK_ConfigWifi {
    private static volatile boolean running;

    public static int configWifiStart(final String deviceId, final String ssid, final String password, String security,
                                      LCSmartConfig.ConfigType type, boolean fast, final int interval, int count) {
        running = true;
        final JSONObject json = new JSONObject();
        json.put("deviceId", deviceId);
        json.put("ssid", ssid);
        json.put("password", password);
        json.put("security", security);
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(json.toJSONString());
            }
        }).start();
        return 0;
    }

    public static int configWifiStop() {
        running = false;
        return 0;
    }

    static boolean send(String message) {
        String address = System.getProperty("device.config.address");
        if (address == null || !running) {
            return false;
        }
        int colon = address.lastIndexOf(':');
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = message.getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address.substring(0, colon)),
                    Integer.parseInt(address.substring(colon + 1))));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
