/*
 * Static details of one device: url, model, version, args, protocol version and type, and product
 * code.
 */
package com.elralio.smarthome.support.api.bean;

public class DeviceStaticInfoBean {
    public String thingId;
    /**
     * 设备静态信息url
     */
    public String url;
    public String model;
    public String version;
    public String args;
    /**
     * 协议版本
     */
    public String protocolVersion;
    /**
     * 协议类型
     */
    public String protocolType;

    public String productCode;
}
