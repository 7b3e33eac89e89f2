/*
 * Holds one trigger entry of a template; compare rules and target things arrive as raw JSON
 * arrays.
 */
package com.elralio.smarthome.support.api.bean.automation;

import com.alibaba.fastjson.JSONArray;

public class AutomationTemplateDetailTriggerItemBean {
    public String uri;
    public String identifier;
    public String product;
    public String product_name;
    public int thingTotal;
    public JSONArray compares;
    public JSONArray things;
    public String tempLate_name;
}
