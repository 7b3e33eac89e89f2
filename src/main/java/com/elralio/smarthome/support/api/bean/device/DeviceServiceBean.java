/*
 * Serializable holder for one device service's code, type, name, description, rules and integer
 * subscription flag.
 */
package com.elralio.smarthome.support.api.bean.device;

import java.io.Serializable;

public class DeviceServiceBean implements Serializable {
    public String code;
    public String type;
    public String name;
    public String desc;
    public String rules;
    public int isSubscription;
}
