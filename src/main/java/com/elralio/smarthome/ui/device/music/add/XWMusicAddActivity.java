package com.elralio.smarthome.ui.device.music.add;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.ui.device.gateway.add.LegrandGatewayAddActivity;

/**
 * Hosts the XW music player add flow, starting from the tip.
 */
public class XWMusicAddActivity extends LegrandGatewayAddActivity {

    /**
     * Only the first fragment differs from the gateway add flow this reuses.
     */
    @Override
    protected BaseStackFragment newFirstFragment() {
        return new XWMusicAddTip1Fragment();
    }
}
