/*
 * Wraps the list of automations that are shared.
 */
package com.elralio.smarthome.support.api.bean;

import java.util.List;

public class SceneShareInfoListBean {
    public List<SceneShareInfoBean> shareList;
}
