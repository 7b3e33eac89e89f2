/*
 * Wraps the device list; getThings never returns null, because it replaces a missing list with an
 * empty one it stores.
 */
package com.elralio.smarthome.support.api.bean;

import com.elralio.smarthome.support.device.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceListBean {
    /**
     * 设备列表
     */
    public List<Device> things;

    public List<Device> getThings() {
        if (things == null) {
            things = new ArrayList<>();
        }
        return things;
    }
}
