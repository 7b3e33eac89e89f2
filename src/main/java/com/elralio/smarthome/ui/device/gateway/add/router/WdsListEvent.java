/*
 * EventBus payload carrying the network list parsed from a getWifiList reply.
 */
package com.elralio.smarthome.ui.device.gateway.add.router;

import java.util.List;

public class WdsListEvent {
    public List<WdsInfo> wdsList;

    public WdsListEvent(List<WdsInfo> list) {
        wdsList = list;
    }
}
