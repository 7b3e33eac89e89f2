/*
 * Contract for handlers chained by MqttDataDispatcher; returning true consumes the bean.
 */
package com.elralio.smarthome.mqtt.dispatch;

import com.elralio.smarthome.support.mqtt.bean.MqttDataBean;

/**
 * 消息处理接口，网关相关
 */
public interface NotificationHandler {
    boolean handle(MqttDataBean mqttDataBean);
}
