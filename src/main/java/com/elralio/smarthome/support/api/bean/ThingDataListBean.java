/*
 * Wraps the child thing data list.
 */
package com.elralio.smarthome.support.api.bean;

import com.elralio.smarthome.support.device.bean.ThingData;

import java.util.List;

public class ThingDataListBean {
    public List<ThingData> childThings;
}
