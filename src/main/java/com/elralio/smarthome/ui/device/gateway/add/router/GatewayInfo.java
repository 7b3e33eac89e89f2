package com.elralio.smarthome.ui.device.gateway.add.router;

/**
 * Reply of the gateway's local init check: its address (serial) and status 1 once it was set up.
 */
public class GatewayInfo {
    public int status;
    /**
     * Holds the serial number, not a network address.
     */
    public String address;
}
