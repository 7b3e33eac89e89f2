/*
 * Describes one action ability to add: its identifier, description, target uri and JSON arguments.
 */
package com.elralio.smarthome.support.event.automation;

import com.alibaba.fastjson.JSONObject;

public class ActionAbilityAddEvent {
   public String identifier;
    public String description;
    public String uri;
    public JSONObject args;
}
