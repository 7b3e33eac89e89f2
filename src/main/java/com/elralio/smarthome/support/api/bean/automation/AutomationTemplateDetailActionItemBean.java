package com.elralio.smarthome.support.api.bean.automation;

import b.a.a.b_2;
import b.a.a.e_2;

/**
 * Flat holder for one action template. args and things are kept as received.
 */
public class AutomationTemplateDetailActionItemBean {
    public String uri;
    public String identifier;
    public String product;
    public String product_name;
    public int thingTotal;
    public e_2 args;
    public b_2 things;
    public String tempLate_name;
}
