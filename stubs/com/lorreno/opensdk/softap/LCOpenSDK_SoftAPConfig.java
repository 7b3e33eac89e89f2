// Stand-in for the camera SDK's soft-AP pairing (com.lorreno.opensdk.softap): sends the credentials as one JSON datagram
// to the device address set in the system property "device.config.address" (host:port) and reports
// what == Integer.MAX_VALUE to the handler once they went out.
package com.lorreno.opensdk.softap;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class LCOpenSDK_SoftAPConfig {

    public static void startSoftAPConfig(String ssid, String password, String deviceId, String securityCode, boolean isSC,
                                         final Handler handler, int timeout) {
        final JSONObject json = new JSONObject();
        json.put("deviceId", deviceId);
        json.put("ssid", ssid);
        json.put("password", password);
        json.put("securityCode", securityCode);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = System.getProperty("device.config.address");
                if (address == null) {
                    return;
                }
                int colon = address.lastIndexOf(':');
                try (DatagramSocket socket = new DatagramSocket()) {
                    byte[] data = json.toJSONString().getBytes("UTF-8");
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address.substring(0, colon)),
                            Integer.parseInt(address.substring(colon + 1))));
                    handler.sendEmptyMessage(Integer.MAX_VALUE);
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }
}
