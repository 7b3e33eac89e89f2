/*
 * EventBus payload carrying the gateway's result value for a link-setup command.
 */
package com.elralio.smarthome.ui.device.gateway.add.router;

public class SetAllLinkEvent {
    //    设置结果
    public int result;

    public SetAllLinkEvent(int result) {
        this.result = result;
    }
}
