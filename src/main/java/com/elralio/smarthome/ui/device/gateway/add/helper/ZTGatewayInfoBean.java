package com.elralio.smarthome.ui.device.gateway.add.helper;

/**
 * Version reply of the gateway's local API: its serial number and whether it was set up before
 * (isinit 1).
 */
public class ZTGatewayInfoBean {
    /**
     * The serial number, passed on as GatewayInfo.address.
     */
    public String sn;
    public int isinit;
}
