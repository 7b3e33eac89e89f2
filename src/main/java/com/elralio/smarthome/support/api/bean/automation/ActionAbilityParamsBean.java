/*
 * Describes one parameter of an action ability.
 */
package com.elralio.smarthome.support.api.bean.automation;

public class ActionAbilityParamsBean {
    public String uri;
    public String name;
    public String identifier;
    public String dataType;
    public String categoryType;

    /**
     * Turns a null category into an empty string and stores it, so callers can compare or call
     * string methods without a null check.
     */
    public String getCategoryType() {
        if (categoryType == null) {
            categoryType = "";
        }
        return categoryType;
    }
}
