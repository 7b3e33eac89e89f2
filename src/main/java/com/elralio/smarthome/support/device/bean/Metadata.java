/*
 * Carries the reported-time string of a device's latest property update, which the getter returns
 * unchanged.
 */
package com.elralio.smarthome.support.device.bean;

public class Metadata {

    // 最近一次更新的属性上报的时间戳
    //"metadata":{
    //      "reported":"2020-12-11T07:18:25.274Z"
    //}
    public String reported;

    public String getReported() {
        return reported;
    }

}
