package com.elralio.smarthome.support.event.automation;

/**
 * 通知多控列表刷新数据的事件类
 */
public class NotifyMultiControlListRefreshEvent {
    // nothing needs to be implemented here
}
