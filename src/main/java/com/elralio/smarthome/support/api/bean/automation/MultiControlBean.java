/*
 * Holds one multi-control entry: id, int type, display fields and int enable and status values.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.io.Serializable;

public class MultiControlBean implements Serializable {
    public String controllerId;
    public int controllerType;
    public String name;
    public String icon;
    public String detail;
    public int enable;
    public int status;
}
