/*
 * Models one automation trigger. uri picks the kind from the five constants, and the remaining
 * fields carry the data that kind needs. A new object starts with a linux cron type and the
 * Asia/Shanghai time zone, which the JSON can override.
 */
package com.elralio.smarthome.support.api.bean.automation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TriggerBean implements Serializable {
    public static final String Property = "trigger/thing/property";
    public static final String Event = "trigger/thing/event";
    public static final String Timer = "trigger/timer";
    public static final String Weather = "trigger/weather";
    public static final String UserDefined = "trigger/thing/userDefined";
    /**
     * 触发器类型
     */
    public String uri;

    /**
     * 表达式类型，默认 linux
     */
    public String cronType = "linux";

    /**
     * cron任务表达式
     */
    public String cron;

    /**
     * 时区标识，默认 Asia/Shanghai
     */
    public String timezoneID = "Asia/Shanghai";

    public String identifier;

    public int repeatFlag;


    /**
     * A single comparison is held in these three fields, separate from the compares list below.
     */
    public String propertyName;
    public String compareType;

    public String compareValue;

    public List<CompareBean> compares;

    public String des;
    public String thingId;
    public String deviceName;
    public String deviceNickName;
    public String productKey;
    public String iotId;

    public String localizedProductName;
    public String localizedPropertyName;
    public String localizedCompareValueName;
    public String cityCode;

    /**
     * Creates and stores an empty list when none was set, so comparisons added through it stay on
     * the trigger.
     */
    public List<CompareBean> getCompares() {
        if (compares == null) {
            compares = new ArrayList<>();
        }
        return compares;
    }
}
