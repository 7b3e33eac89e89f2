/*
 * Carries the personal avatar url as its only field.
 */
package com.elralio.smarthome.support.api.bean;

public class AvatarUrlBean {
    /**
     * 个人头像
     */
    public String avatarUrl;
}
