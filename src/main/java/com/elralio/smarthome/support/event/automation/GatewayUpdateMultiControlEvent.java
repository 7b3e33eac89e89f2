/*
 * Carries the updated multi-control task list for a thingId and controllerId, with a message text.
 */
package com.elralio.smarthome.support.event.automation;

import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskListBean;

public class GatewayUpdateMultiControlEvent {

    public MultiControlTaskListBean multiControlTaskListBean;
    public String thingId;
    public String controllerId;
    public String msg;

}
