/*
 * Carries one image URL string as its only field.
 */
package com.elralio.smarthome.support.event.automation;

/**
 * 场景图片设置的通信事件类
 */
public class SceneImageSettingEvent {
    public String url;

    public SceneImageSettingEvent(String url) {
        this.url = url;
    }
}
