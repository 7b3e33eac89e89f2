/*
 * One device record entry whose display date strings are computed lazily from timeStamp. Those
 * strings and the display flags are left out of fastjson serialization.
 */
package com.elralio.smarthome.support.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import com.elralio.smarthome.util.TimeFormatter;

public class DeviceRecordBean {
    /**
     * Seconds since the epoch; each getter multiplies by 1000 to get milliseconds, so 1 becomes
     * 1000.
     */
    public long timeStamp;

    public String thingId;

    public int sceneType;
    public String sceneId;
    public String sceneName;
    public String alarmId;

    public String eventId;
    /**
     * 告警产品码
     */
    public String procuctCode;
    public String alarmCode;
    public String alarmTitle;
    public String alarmMessage;

    /**
     * 数据
     */
    public String args;
    /**
     * 数据实体 args
     */
    @JSONField(serialize = false)
    public Object argsObj;
    /**
     * 是否显示年月日
     */
    @JSONField(serialize = false)
    public boolean isShowDate = false;
    /**
     * 是否显示底部边线
     */
    @JSONField(serialize = false)
    public boolean isShowBottom = false;

    /**
     * 物品名
     */
    public String thingName;

    public DeviceRecordBean() {
    }

    /**
     * Presets the date, so getDate returns this string without reading timeStamp.
     */
    public DeviceRecordBean(String date) {
        this.date = date;
    }

    @JSONField(serialize = false)
    private String date;

    /**
     * Formats once and caches the result, so a timeStamp changed after the first call is not
     * reflected; getDateTime and getTime behave the same way.
     */
    public String getDate() {
        if (date == null) {
            date = TimeFormatter.formatDate(timeStamp * 1000);
        }
        return date;
    }

    @JSONField(serialize = false)
    private String dateTime;

    public String getDateTime() {
        if (dateTime == null) {
            dateTime = TimeFormatter.formatDateTime(timeStamp * 1000);
        }
        return dateTime;
    }

    @JSONField(serialize = false)
    private String time;

    public String getTime() {
        if (time == null) {
            time = TimeFormatter.formatTime(timeStamp * 1000);
        }
        return time;
    }
}
