/*
 * Reports a device's status code, keyed by its thingId.
 */
package com.elralio.smarthome.support.event;

public class ThingStatusEvent {

    public String thingId;
    public int status;
}
