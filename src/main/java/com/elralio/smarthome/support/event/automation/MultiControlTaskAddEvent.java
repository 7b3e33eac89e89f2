/*
 * Passes on the list of multi-control tasks to add for the gateway named by gatewayId. The
 * constructor takes gatewayId first, then the list.
 */
package com.elralio.smarthome.support.event.automation;

import com.elralio.smarthome.support.api.bean.automation.MultiControlTaskBean;

import java.util.List;

public class MultiControlTaskAddEvent {

    public List<MultiControlTaskBean> list;
    public String gatewayId;

    public MultiControlTaskAddEvent(String gatewayId, List<MultiControlTaskBean> list) {
        this.gatewayId = gatewayId;
        this.list = list;
    }
}
