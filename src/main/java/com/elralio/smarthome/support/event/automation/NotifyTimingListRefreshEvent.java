package com.elralio.smarthome.support.event.automation;

/**
 * 通知定时列表刷新数据的事件类
 */
public class NotifyTimingListRefreshEvent {
    // nothing needs to be implemented here
}
