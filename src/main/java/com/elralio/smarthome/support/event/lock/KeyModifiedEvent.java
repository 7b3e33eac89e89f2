/*
 * Result of modifying a key on a thing: state code, reason text and the key.
 */
package com.elralio.smarthome.support.event.lock;

import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;

public class KeyModifiedEvent {

    public String thingId;
    public int state;
    public String reason;
    public LockKeyBean lockKeyBean;

}
