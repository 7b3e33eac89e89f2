/*
 * Wraps a list of devices, each carrying its share users.
 */
package com.elralio.smarthome.support.api.bean;

import java.util.List;

public class DeviceShareInfoListBean {
    public List<DeviceShareInfoBean> things;
}
