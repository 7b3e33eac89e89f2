/*
 * Decodes status envelopes the same way as DataMessageParser and acts only on ThingStatus. The
 * numeric Status from args is copied into the cached device. Status 0 also sets every cached
 * child, meaning a device whose parentThing matches, to 0, and posts DeviceEvent(0, null).
 * Otherwise DeviceEvent(1, device) is posted when the device is cached. A ThingStatusEvent is
 * posted last in every case.
 */
package com.elralio.smarthome.support.mqtt.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.core.codec.DataCodec;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.ThingStatusEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.support.mqtt.bean.MqttDataBean;
import com.elralio.smarthome.support.mqtt.bean.MqttResponseBean;
import com.elralio.smarthome.prefs.AppPrefs;

import org.greenrobot.eventbus.EventBus;

public class StatusMessageParser implements IMQTTMessageParser {
    @Override
    public void parseMessage(String topic, String messageBody) {
        try{
            MqttResponseBean mqttResponse = JSON.parseObject(messageBody, MqttResponseBean.class);
            if(mqttResponse.msgContent == null){
                return;
            }
            String data = DataCodec.decode(mqttResponse.msgContent, AppPrefs.getInstance().getCloudAesKey());
            Logger2.infoWithTag("MQTTUnit:Status:", data);
            MqttDataBean mqttDataBean = JSON.parseObject(data, MqttDataBean.class);
            if(mqttDataBean.identifier == null){
                return;
            }
            if("ThingStatus".equals(mqttDataBean.identifier)){
                onThingStatusEvent(mqttDataBean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onThingStatusEvent(MqttDataBean mqttData) {
        ThingStatusEvent event = new ThingStatusEvent();
        JSONObject args = JSON.parseObject(mqttData.args);
        event.thingId = mqttData.thingId;
        // getIntValue yields 0 when "Status" is absent, so a missing field counts as offline.
        event.status = args.getIntValue("Status");

        Device device = MainApplication.getInstance().getDeviceCache().get(mqttData.thingId);
        if(device != null){
            device.status = event.status;
        }

        // status==0 表明离线，离线状态时子设备皆离线
        if(event.status == 0){
            // Example: gateway G goes offline, and each cached device with parentThing "G" is set
            // to 0 without its own event; one DeviceEvent(0, null) covers them all.
            for(Device temp : MainApplication.getInstance().getDeviceCache().getDevices()){
                if(TextUtils.equals(mqttData.thingId, temp.parentThing)){
                    temp.status = 0;
                }
            }
            EventBus.getDefault().post(new DeviceEvent(0, null));
        }else if(device != null){
            EventBus.getDefault().post(new DeviceEvent(1, device));
        }

        EventBus.getDefault().post(event);
    }
}
