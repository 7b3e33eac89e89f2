/*
 * A user in a sharing list, with a role type and a display name chosen from several fields.
 */
package com.elralio.smarthome.support.api.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ShareUserBean implements Serializable {
    public final static int TYPE_USER = 0;
    public final static int TYPE_MANAGER = 1;


    public String uId;
    public String phone;
    public String nick;
    public String nickname;
    /**
     * 头像
     */
    public String avatar;
    /**
     * 用户类型：TYPE_USER 或 TYPE_MANAGER
     */
    public int type = TYPE_USER;

    public ShareUserBean() {
    }

    /**
     * Puts the UserBean's nick into nickname, not nick; a null argument leaves all fields unset
     * and type at TYPE_USER.
     */
    public ShareUserBean(UserBean userBean) {
        if (userBean != null) {
            phone = userBean.phone;
            nickname = userBean.nick;
            uId = userBean.uId;
            avatar = userBean.avatar;
        }
    }

    /**
     * Prefers nick, then nickname, then phone, skipping values that are null or empty.
     */
    public String getNickname() {
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return phone;
    }
}
