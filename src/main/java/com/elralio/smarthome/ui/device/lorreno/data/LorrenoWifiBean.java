package com.elralio.smarthome.ui.device.lorreno.data;

/**
 * A scanned network. toString returns the SSID as it is, which may be null.
 */
public class LorrenoWifiBean {
    public String ssid;
    public String bssid;

    public String getSSID() {
        return ssid;
    }

    public String getBSSID() {
        return bssid;
    }

    @Override
    public String toString() {
        // The popup list shows each network by its SSID.
        return getSSID();
    }
}
