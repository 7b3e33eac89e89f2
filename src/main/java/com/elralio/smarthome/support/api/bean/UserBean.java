package com.elralio.smarthome.support.api.bean;

import java.io.Serializable;

/**
 * Current account as returned by the user info call and cached in prefs.
 */
public class UserBean implements Serializable {

    /**
     * No serialVersionUID is declared, so any field change alters the default one.
     */
    public String uId;
    public String nick;
    public String phone;
    /**
     * 头像
     */
    public String avatar;
}
