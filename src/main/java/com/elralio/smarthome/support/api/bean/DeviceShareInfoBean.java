/*
 * A device together with the list of users it is shared with.
 */
package com.elralio.smarthome.support.api.bean;

import com.elralio.smarthome.support.device.Device;

import java.util.List;

public class DeviceShareInfoBean extends Device {
    public List<DeviceShareUserBean> users;
}
