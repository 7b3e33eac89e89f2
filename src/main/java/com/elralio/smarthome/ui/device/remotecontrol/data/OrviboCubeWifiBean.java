/*
 * Describes one Wi-Fi network found during setup. toString returns only the SSID, so any list that
 * prints the object shows the network name.
 */
package com.elralio.smarthome.ui.device.remotecontrol.data;

public class OrviboCubeWifiBean {
    public String ssid;
    public String auth;
    public String rssi;

    public String getSSID() {
        return ssid;
    }

    @Override
    public String toString() {
        return getSSID();
    }
}
