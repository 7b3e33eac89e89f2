/*
 * Carries the multi-control task list fetched for a controller and task ID, plus a message text.
 */
package com.elralio.smarthome.support.event.automation;

import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskListBean;

public class GatewayGetMultiControlEvent {

    // 控制器id
    public String thingId;
    // 多控任务ID
    public String controllerId;
    public String msg;
    public MultiControlTaskListBean multiControlTaskListBean;

}
