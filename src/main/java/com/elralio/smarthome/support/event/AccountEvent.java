/*
 * Carries an account action code and the related user as public fields, filled by the constructor.
 */
package com.elralio.smarthome.support.event;

import com.elralio.smarthome.support.api.bean.UserBean;

public class AccountEvent {

    public int action;
    public UserBean userBean;

    public AccountEvent(int action, UserBean userBean) {
        this.action = action;
        this.userBean = userBean;
    }
}
