/*
 * Turns door-lock data messages into EventBus events: lock open, duress open raised and cleared,
 * password checks, keys added, modified and deleted, and three camera notices. handle compares the
 * identifier with ten fixed strings and returns true after running the matching method, which
 * stops the dispatcher's handler chain; unmatched or null identifiers return false. Most methods
 * parse args as JSON and copy fields onto a new event. The two duress notices also write a
 * BackLockState entry into the cached device's reported properties and post a DeviceEvent before
 * their own event.
 */
package com.elralio.smarthome.mqtt.notification;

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

import com.elralio.smarthome.mqtt.dispatch.NotificationHandler;

import org.greenrobot.eventbus.EventBus;

public class LockNotificationHandler implements NotificationHandler {
    @Override
    public boolean handle(MqttDataBean mqttDataBean) {
        String identifier = mqttDataBean.identifier;
        // The ten strings are distinct, so the order of the checks does not change which method
        // runs.
        if (identifier != null) {
            if ("LockOpenNotification".equals(identifier)) {
                handleLockOpen(mqttDataBean);
                return true;
            }else if("BackLockNotification".equals(mqttDataBean.identifier)){//劫持开门事件（胁迫开门）
                handleBackLock(mqttDataBean);
                return true;
            }else if("BackLockRemoveNotification".equals(mqttDataBean.identifier)){//劫持解除
                handleBackLockRemove(mqttDataBean);
                return true;
            }else if ("PasswordCheckNotification".equals(mqttDataBean.identifier)) {
                handlePasswordCheck(mqttDataBean);
                return true;
            } else if ("KeyAddedNotification".equals(mqttDataBean.identifier)) {
                handleKeyAdded(mqttDataBean);
                return true;
            } else if ("KeyModifydNotification".equals(mqttDataBean.identifier)) {
                handleKeyModified(mqttDataBean);
                return true;
            } else if ("KeyDeletedNotification".equals(mqttDataBean.identifier)) {
                handleKeyDeleted(mqttDataBean);
                return true;
            }else if("GetCameraIdNotification".equals(mqttDataBean.identifier)) {//门锁摄像头ID
                handleCameraIdReport(mqttDataBean);
                return true;
            }else if("CameraRegisterNotification".equals(mqttDataBean.identifier)) {//门锁摄像头注册
                handleCameraRegister(mqttDataBean);
                return true;
            }else if("LockCameraNotification".equals(mqttDataBean.identifier)) {//门锁摄像头开始关闭通知
                handleCameraStatus(mqttDataBean);
                return true;
            }
        }
        return false;
    }

    /**
     * 门锁开关门事件
     */
    private void handleLockOpen(MqttDataBean mqttDataBean) {
        LockOpenEvent event = new LockOpenEvent();
        event.thingId = mqttDataBean.thingId;

        JSONObject args = JSON.parseObject(mqttDataBean.args);
        event.state = args.getIntValue("State");
        // KeyID is read as an int here but as a string in the key handlers below.
        event.keyID = args.getIntValue("KeyID");
        event.keyType = args.getIntValue("KeyType");
        event.reason = args.getString("Reason");

        EventBus.getDefault().post(event);
    }

    /**
     * 劫持开门事件
     */
    private void handleBackLock(MqttDataBean mqttDataBean){
        BackLockEvent event = new BackLockEvent();
        event.thingId = mqttDataBean.thingId;
        // A raised duress state is 1 both on the event and in the reported BackLockState value.
        event.status = 1;
        //通知Properties Report
        reportBackLockState(mqttDataBean,1);
        // reportBackLockState runs first, so its DeviceEvent is posted before BackLockEvent and
        // subscribers reading the cache already see the new state. It catches its own exceptions,
        // so this post still happens if the cache update fails.
        EventBus.getDefault().post(event);
    }
    /**
     * 劫持解除事件
     */
    private void handleBackLockRemove(MqttDataBean mqttDataBean){
        BackLockEvent event = new BackLockEvent();
        event.thingId = mqttDataBean.thingId;
        // Clearing mirrors handleBackLock, with 0 on the event and in the reported value.
        event.status = 0;
        //通知Properties Report
        reportBackLockState(mqttDataBean,0);
        EventBus.getDefault().post(event);
    }
    /**
     * 验证开锁密码
     */
    private void handlePasswordCheck(MqttDataBean mqttDataBean) {
        PasswordCheckEvent event = new PasswordCheckEvent();
        event.thingId = mqttDataBean.thingId;

        JSONObject actionArgs = JSON.parseObject(mqttDataBean.args);
        // state and token are passed through as received and are not interpreted here.
        event.state = actionArgs.getIntValue("state");
        event.token = actionArgs.getString("token");

        EventBus.getDefault().post(event);
    }

