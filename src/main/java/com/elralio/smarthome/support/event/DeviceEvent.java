/*
 * Pairs one of three ACTION codes with the affected Device. There is no code 2, so compare against
 * these constants rather than assume the values run in sequence.
 */
package com.elralio.smarthome.support.event;

import com.elralio.smarthome.support.device.Device;

public class DeviceEvent {

    public static final int ACTION_UPDATE_ALL = 0;
    public static final int ACTION_UPDATE_ONE = 1;
    public static final int ACTION_DELETE_ONE = 3;

    public int action;
    public Device device;

    public DeviceEvent(int action, Device device) {
        this.action = action;
        this.device = device;
    }

}
