/*
 * Result of registering a terminal: its id and the exsist flag.
 */
package com.elralio.smarthome.support.api.bean.sso;

public class RegisterDeviceBean {

    public String terminalId;
    public boolean exsist;
}
