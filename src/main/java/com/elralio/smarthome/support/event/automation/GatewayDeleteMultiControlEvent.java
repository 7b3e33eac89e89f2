/*
 * Reports the result of deleting a multi-control task, with a message text.
 */
package com.elralio.smarthome.support.event.automation;

public class GatewayDeleteMultiControlEvent {
    // 控制器ID
    public String thingId;
    // 多控任务ID
    public String controllerId;
    public String msg;
}