    /**
     * 添加 开门权限
     */
    private void handleKeyAdded(MqttDataBean mqttDataBean) {
        KeyAddedEvent event = new KeyAddedEvent();
        event.thingId = mqttDataBean.thingId;

        JSONObject actionArgs = JSON.parseObject(mqttDataBean.args);
        event.state = actionArgs.getIntValue("state");
        event.reason = actionArgs.getString("reason");
        // The key fields come from the same args object as state and reason: KeyType, KeyID and
        // KeyRole are capitalized, and the other fields use lower-case names.
        LockKeyBean keyBean = new LockKeyBean();
        keyBean.keyType = actionArgs.getIntValue("KeyType");
        keyBean.keyId = actionArgs.getString("KeyID");
        keyBean.keyRole = actionArgs.getIntValue("KeyRole");
        keyBean.name = actionArgs.getString("name");
        // startTime and endTime are copied as longs, with no check of their order.
        keyBean.startTime = actionArgs.getLongValue("startTime");
        keyBean.endTime = actionArgs.getLongValue("endTime");
        event.lockKeyBean = keyBean;

        EventBus.getDefault().post(event);
    }

    /**
     * 修改 开门权限
     */
    private void handleKeyModified(MqttDataBean mqttDataBean) {
        // Parses exactly the same fields as handleKeyAdded; only the event type differs.
        KeyModifiedEvent event = new KeyModifiedEvent();
        event.thingId = mqttDataBean.thingId;

        JSONObject actionArgs = JSON.parseObject(mqttDataBean.args);
        event.state = actionArgs.getIntValue("state");
        event.reason = actionArgs.getString("reason");
        LockKeyBean keyBean = new LockKeyBean();
        keyBean.keyType = actionArgs.getIntValue("KeyType");
        keyBean.keyId = actionArgs.getString("KeyID");
        keyBean.keyRole = actionArgs.getIntValue("KeyRole");
        keyBean.name = actionArgs.getString("name");
        keyBean.startTime = actionArgs.getLongValue("startTime");
        keyBean.endTime = actionArgs.getLongValue("endTime");
        event.lockKeyBean = keyBean;

        EventBus.getDefault().post(event);
    }

    /**
     * 删除 开门权限
     */
    private void handleKeyDeleted(MqttDataBean mqttDataBean) {
        KeyDeletedEvent event = new KeyDeletedEvent();
        event.thingId = mqttDataBean.thingId;

        JSONObject actionArgs = JSON.parseObject(mqttDataBean.args);
        event.state = actionArgs.getIntValue("state");
        event.reason = actionArgs.getString("reason");
        // A deletion names the key only by type and id; role, name and time window stay unset on
        // the bean.
        LockKeyBean keyBean = new LockKeyBean();
        keyBean.keyType = actionArgs.getIntValue("KeyType");
        keyBean.keyId = actionArgs.getString("KeyID");
        event.lockKeyBean = keyBean;

        EventBus.getDefault().post(event);
    }

    /**
     * 摄像头开启，关闭状态
     */
    private void handleCameraStatus(MqttDataBean mqttDataBean) {
        CameraStatusEvent te = new CameraStatusEvent();
        te.thingId = mqttDataBean.thingId;

        JSONObject args = JSON.parseObject(mqttDataBean.args);

        // open and close are each assigned only when their key is present, so an absent one keeps
        // whatever value a new CameraStatusEvent holds; a message may carry either or both.
        if(args.containsKey("open")) {
            te.open = args.getIntValue("open");
        }
        if(args.containsKey("close")) {
            te.close = args.getIntValue("close");
        }

        EventBus.getDefault().post(te);
    }

    /**
     * 门锁关联摄像头ID
     */
    private void handleCameraIdReport(MqttDataBean mqttDataBean){
        CameraIdReportEvent te = new CameraIdReportEvent();
        te.thingId = mqttDataBean.thingId;

        JSONObject actionArgs = JSON.parseObject(mqttDataBean.args);
        // A message without cameraId leaves the field null.
        te.cameraId = actionArgs.getString("cameraId");

        EventBus.getDefault().post(te);
    }

    /**
     * 摄像头注册结果
     */
    private void handleCameraRegister(MqttDataBean mqttDataBean){
        CameraRegisterEvent te = new CameraRegisterEvent();
        te.thingId = mqttDataBean.thingId;

        JSONObject actionArgs = JSON.parseObject(mqttDataBean.args);
        te.registerStatus = actionArgs.getIntValue("registerStatus");

        EventBus.getDefault().post(te);
    }
    /**
     * 劫持开门属性上报反馈(重点)
     */
    private void reportBackLockState(MqttDataBean mqttDataBean,int val){
        try{
            Device device = MainApplication.getInstance().getDeviceCache().get(mqttDataBean.thingId);
            // A device that is not cached gets neither the update nor the DeviceEvent.
            if (device != null){
                String reported = device.getThingData().getProperties().getMetadata().getReported();
                JSONObject reportedArgs;
                if (reported == null){
                    reportedArgs = new JSONObject();
                } else {
                    reportedArgs = JSON.parseObject(reported);
                }
                JSONObject actionArgs = new JSONObject();
                actionArgs.put("value", Integer.valueOf(val));
                actionArgs.put("timestamp", Long.valueOf(mqttDataBean.timeStamp));
                reportedArgs.put("BackLockState", actionArgs);

                // The object is written back as a string only once it is complete, so a parse
                // failure leaves the cached string as it was; the exception is printed here and
                // never reaches the caller.
                device.thingData.getProperties().getMetadata().reported = reportedArgs.toJSONString();
                EventBus.getDefault().post(new DeviceEvent(1,device));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
