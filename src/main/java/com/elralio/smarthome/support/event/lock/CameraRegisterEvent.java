/*
 * Carries a thing id and its camera registration status code.
 */
package com.elralio.smarthome.support.event.lock;

public class CameraRegisterEvent {

    public String thingId;
    public int registerStatus;

}
