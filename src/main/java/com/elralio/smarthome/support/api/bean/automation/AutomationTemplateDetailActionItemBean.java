/*
 * Holds one action entry of an automation template; args and things stay raw fastjson objects for
 * the caller to read.
 */
package com.elralio.smarthome.support.api.bean.automation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AutomationTemplateDetailActionItemBean {
    public String uri;
    public String identifier;
    public String product;
    public String product_name;
    public int thingTotal;
    public JSONObject args;
    public JSONArray things;
    public String tempLate_name;
}
