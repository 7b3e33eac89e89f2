/*
 * Parses a JSON alarm payload and passes it to onAlarmEvent only when its alarm code is
 * "ThingStatus". Payloads with no alarm code are dropped, and parse errors are printed and
 * swallowed.
 */
package com.elralio.smarthome.support.mqtt.parser;

import com.alibaba.fastjson.JSON;
import com.elralio.smarthome.support.mqtt.bean.MqttAlarmBean;

public class AlarmMessageParser implements IMQTTMessageParser {
    @Override
    public void parseMessage(String topic, String messageBody) {
        try{
            MqttAlarmBean alarm = JSON.parseObject(messageBody, MqttAlarmBean.class);
            if(alarm.alarmCode == null){
                return;
            } if("ThingStatus".equals(alarm.alarmCode)){
                onAlarmEvent(alarm);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onAlarmEvent(MqttAlarmBean mqttAlarm){
    }
}
