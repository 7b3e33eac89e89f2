/*
 * Reports connect, subscribe or disconnect outcomes from MiniGatewayHelper, where result is 0 on
 * success and -1 on failure.
 */
package com.elralio.smarthome.ui.device.gateway.add.helper;

public class MiniGatewayConnectEvent {
    public static final int ACTION_DISCONNECT = 0;
    public static final int ACTION_CONNECT = 1;
    public static final int ACTION_SUBSCRIBE = 2;
    public int action;
    public int result;

    public MiniGatewayConnectEvent(int action, int result) {
        this.action = action;
        this.result = result;
    }
}
