package com.elralio.smarthome.ui.device.adddevice.zigbeeorvibo;

import com.elralio.smarthome.ui.device.adddevice.zigbeewozai.ZigbeeElralioAddActivity;

/**
 * Entry screen for adding a Zigbee sub-device through a GW_OR gateway.
 */
public class ZigbeeOrviboAddActivity extends ZigbeeElralioAddActivity {

    public ZigbeeOrviboAddActivity() {
        // Assigned in the constructor, so it is set before onCreate of the base class runs.
        gatewayTypeCodes = new String[]{"GW_OR"};
    }
}
