/*
 * Wraps a DeviceRecordListBean, so a finished request can pass the whole list on as one event
 * object.
 */
package com.elralio.smarthome.support.event;

import com.elralio.smarthome.support.api.bean.DeviceRecordListBean;

/**
 * 火情等报警信息的Api请求接口的返回数据事件
 */
public class AlarmRecordEvent {

    public DeviceRecordListBean deviceRecordListBean;

    public AlarmRecordEvent(DeviceRecordListBean deviceRecordListBean) {
        this.deviceRecordListBean = deviceRecordListBean;
    }
}
