/*
 * Carries an action code and the lock key it applies to, as public fields filled by the
 * constructor.
 */
package com.elralio.smarthome.support.event.lock;

import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;

public class LockKeyEvent {

    public int action;
    public LockKeyBean lockKeyBean;

    public LockKeyEvent(int action, LockKeyBean lockKeyBean) {
        this.action = action;
        this.lockKeyBean = lockKeyBean;
    }

}
