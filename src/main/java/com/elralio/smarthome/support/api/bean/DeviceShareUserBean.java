/*
 * A user a device is shared with, which can be built from a UserBean.
 */
package com.elralio.smarthome.support.api.bean;

import android.text.TextUtils;

public class DeviceShareUserBean {
    public String uid;
    public String phone;
    public String nick;
    public String avatar;

    public DeviceShareUserBean() {
    }

    /**
     * Copies phone, nick, uid and avatar; a null argument leaves every field null.
     */
    public DeviceShareUserBean(UserBean userBean) {
        if (userBean != null) {
            phone = userBean.phone;
            nick = userBean.nick;
            uid = userBean.uId;
            avatar = userBean.avatar;
        }
    }

    /**
     * Returns nick, falling back to phone when nick is null or empty.
     */
    public String getNickname() {
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        } else {
            return phone;
        }
    }
}
