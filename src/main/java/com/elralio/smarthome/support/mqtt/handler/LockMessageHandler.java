/*
 * Routes lock messages by identifier to ten handlers. Each reads fields from the args JSON into a
 * lock or camera event and posts it on the default EventBus. parseMessage returns true when it
 * dispatches and false for a null or unknown identifier. The two back-lock handlers first write
 * the new state into the cached device's reported properties and post a DeviceEvent, and only then
 * post BackLockEvent. Missing numeric keys read as 0 through fastjson's getIntValue and
 * getLongValue. Key names are case-sensitive, and the handlers differ between State and state.
 */
package com.elralio.smarthome.support.mqtt.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.event.lock.BackLockEvent;
import com.elralio.smarthome.support.event.lock.CameraIdReportEvent;
import com.elralio.smarthome.support.event.lock.CameraRegisterEvent;
import com.elralio.smarthome.support.event.lock.CameraStatusEvent;
import com.elralio.smarthome.support.event.lock.KeyAddedEvent;
import com.elralio.smarthome.support.event.lock.KeyDeletedEvent;
import com.elralio.smarthome.support.event.lock.KeyModifiedEvent;
import com.elralio.smarthome.support.event.lock.LockOpenEvent;
import com.elralio.smarthome.support.event.lock.PasswordCheckEvent;
import com.elralio.smarthome.support.mqtt.bean.MqttDataBean;
import com.elralio.smarthome.support.mqtt.parser.IDataMessageHandler;

import org.greenrobot.eventbus.EventBus;

public class LockMessageHandler implements IDataMessageHandler {
    @Override
    public boolean parseMessage(MqttDataBean dataBean) {
        // Identifiers must match exactly as written, including KeyModifydNotification; the first
        // match posts its event and returns true.
        if(dataBean.identifier != null){
            if("LockOpenNotification".equals(dataBean.identifier)){
                onLockOpenEvent(dataBean);
                return true;
            }
            else if("BackLockNotification".equals(dataBean.identifier)){
                onBackLockEvent(dataBean);
                return true;
            }
            else if("BackLockRemoveNotification".equals(dataBean.identifier)){
                onBackLockRemoveEvent(dataBean);
                return true;
            }
            else if("PasswordCheckNotification".equals(dataBean.identifier)){
                onPasswordCheckEvent(dataBean);
                return true;
            }
            else if("KeyAddedNotification".equals(dataBean.identifier)){
                onKeyAddedEvent(dataBean);
                return true;
            }
            else if("KeyModifydNotification".equals(dataBean.identifier)){
                onKeyModifiedEvent(dataBean);
                return true;
            }
            else if("KeyDeletedNotification".equals(dataBean.identifier)){
                onKeyDeletedEvent(dataBean);
                return true;
            }
            else if("GetCameraIdNotification".equals(dataBean.identifier)){
                onCameraIdReport(dataBean);
                return true;
            }
            else if("CameraRegisterNotification".equals(dataBean.identifier)){
                onCameraRegister(dataBean);
                return true;
            }
            else if("LockCameraNotification".equals(dataBean.identifier)){
                onCameraStatusReport(dataBean);
                return true;
            }
        }
        return false;
    }

    private void onLockOpenEvent(MqttDataBean dataBean){
        LockOpenEvent lockOpenEvent = new LockOpenEvent();
        lockOpenEvent.thingId = dataBean.thingId;
        JSONObject argsJson = JSON.parseObject(dataBean.args);
        // Capitalized keys here, so a payload carrying lowercase state would leave the event's
        // state at 0.
        int state = argsJson.getIntValue("State");
        int keyId = argsJson.getIntValue("KeyID");
        int keyType = argsJson.getIntValue("KeyType");
        String reason = argsJson.getString("Reason");
        lockOpenEvent.state = state;
        lockOpenEvent.keyID = keyId;
        lockOpenEvent.keyType = keyType;
        lockOpenEvent.reason = reason;
        EventBus.getDefault().post(lockOpenEvent);
    }

