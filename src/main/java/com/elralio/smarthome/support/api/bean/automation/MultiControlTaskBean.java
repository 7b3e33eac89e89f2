/*
 * Pairs a thing id with an ep string.
 */
package com.elralio.smarthome.support.api.bean.automation;

public class MultiControlTaskBean {
    public String thingId;
    public String ep;
}
