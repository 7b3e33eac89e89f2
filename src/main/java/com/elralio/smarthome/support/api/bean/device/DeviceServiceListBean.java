/*
 * Wraps the list of device service beans under the field services.
 */
package com.elralio.smarthome.support.api.bean.device;

import java.util.List;

public class DeviceServiceListBean {
    public List<DeviceServiceBean> services;
}