    private void onBackLockEvent(MqttDataBean dataBean){
        BackLockEvent backLockEvent = new BackLockEvent();
        backLockEvent.thingId = dataBean.thingId;
        // BackLockNotification maps to status 1 and BackLockRemoveNotification to 0, and the same
        // value goes to the device cache and to the event.
        backLockEvent.status = 1;
        // The cache update and its DeviceEvent come before BackLockEvent is posted.
        updateBackLockProperty(dataBean, backLockEvent.status);
        EventBus.getDefault().post(backLockEvent);
    }

    private void onBackLockRemoveEvent(MqttDataBean dataBean){
        BackLockEvent backLockEvent = new BackLockEvent();
        backLockEvent.thingId = dataBean.thingId;
        backLockEvent.status = 0;
        updateBackLockProperty(dataBean, backLockEvent.status);
        EventBus.getDefault().post(backLockEvent);
    }

    private void updateBackLockProperty(MqttDataBean dataBean, int status){
        // Any exception from the chain of getters, the JSON parse or the timestamp conversion is
        // printed and swallowed, so the caller still posts BackLockEvent.
        try {
            Device device = MainApplication.getInstance().getDeviceCache().get(dataBean.thingId);
            // A thingId missing from the cache leaves the cache alone and posts no DeviceEvent.
            if(device!=null){
                String reported = device.getThingData().getProperties().getMetadata().getReported();
                JSONObject propertiesJson;
                // A device with no reported properties yet starts from an empty object.
                if(reported == null){
                    propertiesJson = new JSONObject();
                }
                else{
                    propertiesJson = JSON.parseObject(reported);
                }
                JSONObject backLockStateJson = new JSONObject();
                backLockStateJson.put("value", status);
                backLockStateJson.put("timestamp", Long.valueOf(dataBean.timeStamp));
                // put replaces any earlier BackLockState and keeps every other key. For example,
                // reported {"Power":{...}} with status 1 and timeStamp 1000 becomes
                // {"Power":{...},"BackLockState":{"value":1,"timestamp":1000}}.
                propertiesJson.put("BackLockState", backLockStateJson);
                // The new string replaces reported on the cached device object itself, so later
                // reads of that cached device include BackLockState.
                device.thingData.getProperties().getMetadata().reported = propertiesJson.toJSONString();
                // Posts the updated cached device so DeviceEvent listeners see the change.
                EventBus.getDefault().post(new DeviceEvent(1, device));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onPasswordCheckEvent(MqttDataBean dataBean){
        PasswordCheckEvent passwordCheckEvent = new PasswordCheckEvent();
        passwordCheckEvent.thingId = dataBean.thingId;
        JSONObject argsJson = JSON.parseObject(dataBean.args);
        // Lowercase keys here, unlike the lock-open handler; token is null when absent.
        int state = argsJson.getIntValue("state");
        String token = argsJson.getString("token");
        passwordCheckEvent.state = state;
        passwordCheckEvent.token = token;
        EventBus.getDefault().post(passwordCheckEvent);
    }

    private void onKeyAddedEvent(MqttDataBean dataBean){
        KeyAddedEvent keyAddedEvent = new KeyAddedEvent();
        keyAddedEvent.thingId = dataBean.thingId;
        JSONObject argsJson = JSON.parseObject(dataBean.args);
        int state = argsJson.getIntValue("state");
        String reason = argsJson.getString("reason");
        LockKeyBean lockKeyBean = new LockKeyBean();
        lockKeyBean.keyType = argsJson.getIntValue("KeyType");
        // KeyID is read as a string here, while onLockOpenEvent reads the same key as an int.
        lockKeyBean.keyId = argsJson.getString("KeyID");
        lockKeyBean.keyRole = argsJson.getIntValue("KeyRole");
        lockKeyBean.name = argsJson.getString("name");
        // A missing startTime or endTime becomes 0.
        lockKeyBean.startTime = argsJson.getLongValue("startTime");
        lockKeyBean.endTime = argsJson.getLongValue("endTime");
        keyAddedEvent.state = state;
        keyAddedEvent.reason = reason;
        keyAddedEvent.lockKeyBean = lockKeyBean;
        EventBus.getDefault().post(keyAddedEvent);
    }

    private void onKeyModifiedEvent(MqttDataBean dataBean){
        KeyModifiedEvent keyModifiedEvent = new KeyModifiedEvent();
        keyModifiedEvent.thingId = dataBean.thingId;
        // Reads exactly the same fields as onKeyAddedEvent; only the event type differs.
        JSONObject argsJson = JSON.parseObject(dataBean.args);
        int state = argsJson.getIntValue("state");
        String reason = argsJson.getString("reason");
        LockKeyBean lockKeyBean = new LockKeyBean();
        lockKeyBean.keyType = argsJson.getIntValue("KeyType");
        lockKeyBean.keyId = argsJson.getString("KeyID");
        lockKeyBean.keyRole = argsJson.getIntValue("KeyRole");
        lockKeyBean.name = argsJson.getString("name");
        lockKeyBean.startTime = argsJson.getLongValue("startTime");
        lockKeyBean.endTime = argsJson.getLongValue("endTime");
        keyModifiedEvent.state = state;
        keyModifiedEvent.reason = reason;
        keyModifiedEvent.lockKeyBean = lockKeyBean;
        EventBus.getDefault().post(keyModifiedEvent);
    }

    private void onKeyDeletedEvent(MqttDataBean dataBean){
        KeyDeletedEvent keyDeletedEvent = new KeyDeletedEvent();
        keyDeletedEvent.thingId = dataBean.thingId;
        JSONObject argsJson = JSON.parseObject(dataBean.args);
        int state = argsJson.getIntValue("state");
        String reason = argsJson.getString("reason");
        LockKeyBean lockKeyBean = new LockKeyBean();
        // A deleted key carries only its type and id; role, name and validity times stay at
        // LockKeyBean's defaults.
        lockKeyBean.keyType = argsJson.getIntValue("KeyType");
        lockKeyBean.keyId = argsJson.getString("KeyID");
        keyDeletedEvent.state = state;
        keyDeletedEvent.reason = reason;
        keyDeletedEvent.lockKeyBean = lockKeyBean;
        EventBus.getDefault().post(keyDeletedEvent);
    }

    private void onCameraIdReport(MqttDataBean dataBean){
        CameraIdReportEvent cameraIdReportEvent = new CameraIdReportEvent();
        cameraIdReportEvent.thingId = dataBean.thingId;
        JSONObject argsJson = JSON.parseObject(dataBean.args);
        // cameraId is null when args lacks the key.
        String cameraId = argsJson.getString("cameraId");
        cameraIdReportEvent.cameraId = cameraId;
        EventBus.getDefault().post(cameraIdReportEvent);
    }

    private void onCameraRegister(MqttDataBean dataBean){
        CameraRegisterEvent cameraRegisterEvent = new CameraRegisterEvent();
        cameraRegisterEvent.thingId = dataBean.thingId;
        JSONObject argsJson = JSON.parseObject(dataBean.args);
        // A missing registerStatus reads as 0, which cannot be told apart from an explicit 0.
        int registerStatus = argsJson.getIntValue("registerStatus");
        cameraRegisterEvent.registerStatus = registerStatus;
        EventBus.getDefault().post(cameraRegisterEvent);
    }

    private void onCameraStatusReport(MqttDataBean dataBean){
        CameraStatusEvent cameraStatusEvent = new CameraStatusEvent();
        cameraStatusEvent.thingId = dataBean.thingId;
        JSONObject argsJson = JSON.parseObject(dataBean.args);
        // open and close are each set only when present, so {"open":1} sets open to 1 and leaves
        // close at the new event's default.
        if(argsJson.containsKey("open")){
            int lockCameraStatus = argsJson.getIntValue("open");
            cameraStatusEvent.open = lockCameraStatus;
        }
        if(argsJson.containsKey("close")){
            int lockCameraStatus = argsJson.getIntValue("close");
            cameraStatusEvent.close = lockCameraStatus;
        }
        EventBus.getDefault().post(cameraStatusEvent);
    }

}
