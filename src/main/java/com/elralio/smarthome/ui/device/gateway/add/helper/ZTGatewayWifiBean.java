package com.elralio.smarthome.ui.device.gateway.add.helper;

import java.io.Serializable;

/**
 * A Wi-Fi network the gateway found in its scan.
 */
public class ZTGatewayWifiBean implements Serializable {
    public String ssid;
    public String bssid;
    public String encryption;

    public String getSSID() {
        return ssid;
    }

    /**
     * Views that show the bean as text, such as an ArrayAdapter row, display the SSID.
     */
    @Override
    public String toString() {
        return getSSID();
    }
}
