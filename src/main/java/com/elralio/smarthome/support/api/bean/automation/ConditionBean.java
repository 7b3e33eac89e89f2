/*
 * Models one automation condition; uri picks time range or property, and startTime and endTime
 * hold the time-range bounds.
 */
package com.elralio.smarthome.support.api.bean.automation;

public class ConditionBean {
    public static final String TimeRange = "condition/timeRange";
    public static final String Property = "condition/thing/property";
    /**
     * 时区标识，默认 Asia/Shanghai
     */
    public String timezoneID = "Asia/Shanghai";
    /**
     * 场景条件地址
     * 时间范围：condition/timeRange
     * 属性：condition/thing/property
     */
    public String uri;
    // timeRange
    public String startTime;
    public String endTime;
}
