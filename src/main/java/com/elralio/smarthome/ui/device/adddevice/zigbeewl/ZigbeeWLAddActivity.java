package com.elralio.smarthome.ui.device.adddevice.zigbeewl;

import com.elralio.smarthome.ui.device.adddevice.zigbeewozai.ZigbeeElralioAddActivity;

/**
 * Entry screen for adding a Zigbee sub-device through an Elralio (WL) gateway.
 */
public class ZigbeeWLAddActivity extends ZigbeeElralioAddActivity {

    public ZigbeeWLAddActivity() {
        // Either gateway model qualifies; this is set before any lifecycle callback runs.
        gatewayTypeCodes = new String[]{"GW_WL02", "GW_WL04"};
    }
}
