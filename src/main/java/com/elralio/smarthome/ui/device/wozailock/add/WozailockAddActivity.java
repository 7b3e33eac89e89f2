package com.elralio.smarthome.ui.device.wozailock.add;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.ui.device.gateway.add.LegrandGatewayAddActivity;

/**
 * Hosts the Wi-Fi lock add flow for a scanned lock id: name, Wi-Fi, set-button tip, waiting.
 */
public class WozailockAddActivity extends LegrandGatewayAddActivity {

    /**
     * The flow starts by naming the lock; each later step is pushed by the fragments.
     */
    @Override
    protected BaseStackFragment newFirstFragment() {
        return new WozailockAddInputNameFragment();
    }
}
