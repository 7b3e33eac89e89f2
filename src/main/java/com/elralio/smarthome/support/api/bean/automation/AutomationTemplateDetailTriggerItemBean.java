package com.elralio.smarthome.support.api.bean.automation;

import b.a.a.b_2;

/**
 * Flat holder for one trigger template. compares and things are kept as received.
 */
public class AutomationTemplateDetailTriggerItemBean {
    public String uri;
    public String identifier;
    public String product;
    public String product_name;
    public int thingTotal;
    public b_2 compares;
    public b_2 things;
    public String tempLate_name;
}
