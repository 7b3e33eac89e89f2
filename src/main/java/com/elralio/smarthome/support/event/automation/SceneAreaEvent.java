/*
 * Passes a single area code string for scene handling.
 */
package com.elralio.smarthome.support.event.automation;

public class SceneAreaEvent {

    public String areaCode;

    public SceneAreaEvent(String code) {
        this.areaCode = code;
    }
}
