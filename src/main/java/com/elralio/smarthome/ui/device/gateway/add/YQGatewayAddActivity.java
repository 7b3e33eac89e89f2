package com.elralio.smarthome.ui.device.gateway.add;

import com.elralio.smarthome.base.BaseStackFragment;

/**
 * Hosts the YQ gateway add flow: power-on tip, then the QR scan and bind.
 */
public class YQGatewayAddActivity extends LegrandGatewayAddActivity {

    @Override
    protected BaseStackFragment newFirstFragment() {
        // The flow begins at the power-on tip; argument passing and restore come from the parent.
        return new GatewayPowerTipFragment();
    }
}
