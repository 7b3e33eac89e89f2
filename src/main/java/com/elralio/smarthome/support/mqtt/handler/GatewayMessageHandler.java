/*
 * Routes gateway messages, already parsed into MqttDataBean, by their identifier to one of five
 * handlers. Each handler builds an event from the bean and posts it on the default EventBus.
 * parseMessage returns true once a recognized identifier is dispatched and false for a null or
 * unknown one, leaving that message unhandled here. The four control-group handlers bind args to a
 * MultiControlTaskListBean and copy its id into controllerId. All five handlers copy thingId from
 * the bean.
 */
package com.elralio.smarthome.support.mqtt.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskListBean;
import com.elralio.smarthome.support.event.DeviceModifyPasswordEvent;
import com.elralio.smarthome.support.event.automation.GatewayAddMultiControlEvent;
import com.elralio.smarthome.support.event.automation.GatewayDeleteMultiControlEvent;
import com.elralio.smarthome.support.event.automation.GatewayGetMultiControlEvent;
import com.elralio.smarthome.support.event.automation.GatewayUpdateMultiControlEvent;
import com.elralio.smarthome.support.mqtt.bean.MqttDataBean;
import com.elralio.smarthome.support.mqtt.parser.IDataMessageHandler;

import org.greenrobot.eventbus.EventBus;

public class GatewayMessageHandler implements IDataMessageHandler {

    @Override
    public boolean parseMessage(MqttDataBean dataBean) {
        // Identifiers are compared exactly and case-sensitively. A handler that throws skips its
        // return, so the exception reaches the caller instead of a boolean.
        if(dataBean.identifier != null){
            if("ModifyPasswordNotification".equals(dataBean.identifier)){
                onModifyPasswordEvent(dataBean);
                return true;
            }
            else if("getControlGroup".equals(dataBean.identifier)){
                //获取所有的网关联动
                onGetControlGroupEvent(dataBean);
                return true;
            }
            else if("addControlGroup".equals(dataBean.identifier)){
                //添加网关联动
                onAddControlGroupEvent(dataBean);
                return true;
            }
            else if("setControlGroup".equals(dataBean.identifier)){
                //更新网关联动
                onUpdateControlGroupEvent(dataBean);
                return true;
            }
            else if("deleteControlGroup".equals(dataBean.identifier)){
                //删除网关联动
                onDeleteControlGroupEvent(dataBean);
                return true;
            }
        }
        return false;
    }

    private void onModifyPasswordEvent(MqttDataBean dataBean) {
        DeviceModifyPasswordEvent modifyPasswordEvent = new DeviceModifyPasswordEvent();
        modifyPasswordEvent.thingId = dataBean.thingId;
        JSONObject argsJson = JSON.parseObject(dataBean.args);
        // Status 0 maps to action 0 and any other value to action 1, e.g. status 3 gives action 1.
        int status = argsJson.getInteger("status");
        if(status == 0){
            modifyPasswordEvent.action = 0;
        }
        else{
            modifyPasswordEvent.action = 1;
        }
        EventBus.getDefault().post(modifyPasswordEvent);
    }

    private void onGetControlGroupEvent(MqttDataBean dataBean){
        GatewayGetMultiControlEvent gatewayGetMultiControlEvent = new GatewayGetMultiControlEvent();
        gatewayGetMultiControlEvent.thingId = dataBean.thingId;
        gatewayGetMultiControlEvent.msg = dataBean.msg;
        // args is bound to the bean, and its id is copied into controllerId in addition to
        // attaching the whole bean.
        MultiControlTaskListBean multiControlTaskListBean = JSON.parseObject(dataBean.args, MultiControlTaskListBean.class);
        gatewayGetMultiControlEvent.controllerId = multiControlTaskListBean.id;
        gatewayGetMultiControlEvent.multiControlTaskListBean = multiControlTaskListBean;
        EventBus.getDefault().post(gatewayGetMultiControlEvent);
    }

    private void onAddControlGroupEvent(MqttDataBean dataBean){
        GatewayAddMultiControlEvent gatewayAddMultiControlEvent = new GatewayAddMultiControlEvent();
        gatewayAddMultiControlEvent.thingId = dataBean.thingId;
        gatewayAddMultiControlEvent.msg = dataBean.msg;
        // Same mapping as the get handler; only the event type differs, so subscribers can tell an
        // addition apart.
        MultiControlTaskListBean multiControlTaskListBean = JSON.parseObject(dataBean.args, MultiControlTaskListBean.class);
        gatewayAddMultiControlEvent.controllerId = multiControlTaskListBean.id;
        gatewayAddMultiControlEvent.multiControlTaskListBean = multiControlTaskListBean;
        EventBus.getDefault().post(gatewayAddMultiControlEvent);

    }

    private void onUpdateControlGroupEvent(MqttDataBean dataBean){
        GatewayUpdateMultiControlEvent gatewayUpdateMultiControlEvent = new GatewayUpdateMultiControlEvent();
        gatewayUpdateMultiControlEvent.thingId = dataBean.thingId;
        gatewayUpdateMultiControlEvent.msg = dataBean.msg;
        // Same mapping again, posted as an update event.
        MultiControlTaskListBean multiControlTaskListBean = JSON.parseObject(dataBean.args, MultiControlTaskListBean.class);
        gatewayUpdateMultiControlEvent.controllerId = multiControlTaskListBean.id;
        gatewayUpdateMultiControlEvent.multiControlTaskListBean = multiControlTaskListBean;
        EventBus.getDefault().post(gatewayUpdateMultiControlEvent);
    }

    private void onDeleteControlGroupEvent(MqttDataBean dataBean){
        GatewayDeleteMultiControlEvent gatewayDeleteMultiControlEvent = new GatewayDeleteMultiControlEvent();
        gatewayDeleteMultiControlEvent.thingId = dataBean.thingId;
        gatewayDeleteMultiControlEvent.msg = dataBean.msg;
        // Unlike the other three control-group handlers, the delete event gets only controllerId;
        // the parsed bean is used for its id and then dropped.
        MultiControlTaskListBean multiControlTaskListBean = JSON.parseObject(dataBean.args, MultiControlTaskListBean.class);
        gatewayDeleteMultiControlEvent.controllerId = multiControlTaskListBean.id;
        EventBus.getDefault().post(gatewayDeleteMultiControlEvent);
    }

}
