/*
 * Turns gateway data messages into EventBus events: one password-change notice and four
 * multi-control group operations. handle matches the identifier against five fixed strings, runs
 * the matching method and returns true, which stops the dispatcher's handler chain; anything else
 * returns false. The group methods parse args into a MultiControlTaskListBean and copy its id into
 * controllerId, next to the message's thingId and msg. Exceptions are not caught here and end in
 * the dispatcher's catch.
 */
package com.elralio.smarthome.mqtt.notification;

import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskListBean;
import com.elralio.smarthome.support.event.DeviceModifyPasswordEvent;
import com.elralio.smarthome.support.event.automation.GatewayAddMultiControlEvent;
import com.elralio.smarthome.support.event.automation.GatewayDeleteMultiControlEvent;
import com.elralio.smarthome.support.event.automation.GatewayGetMultiControlEvent;
import com.elralio.smarthome.support.event.automation.GatewayUpdateMultiControlEvent;
import com.elralio.smarthome.support.mqtt.bean.MqttDataBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.elralio.smarthome.mqtt.dispatch.NotificationHandler;

import org.greenrobot.eventbus.EventBus;

public class GatewayMultiControlHandler implements NotificationHandler {
    @Override
    public boolean handle(MqttDataBean mqttDataBean) {
        String identifier = mqttDataBean.identifier;

        // A null identifier falls straight through to false.
        if (identifier != null) {
            if ("ModifyPasswordNotification".equals(identifier)) {
                modifyPassword(mqttDataBean);
                return true;
            }else if ("getControlGroup".equals(mqttDataBean.identifier)) {
                getMultiControl(mqttDataBean);
                return true;
            } else if ("addControlGroup".equals(mqttDataBean.identifier)) {
                addMultiControl(mqttDataBean);
                return true;
            } else if ("setControlGroup".equals(mqttDataBean.identifier)) {
                updateMultiControl(mqttDataBean);
                return true;
            } else if ("deleteControlGroup".equals(mqttDataBean.identifier)) {
                deleteMultiControl(mqttDataBean);
                return true;
            }
        }
        return false;
    }

    /**
     * 设备密码修改
     */
    private void modifyPassword(MqttDataBean mqttDataBean){
        DeviceModifyPasswordEvent te = new DeviceModifyPasswordEvent();
        te.thingId = mqttDataBean.thingId;

        JSONObject args = JSON.parseObject(mqttDataBean.args);
        // getInteger yields a boxed value that is unboxed here, so a missing status throws, and
        // the exception reaches the dispatcher's catch with no event posted.
        int status = args.getInteger("status");
        // Status is collapsed to two actions: 0 gives action 0, and any other value, such as 2 or
        // -1, gives action 1.
        if(status == 0){
            te.action = 0;
        } else{
            te.action = 1;
        }

        EventBus.getDefault().post(te);
    }

    /**
     * Has the same shape as addMultiControl and getMultiControl, each of which attaches the parsed
     * bean as well as its id; only the event type differs.
     */
    private void updateMultiControl(MqttDataBean mqttDataBean) {
        GatewayUpdateMultiControlEvent event = new GatewayUpdateMultiControlEvent();
        event.thingId = mqttDataBean.thingId;
        event.msg = mqttDataBean.msg;
        // args must parse to a non-null bean, because its id is read on the next line.
        MultiControlTaskListBean controlTaskListBean = JSON.parseObject(mqttDataBean.args, MultiControlTaskListBean.class);
        event.controllerId = controlTaskListBean.id;
        event.multiControlTaskListBean = controlTaskListBean;
        EventBus.getDefault().post(event);
    }

    /**
     * A delete carries only the group id; the parsed bean is not attached to the event.
     */
    private void deleteMultiControl(MqttDataBean mqttDataBean) {
        GatewayDeleteMultiControlEvent event = new GatewayDeleteMultiControlEvent();
        event.thingId = mqttDataBean.thingId;
        event.msg = mqttDataBean.msg;
        MultiControlTaskListBean controlTaskListBean = JSON.parseObject(mqttDataBean.args, MultiControlTaskListBean.class);
        event.controllerId = controlTaskListBean.id;
        EventBus.getDefault().post(event);
    }

    private void addMultiControl(MqttDataBean mqttDataBean) {
        GatewayAddMultiControlEvent event = new GatewayAddMultiControlEvent();
        event.thingId = mqttDataBean.thingId;
        event.msg = mqttDataBean.msg;
        MultiControlTaskListBean controlTaskListBean = JSON.parseObject(mqttDataBean.args, MultiControlTaskListBean.class);
        event.controllerId = controlTaskListBean.id;
        event.multiControlTaskListBean = controlTaskListBean;
        EventBus.getDefault().post(event);
    }


    private void getMultiControl(MqttDataBean mqttDataBean) {
        GatewayGetMultiControlEvent event = new GatewayGetMultiControlEvent();
        event.thingId = mqttDataBean.thingId;
        event.msg = mqttDataBean.msg;
        MultiControlTaskListBean controlTaskListBean = JSON.parseObject(mqttDataBean.args, MultiControlTaskListBean.class);
        event.controllerId = controlTaskListBean.id;
        event.multiControlTaskListBean = controlTaskListBean;
        EventBus.getDefault().post(event);
    }


}
