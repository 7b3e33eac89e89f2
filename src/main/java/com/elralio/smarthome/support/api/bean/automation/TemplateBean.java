/*
 * Summarises one scene template with display fields and int type and deviceFlag values.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.io.Serializable;

public class TemplateBean implements Serializable {
    public String id;
    public String name;
    public String icon;
    public String time;
    public int type;
    public int deviceFlag;
}
