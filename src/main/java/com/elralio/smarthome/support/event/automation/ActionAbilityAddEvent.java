package com.elralio.smarthome.support.event.automation;

import lib.core.data.ArgsObject;

public class ActionAbilityAddEvent {
   public String identifier;
    public String description;
    public String uri;
    public ArgsObject args;
}
