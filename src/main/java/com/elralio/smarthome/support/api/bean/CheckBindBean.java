/*
 * Bind status of a device and its owner, with a masked form of the owner's phone for display.
 */
package com.elralio.smarthome.support.api.bean;

import java.io.Serializable;

public class CheckBindBean implements Serializable {
    /**
     * 是否被绑定
     */
    public int flag;
    /**
     * 用户id
     */
    public String uid;
    /**
     * 用户手机号
     */
    public String userPhone;
    public String sharerId;
    /**
     * 被绑定设备的id
     */
    public String thingId;

    /**
     * For strings of 11 or more characters, replaces indexes 3 to 6 with asterisks, so 01234567890
     * becomes 012****7890; shorter or null values are returned unchanged.
     */
    public String getAnonymousPhone() {
        if (userPhone != null && userPhone.length() >= 11) {
            StringBuilder sb = new StringBuilder(userPhone);
            for (int i = 0; i < 4; i++) {
                sb.setCharAt(i + 3, '*');
            }
            return sb.toString();
        }
        return userPhone;
    }
}
