/*
 * Carries either a whole record list or a single record. Each constructor sets action to match,
 * ACTION_UPDATE_ALL for a list and ACTION_ADD_ONE for one bean, and leaves the other field null.
 */
package com.elralio.smarthome.support.event;

import com.elralio.smarthome.support.api.bean.DeviceRecordBean;
import com.elralio.smarthome.support.api.bean.DeviceRecordListBean;

/**
 * 历史记录接口请求完成的事件
 */
public class RecordEvent {

    public DeviceRecordBean deviceRecordBean;
    public DeviceRecordListBean deviceRecordListBean;
    public int action;
    public static final int ACTION_UPDATE_ALL = 0;
    public static final int ACTION_ADD_ONE = 1;

    public RecordEvent(DeviceRecordListBean listBean) {
        action = ACTION_UPDATE_ALL;
        deviceRecordListBean = listBean;
    }

    public RecordEvent(DeviceRecordBean recordBean) {
        action = ACTION_ADD_ONE;
        deviceRecordBean = recordBean;
    }
}
