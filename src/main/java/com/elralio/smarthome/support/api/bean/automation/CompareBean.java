/*
 * Holds one comparison rule: a property, a compare type and a value, all as strings.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.io.Serializable;

public class CompareBean implements Serializable {
    public String propertyName;
    public String compareType;
    public String compareValue;
}
