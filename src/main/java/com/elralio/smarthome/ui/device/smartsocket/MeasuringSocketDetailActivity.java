package com.elralio.smarthome.ui.device.smartsocket;

import android.text.TextUtils;
import android.view.View;

import com.elralio.smarthome.ui.device.smartswitch.data.SwitchData;

/**
 * Detail screen for the metering socket (SC_HM): power on and off, active power and consumption.
 */
public class MeasuringSocketDetailActivity extends Pole23SocketDetailActivity {
    /**
     * Kept across reports, so a report without a reading keeps the last one on screen.
     */
    private String activePowerValue, consumptionValue;

    @Override
    protected void initView() {
        super.initView();
        // The base initView hides the value layout, so it must be shown after super.initView runs.
        layoutValue.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showValues(SwitchData data) {
        if (data.activePower != null) {
            activePowerValue = data.activePower.value;
        }
        if (data.consumption != null) {
            consumptionValue = data.consumption.value;
        }
        // Empty or never-set readings show "--". For example, "12.5" shows as "12.5W" and "3.2" as
        // "3.2KW.h".
        tvActivePower.setText(TextUtils.isEmpty(activePowerValue) ? "--" : String.format("%sW", activePowerValue));
        tvConsumption.setText(TextUtils.isEmpty(consumptionValue) ? "--" : String.format("%sKW.h", consumptionValue));
    }
}
