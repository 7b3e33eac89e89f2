package com.elralio.smarthome.ui.device.heating.add;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.ui.device.gateway.add.LegrandGatewayAddActivity;

/**
 * Hosts the Elsonic Wi-Fi add flow and its Wi-Fi re-configuration, starting from the tip.
 */
public class ElsonicWifiAddActivity extends LegrandGatewayAddActivity {

    @Override
    protected BaseStackFragment newFirstFragment() {
        // Only the first step differs; the parent passes the caller's extras and skips loading
        // after a restore.
        return new ElsonicWifiAddTip1Fragment();
    }
}
