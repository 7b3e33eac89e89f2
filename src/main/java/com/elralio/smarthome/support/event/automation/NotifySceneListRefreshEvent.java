package com.elralio.smarthome.support.event.automation;

/**
 * 通知场景列表刷新数据的事件类
 */
public class NotifySceneListRefreshEvent {
    // nothing needs to be implemented here
}
