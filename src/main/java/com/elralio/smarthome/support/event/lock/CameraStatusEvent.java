/*
 * Thing id with open and close codes; each stays -1 unless set.
 */
package com.elralio.smarthome.support.event.lock;

public class CameraStatusEvent {

    public String thingId;
    public int open = -1;
    public int close = -1;

}
