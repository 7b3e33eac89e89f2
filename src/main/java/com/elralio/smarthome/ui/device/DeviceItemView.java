/*
 * Base for custom rows on a device settings page. It drops taps arriving within the throttle
 * interval of the last accepted one and passes the rest to onItemClick.
 */
package com.elralio.smarthome.ui.device;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.elralio.smarthome.util.ClickThrottle;

public abstract class DeviceItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Set by the host so subclasses know which device to act on.
     */
    public String deviceId;
    private ClickThrottle clickThrottle = new ClickThrottle();

    public DeviceItemView(@NonNull Context context) {
        super(context);
    }

    public abstract void onItemClick(View view);

    @Override
    public void onClick(View v) {
        if (clickThrottle.isWithinInterval()) {
            return;
        }
        clickThrottle.markTime();
        onItemClick(v);
    }

    public void setDeviceId(String pDeviceId) {
        deviceId = pDeviceId;
    }
}
