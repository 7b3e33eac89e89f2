/*
 * Holds only an action code, and ACTION_UPDATE_ALL is the one code defined here.
 */
package com.elralio.smarthome.support.event;

/**
 * 热门设备列表的刷新事件类
 */
public class HotDeviceEvent {

    public static final int ACTION_UPDATE_ALL = 0;
    public int action;

    public HotDeviceEvent(int action) {
        this.action = action;
    }
}
