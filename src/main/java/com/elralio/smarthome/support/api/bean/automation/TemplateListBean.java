/*
 * Wraps template summaries; with no getter, the list stays null when the JSON omits it.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.util.List;

public class TemplateListBean {
    public List<TemplateBean> scenes;
}
