/*
 * Network entry from the gateway's list reply; it is Serializable so it can travel in a Bundle,
 * and toString returns the SSID.
 */
package com.elralio.smarthome.ui.device.gateway.add.router;

public class WdsInfo implements java.io.Serializable {
    public String ssid;     // 网络名称
    public String encryption;     // 加密类型
    public String address;      // 地址
    public String channel;      // 通道信息

    public String getSsid() {
        return ssid;
    }

    @Override
    public String toString() {
        return getSsid();
    }
}
