/*
 * Carries the scanned network list that is posted after a getWifiList reply.
 */
package com.elralio.smarthome.ui.device.gateway.add.helper;

import java.util.List;

public class MiniGatewayWifiListEvent {
    public List<MiniGatewayWifiBean> wifiList;
    public MiniGatewayWifiListEvent(List<MiniGatewayWifiBean> wifiList) {
        this.wifiList = wifiList;
    }
}
