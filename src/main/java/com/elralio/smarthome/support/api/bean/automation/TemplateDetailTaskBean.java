/*
 * Describes one task type of a template with name, description and a total count.
 */
package com.elralio.smarthome.support.api.bean.automation;

public class TemplateDetailTaskBean {
    public String type;
    public String name;
    public String des;
    public int total;
}
