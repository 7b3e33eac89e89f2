/*
 * Lock event payload: a thing id and its status code.
 */
package com.elralio.smarthome.support.event.lock;

public class BackLockEvent {

    public String thingId;
    public int status;

}
