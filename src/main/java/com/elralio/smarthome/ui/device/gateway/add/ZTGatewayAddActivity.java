package com.elralio.smarthome.ui.device.gateway.add;

import com.elralio.smarthome.base.BaseStackFragment;

/**
 * Hosts the ZT gateway add flow and its Wi-Fi / AP re-configuration, starting from the tip.
 */
public class ZTGatewayAddActivity extends LegrandGatewayAddActivity {

    @Override
    protected BaseStackFragment newFirstFragment() {
        // Only the first step differs; argument passing and restore come from the parent.
        return new ZTGatewayAddTip1Fragment();
    }
}
