/*
 * Decodes encrypted MQTT status messages the same way as the data dispatcher and acts only on the
 * ThingStatus identifier. handleStatus copies the status onto the cached gateway and cascades an
 * offline status to every cached child device. It then posts a DeviceEvent for a list refresh,
 * followed by a ThingStatusEvent. Other identifiers and envelopes without msgContent are ignored.
 */
package com.elralio.smarthome.mqtt.dispatch;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.core.codec.DataCodec;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.ThingStatusEvent;
import com.elralio.smarthome.support.mqtt.bean.MqttDataBean;
import com.elralio.smarthome.support.mqtt.bean.MqttResponseBean;

import org.greenrobot.eventbus.EventBus;

/**
 * MQTT status数据消息处理
 */
public class MqttStatusListener implements MqttMessageListener {
    @Override
    public void onMessage(String topic, String message) {
        try {
            MqttResponseBean responseBean = JSON.parseObject(message, MqttResponseBean.class);
            String content = responseBean.msgContent;
            if (content != null) {

                // 解密消息
                String decodeMsg = DataCodec.decode(content, AppPrefs.getInstance().getCloudAesKey());
                Logger2.infoWithTag("MQTTUnit:Status:", decodeMsg);

                MqttDataBean statusBean = JSON.parseObject(decodeMsg, MqttDataBean.class);

                if (statusBean.identifier != null) {
                    if ("ThingStatus".equals(statusBean.identifier)) {
                        // 设备状态
                        handleStatus(statusBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ThingStatusEvent carries the status whether or not the thing is cached, and it is posted
     * last, after the cache has been updated.
     */
    private void handleStatus(MqttDataBean mqttDataBean) {
        ThingStatusEvent te = new ThingStatusEvent();

        JSONObject args = JSON.parseObject(mqttDataBean.args);
        te.thingId = mqttDataBean.thingId;
        // A missing "Status" key is treated by the code path below according to whatever getIntValue
        // returns; only exactly 0 counts as offline.
        te.status = args.getIntValue("Status");

        // 更新缓存
        Device gateway = MainApplication.getInstance().getDeviceCache().get(mqttDataBean.thingId);
        if (gateway != null) {
            gateway.status = te.status;
        }

        // Offline posts a DeviceEvent with a null device even when the gateway is not cached,
        // while any other status posts only for a cached gateway.
        if (te.status == 0) {
            // 设备离线，下挂设备都离线
            for (Device d : MainApplication.getInstance().getDeviceCache().getDevices()) {
                // Children are found by a parentThing equal to the message's thing id, so they go
                // offline even when the gateway itself is not in the cache.
                if (TextUtils.equals(mqttDataBean.thingId, d.parentThing)) {
                    d.status = 0;
                }
            }
            EventBus.getDefault().post(new DeviceEvent(0, null));
        } else {
            // 设备状态有更改，刷新界面
            if (gateway != null) {
                EventBus.getDefault().post(new DeviceEvent(1, gateway));
            }
        }
        EventBus.getDefault().post(te);
    }
}
