/*
 * Returns the result of adding a multi-control task: thingId, controllerId, the task list and a
 * message.
 */
package com.elralio.smarthome.support.event.automation;

import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskListBean;

public class GatewayAddMultiControlEvent {

    public String thingId;
    public String controllerId;
    public MultiControlTaskListBean multiControlTaskListBean;
    public String msg;

}
