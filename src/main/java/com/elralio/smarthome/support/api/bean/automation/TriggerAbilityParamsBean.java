/*
 * Describes one parameter of a trigger ability.
 */
package com.elralio.smarthome.support.api.bean.automation;

public class TriggerAbilityParamsBean {
    public String name;
    public String identifier;
    public String dataType;
    public String categoryType;

    /**
     * Turns a null category into an empty string and stores it, so callers need no null check.
     */
    public String getCategoryType() {
        if (categoryType == null) {
            categoryType = "";
        }
        return categoryType;
    }
}
