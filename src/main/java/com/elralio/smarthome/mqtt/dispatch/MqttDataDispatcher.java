/*
 * Decodes encrypted MQTT data messages and turns them into device-cache updates and EventBus
 * events. onMessage parses the outer envelope, decodes its msgContent with the cloud key from
 * AppPrefs and parses the result into an MqttDataBean. Four identifiers are handled by the private
 * methods here, and then the same bean is offered to the gateway handlers in array order. Property
 * messages merge into the cached device's reported JSON, while register, retire and init messages
 * refetch the list, mark the device offline or drop it from the cache. Each message that gets
 * through without an exception also restarts a six-second main-looper timer that reloads records.
 */
package com.elralio.smarthome.mqtt.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.core.codec.DataCodec;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.mqtt.notification.GatewayMultiControlHandler;
import com.elralio.smarthome.mqtt.notification.LockNotificationHandler;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.ThingRegisterEvent;
import com.elralio.smarthome.support.mqtt.bean.MqttDataBean;
import com.elralio.smarthome.support.mqtt.bean.MqttResponseBean;

import org.greenrobot.eventbus.EventBus;

import java.util.Set;

/**
 * MQTT data 数据消息处理
 */
public class MqttDataDispatcher implements MqttMessageListener {
    // 网关设备相关通知的处理器
    private NotificationHandler[] handlers = {
            new LockNotificationHandler(),
            new GatewayMultiControlHandler()
    };

    @Override
    public void onMessage(String topic, String message) {
        try {
            MqttResponseBean responseBean = JSON.parseObject(message, MqttResponseBean.class);
            String content = responseBean.msgContent;
            // An envelope without msgContent does nothing: no dispatch, no handler loop and no
            // timer restart.
            if (content != null) {
                // 解密消息
                String decodeMsg = DataCodec.decode(content, AppPrefs.getInstance().getCloudAesKey());
                Logger2.infoWithTag("MQTTUnit:Data:", decodeMsg);

                MqttDataBean dataBean = JSON.parseObject(decodeMsg, MqttDataBean.class);

                // The identifier chain and the handler loop are independent; none of these four
                // identifiers is matched by the shown handlers, so such beans pass through the
                // loop with every handler returning false.
                if (dataBean.identifier != null) {
                    if ("Property".equals(dataBean.identifier)) {
                        // 设备属性
                        handleProperty(dataBean);
                    } else if ("ThingRegist".equals(dataBean.identifier)) {
                        // 设备收录
                        handleThingRegist(dataBean);
                    } else if ("ThingRetireNet".equals(dataBean.identifier)) {
                        // 设备退网
                        handleThingRetireNet(dataBean);
                    } else if ("SystemInit".equals(dataBean.identifier)) {
                        // 设备恢复初始化
                        handleSystemInit(dataBean);
                    }
                }

                // 其他消息 分发给对应的处理器，处理成功即停止
                for (NotificationHandler handler : handlers) {
                    // The first handler that returns true ends the loop, so array order decides
                    // precedence if two handlers ever claimed the same identifier.
                    if (handler.handle(dataBean)) {
                        break;
                    }
                }

                // 6秒后执行延迟任务
                mainHandler.removeCallbacks(cleanupTask);
                // Removing the pending task first makes this a debounce: with messages arriving
                // every 2 seconds the task keeps moving and runs only 6000 ms after the last one.
                // An exception above skips this step and leaves any earlier schedule in place.
                mainHandler.postDelayed(cleanupTask, 6000L);
            }

        } catch (Exception e) {
            // 消息译码可能报错
            e.printStackTrace();
        }
    }

    /**
     * 收到设备属性
     */
    private void handleProperty(MqttDataBean mqttDataBean) {
        try {
            Device device = MainApplication.getInstance().getDeviceCache().get(mqttDataBean.thingId);
            if (device != null) {
                String reported = device.getThingData().getProperties().getMetadata().getReported();
                JSONObject reportedArgs;
                // A device without reported JSON starts from an empty object, so every incoming
                // key becomes a new entry.
                if (reported == null) {
                    reportedArgs = new JSONObject();
                } else {
                    reportedArgs = JSON.parseObject(reported);
                }
                JSONObject newArgs = JSON.parseObject(mqttDataBean.args);
                // 更新已有属性，新增参数
                Set<String> keys = newArgs.keySet();
                for (String k : keys) {
                    // Each entry holds value and timeStamp. An incoming value is dropped only when
                    // the stored timeStamp is strictly greater: with 1000 stored, an incoming 999
                    // is skipped while an incoming 1000 overwrites it.
                    JSONObject argsData = reportedArgs.getJSONObject(k);
                    if (argsData == null) {
                        argsData = new JSONObject();
                    } else {
                        // 判断时间戳是不是大于当前的
                        if (argsData.containsKey("timeStamp")
                                && argsData.getLongValue("timeStamp") > mqttDataBean.timeStamp) {
                            // 当前的时间戳大于设备回复的时间戳
                            Logger2.warn("DataMessageParser", "onPropertyEvent:时间戳不是最新，跳过处理");
                            continue;
                        }
                    }
                    argsData.put("value", newArgs.get(k));
                    argsData.put("timeStamp", Long.valueOf(mqttDataBean.timeStamp));
                    reportedArgs.put(k, argsData);
                }
                // The merge runs on a freshly parsed copy that is written back only after the
                // loop, so an exception mid-loop leaves the cached string unchanged; the event
                // below is posted even when every key was skipped.
                device.thingData.getProperties().getMetadata().reported = reportedArgs.toJSONString();
                // 通知设备状态更新
                EventBus.getDefault().post(new DeviceEvent(1, device));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到设备登记
     */
    private void handleThingRegist(MqttDataBean mqttDataBean) {
        // 重新获取设备列表
        DeviceRepository.getInstance().fetchAllDevices(null);
        // 有新设备登记
        ThingRegisterEvent event = new ThingRegisterEvent(mqttDataBean.thingId, mqttDataBean.productCode, mqttDataBean.parentThing);
        EventBus.getDefault().post(event);
    }

    /**
     * 收到设备重置通知
     */
    private void handleSystemInit(MqttDataBean mqttDataBean) {
        Device device = MainApplication.getInstance().getDeviceCache().get(mqttDataBean.thingId);
        if (device != null) {
            // A reset removes the device from the cache, whereas handleThingRetireNet keeps it and
            // only sets status 0.
            MainApplication.getInstance().getDeviceCache().remove(device);
            // 通知设备列表刷新
            EventBus.getDefault().post(new DeviceEvent(3, device));
        }
    }

    /**
     * 收到设备退网通知
     */
    private void handleThingRetireNet(MqttDataBean mqttDataBean) {
        Device device = MainApplication.getInstance().getDeviceCache().get(mqttDataBean.thingId);
        if (device != null) {
            device.status = 0;
            // 通知设备列表刷新
            EventBus.getDefault().post(new DeviceEvent(1, device));
        }
    }

    /**
     * Bound to the main looper, so cleanupTask always runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            // Runs once per quiet period scheduled in onMessage: it loads the first page, then
            // calls clearRecords(null).
            RecordRepository.getInstance().loadFirstPage();
            RecordRepository.getInstance().clearRecords(null);
        }
    };
}
