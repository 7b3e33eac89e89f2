/*
 * Base class for the extra device-setting views. Subclasses receive a device id through
 * setDeviceId and handle clicks in onClickView. onClick reaches onClickView only when the shared
 * ClickThrottle does not report being within its interval since the last marked time.
 */
package com.elralio.smarthome.ui.device;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elralio.smarthome.util.ClickThrottle;

public abstract class AbstractDeviceMoreView extends FrameLayout implements View.OnClickListener {

    public String deviceId;
    private ClickThrottle timeLock = new ClickThrottle();

    public AbstractDeviceMoreView(Context context) {
        super(context);
    }

    public AbstractDeviceMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractDeviceMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbstractDeviceMoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    @Override
    public void onClick(View v) {
        if (timeLock.isWithinInterval()) {
            return;
        }
        // Only accepted clicks are marked, so clicks that were dropped do not extend the interval.
        timeLock.markTime();
        onClickView(v);
    }

    public abstract void onClickView(View v);
}
