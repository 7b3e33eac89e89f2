// Stand-in for the camera cloud SDK's device list bean (com.lorreno.api.entity).
package com.lorreno.api.entity;

import java.util.List;

public class DeviceListBean {
    public List<DeviceInfoBean> deviceList;
}
