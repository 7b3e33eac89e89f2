/*
 * Handles data messages. Each one arrives as a JSON envelope whose msgContent is decoded with the
 * cloud AES key from AppPrefs and then parsed. The identifier selects one of four updates to the
 * device cache held by MainApplication, and each update posts a matching event on the default
 * EventBus. Every parsed message is then offered to the handler chain, and a refresh of the alarm
 * records is debounced on the main thread. The cache changes and events run on the calling thread;
 * only the records refresh is moved to the main looper.
 */
package com.elralio.smarthome.support.mqtt.parser;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.core.codec.DataCodec;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.ThingRegisterEvent;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.support.mqtt.bean.MqttDataBean;
import com.elralio.smarthome.support.mqtt.bean.MqttResponseBean;
import com.elralio.smarthome.support.mqtt.handler.GatewayMessageHandler;
import com.elralio.smarthome.support.mqtt.handler.LockMessageHandler;
import com.elralio.smarthome.prefs.AppPrefs;

import org.greenrobot.eventbus.EventBus;

public class DataMessageParser implements IMQTTMessageParser {
    /**
     * Ordered chain: the first handler that returns true stops the later ones from seeing the
     * message.
     */
    private IDataMessageHandler[] dataMessageHandlers;
    /**
     * Bound to the main looper, so the records refresh runs on the UI thread whichever thread
     * calls parseMessage.
     */
    private Handler handler;
    /**
     * A single instance is kept so that removeCallbacks can find and cancel a pending run.
     */
    private Runnable updateRecordsForHomeTask = new Runnable() {
        @Override
        public void run() {
            RecordApiUnit.getInstance().getAlarmRecordsForHome();
            RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
        }
    };

    public DataMessageParser(){
        // The lock handler is always asked before the gateway handler.
        dataMessageHandlers = new IDataMessageHandler[2];
        dataMessageHandlers[0] = new LockMessageHandler();
        dataMessageHandlers[1] = new GatewayMessageHandler();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void parseMessage(String topic, String messageBody) {
        try{
            MqttResponseBean mqttResponse = JSON.parseObject(messageBody, MqttResponseBean.class);
            if(mqttResponse.msgContent == null){
                return;
            }
            // Turns the msgContent ciphertext into the JSON text parsed below; a wrong key or bad
            // input throws into the catch.
            String data = DataCodec.decode(mqttResponse.msgContent, AppPrefs.getInstance().getCloudAesKey());
            Logger2.infoWithTag("MQTTUnit:Data:", data);
            MqttDataBean mqttDataBean = JSON.parseObject(data, MqttDataBean.class);
            // A missing or unknown identifier skips this dispatch, but the message still reaches
            // the handler chain and still schedules the refresh.
            if(mqttDataBean.identifier != null){
                if("Property".equals(mqttDataBean.identifier)){
                    onPropertyEvent(mqttDataBean);
                }else if("ThingRegist".equals(mqttDataBean.identifier)){//物体注册
                    onThingRegister(mqttDataBean);
                }else if("ThingRetireNet".equals(mqttDataBean.identifier)){//物体退网
                    onThingRetire(mqttDataBean);
                }else if("SystemInit".equals(mqttDataBean.identifier)){//恢复出厂设置
                    onThingRestore(mqttDataBean);
                }
            }


            for(IDataMessageHandler handler : dataMessageHandlers){
                boolean finished = handler.parseMessage(mqttDataBean);
                if(finished){
                    break;
                }
            }
            {
                // Cancelling before posting debounces the refresh: messages at t=0 s and t=4 s
                // give one refresh at t=10 s, not two.
                handler.removeCallbacks(updateRecordsForHomeTask);
                handler.postDelayed(updateRecordsForHomeTask, 6000);
            }
            return;
        }catch (Exception e){
            e.printStackTrace();
        }
        return;
    }


    /**
     * 设备属性事件
     */
    private void onPropertyEvent(MqttDataBean mqttData){
        // Devices not in the cache are ignored, so reports for unknown thingIds are lost.
        try{
            Device device = MainApplication.getInstance().getDeviceCache().get(mqttData.thingId);
            if(device == null){
                return;
            }
            // Stored reports are a JSON string mapping each property name to an object holding
            // value and timeStamp.
            String reportedString = device.getThingData().getProperties().getMetadata().getReported();
            JSONObject reported;
            if(reportedString == null){
                reported = new JSONObject();
            }else{
                reported = JSON.parseObject(reportedString);
            }
            //原有的上报值与新的上报值合并
            JSONObject newReported = JSON.parseObject(mqttData.args);
            // Merges the report key by key. If Power is stored at timeStamp 200 and a message at
            // 150 carries {"Power":1,"Mode":2}, Power is skipped and Mode becomes
            // {"value":2,"timeStamp":150}. Keys missing from the message keep their old entries,
            // and an equal timestamp overwrites because the check is strict.
            for(String key : newReported.keySet()){
                JSONObject obj = reported.getJSONObject(key);
                if(obj == null){
                    obj = new JSONObject();
                }else{
                    if(obj.containsKey("timeStamp")
                            && obj.getLongValue("timeStamp") > mqttData.timeStamp){
                        // 当前的时间戳不是最新，跳过处理
                        Logger2.warn("DataMessageParser","onPropertyEvent:时间戳不是最新，跳过处理");
                        continue;
                    }
                }
                obj.put("value", newReported.get(key));
                obj.put("timeStamp", mqttData.timeStamp);
                reported.put(key, obj);
            }
            // The merged object is written back as a string before the event is posted, so
            // listeners read the new values.
            device.getThingData().getProperties().getMetadata().reported = reported.toJSONString();

            EventBus.getDefault().post(new DeviceEvent(1, device));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 物品注册
     */
    private void onThingRegister(MqttDataBean mqttDataBean){
        // Asks for a network refresh of the device cache, then posts the thing id, product code
        // and parent for listeners.
        DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
        ThingRegisterEvent event = new ThingRegisterEvent(mqttDataBean.thingId, mqttDataBean.productCode, mqttDataBean.parentThing);
        EventBus.getDefault().post(event);
    }

    /**
     * 物品退网
     */
    private void onThingRetire(MqttDataBean mqttDataBean){
        Device device = MainApplication.getInstance().getDeviceCache().get(mqttDataBean.thingId);
        if(device != null){
            // Keeps the device cached with status 0, the value StatusMessageParser treats as
            // offline; onThingRestore removes it instead.
            device.status = 0;
            EventBus.getDefault().post(new DeviceEvent(1, device));
        }
    }

    /**
     * 物品复位变成出厂设置状态
     */
    private void onThingRestore(MqttDataBean mqttDataBean){
        Device device = MainApplication.getInstance().getDeviceCache().get(mqttDataBean.thingId);
        if(device != null){
            // A factory reset drops the device from the cache and posts code 3, the same as an
            // unbind in NoticeMessageParser.
            MainApplication.getInstance().getDeviceCache().remove(device);
            EventBus.getDefault().post(new DeviceEvent(3, device));
        }
    }


}
