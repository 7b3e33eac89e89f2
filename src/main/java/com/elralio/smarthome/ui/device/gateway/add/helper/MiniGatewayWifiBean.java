/*
 * Holds one Wi-Fi network from the gateway's scan reply, filled from its JSON by field name, and
 * toString shows the SSID.
 */
package com.elralio.smarthome.ui.device.gateway.add.helper;

public class MiniGatewayWifiBean {
    public String essid;
    public String address;
    public String mode;
    public String channel;
    public String quality;
    public String signal;
    public String encryption;

    public String getSSID() {
        return essid;
    }

    @Override
    public String toString() {
        return getSSID();
    }
}
