/*
 * Status of one device channel; any nonzero enable value counts as enabled.
 */
package com.elralio.smarthome.support.api.bean.ezviz;

public class EzvizDeviceCommonStatusBean {
    public int channelNo;
    public int enable;
    public String deviceSerial;

    public boolean isEnable() {
        return enable != 0;
    }
}
