/*
 * Adds a loading dialog tagged "get_data" before the inherited device deletion runs.
 */
package com.elralio.smarthome.ui.device.ezviz;

import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;

public class EzvizMoreActivity extends DeviceMoreActivity {

    @Override
    public void deleteDevice() {
        DialogManager.showLoading(this, "get_data");
        super.deleteDevice();
    }
}
