/*
 * Reports the result of a device password change by thingId, with a success or fail code and a
 * reason.
 */
package com.elralio.smarthome.support.event;

public class DeviceModifyPasswordEvent {
    public static final int ACTION_SUCCESS = 0;
    public static final int ACTION_FAIL = 1;

    public int action;
    public String thingId;
    public String reason;
}
