/*
 * An automation together with simple info on the users it is shared with.
 */
package com.elralio.smarthome.support.api.bean;

import com.elralio.smarthome.support.api.bean.automation.AutomationBean;

import java.util.List;

public class SceneShareInfoBean extends AutomationBean {
    public List<DeviceShareUserBean> userSimpleInfo;
}
