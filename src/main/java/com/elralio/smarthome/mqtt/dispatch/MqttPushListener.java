/*
 * Shows a system notification on the push channel for each MQTT push whose alert text is
 * non-empty; empty or missing alerts are dropped without logging.
 */
package com.elralio.smarthome.mqtt.dispatch;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.notify.NotificationHelper;
import com.elralio.smarthome.support.mqtt.bean.MqttPushBean;

/**
 * MQTT Push消息处理
 */
public class MqttPushListener implements MqttMessageListener {

    @Override
    public void onMessage(String topic, String message) {
        try {
            MqttPushBean mqttPushBean = JSON.parseObject(message, MqttPushBean.class);
            if (!TextUtils.isEmpty(mqttPushBean.alert)) {
                Logger2.infoWithTag("MQTTUnit:Push:", message);
                // The notification id is the alert's hashCode, so two pushes with identical text
                // get the same id.
                NotificationHelper.showNotificationNow(mqttPushBean.alert.hashCode(), mqttPushBean.alert, "wozaismarthome_channel_push");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
