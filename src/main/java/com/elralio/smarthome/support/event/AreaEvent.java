/*
 * Tells receivers how area data changed: action holds one of the four ACTION codes and areaBean
 * holds the affected area, which ACTION_UPDATE_ALL does not use.
 */
package com.elralio.smarthome.support.event;

import com.elralio.smarthome.support.api.bean.area.AreaBean;

public class AreaEvent {

    public static final int ACTION_UPDATE_ALL = 0;//不需要area对象的重载
    public static final int ACTION_UPDATE_ONE = 1;

    public static final int ACTION_ADD_ONE = 2;
    public static final int ACTION_DELETE_ONE = 3;

    public int action;
    public AreaBean areaBean;

    public AreaEvent(int action, AreaBean areaBean) {
        this.action = action;
        this.areaBean = areaBean;
    }
}
