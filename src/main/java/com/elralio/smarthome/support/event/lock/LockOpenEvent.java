/*
 * Open result for a thing: state, key id and type, and reason text.
 */
package com.elralio.smarthome.support.event.lock;

public class LockOpenEvent {

    public String thingId;
    public int state;
    public int keyID;
    public int keyType;
    public String reason;

}
