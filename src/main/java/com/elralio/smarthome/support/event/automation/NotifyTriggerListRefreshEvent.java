package com.elralio.smarthome.support.event.automation;

/**
 * 通知智能触发列表刷新数据的事件类
 */
public class NotifyTriggerListRefreshEvent {
    // nothing needs to be implemented here
}
