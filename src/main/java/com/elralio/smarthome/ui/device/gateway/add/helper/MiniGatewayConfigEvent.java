/*
 * Carries the integer result the gateway returns for a setAlllinkInfo command.
 */
package com.elralio.smarthome.ui.device.gateway.add.helper;

public class MiniGatewayConfigEvent {
    public int result;
    public MiniGatewayConfigEvent(int result){
        this.result = result;
    }
}
