/*
 * Push settings of a user, one entry per product or thing, with its flags, level, time and time
 * zone.
 */
package com.elralio.smarthome.support.api.bean;

import java.util.List;

public class UserPushInfo {
    /**
     * 推送信息
     */
    public List<UserPushInfoBean> pushInfos;

    /**
     * A static nested class, so it can be created without a UserPushInfo instance; its fields are
     * public and set directly.
     */
    public static class UserPushInfoBean {
        /**
         * 用户id
         */
        public String uid;
        /**
         * 物品类型
         */
        public String productType;
        /**
         * 物品类型名
         */
        public String type;
        public String name;
        /**
         * 消息推送类型
         */
        public int msgType;
        /**
         * 日志推送类型
         */
        public int logPushFlag;
        /**
         * 全部推送类型
         */
        public int totalPushFlag;
        /**
         * 消息等级
         */
        public int gradeType;
        /**
         * 推送时间
         */
        public String pushTime;
        /**
         * 推送时区
         */
        public String timeZone;
        /**
         * 物品id
         */
        public String thingId;
        /**
         * 是否推送
         */
        public int pushFlag;
        /**
         * 时间
         */
        public String time;
    }
}
