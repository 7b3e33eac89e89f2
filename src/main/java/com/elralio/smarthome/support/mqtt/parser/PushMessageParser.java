/*
 * Shows the alert text of a push message as a notification on the push channel. Messages with a
 * null or empty alert are dropped without logging.
 */
package com.elralio.smarthome.support.mqtt.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.support.mqtt.bean.MqttPushBean;
import com.elralio.smarthome.support.notification.NotificationUtil;

public class PushMessageParser implements IMQTTMessageParser {
    @Override
    public void parseMessage(String topic, String messageBody) {
        try{
            MqttPushBean msg = JSON.parseObject(messageBody, MqttPushBean.class);
            if(!TextUtils.isEmpty(msg.alert)){
                Logger2.infoWithTag("MQTTUnit:Push:", messageBody);
                // The alert's hashCode is used as the notification id, so a repeat of the same
                // text replaces the earlier notification instead of adding one.
                NotificationUtil.show(msg.alert.hashCode(), msg.alert, NotificationUtil.CHANNEL_PUSH);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
