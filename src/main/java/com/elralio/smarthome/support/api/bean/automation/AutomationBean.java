/*
 * Summarises one automation for a list. Time and week text are derived lazily from cron through
 * CronFormatter and cached in fields that serialization skips. enable and relationFlag are read
 * through boolean helpers.
 */
package com.elralio.smarthome.support.api.bean.automation;

import com.alibaba.fastjson.annotation.JSONField;
import com.elralio.smarthome.ui.automation.timing.CronFormatter;

public class AutomationBean {
    public int actionTotal;
    public String cron;

    @JSONField(serialize = false)
    private String timeFromCron;

    @JSONField(serialize = false)
    private String weekFromCron;

    public String description;
    public int enable;
    public String icon;
    public String name;
    public int sceneType;
    public String sceneId;
    public int triggerTotal;

    /**
     * Returns the cached time text; the first call fills both time and week from the callback, so
     * a later getWeekFromCron needs no second parse. If formatCron reports an error the field
     * stays null, and each later call tries again.
     */
    public String getTimeFromCron() {
        // 在此处懒加载
        if (timeFromCron == null) {
            CronFormatter.formatCron(cron, new CronFormatter.CronFormatCallback() {
                @Override
                public void onResult(String time, String week) {
                    timeFromCron = time;
                    weekFromCron = week;
                }

                @Override
                public void onError() {
                }
            });
        }
        return timeFromCron;
    }

    /**
     * Mirrors getTimeFromCron; whichever getter runs first fills both cached values.
     */
    public String getWeekFromCron() {
        // 在此处懒加载
        if (weekFromCron == null) {
            CronFormatter.formatCron(cron, new CronFormatter.CronFormatCallback() {
                @Override
                public void onResult(String time, String week) {
                    timeFromCron = time;
                    weekFromCron = week;
                }

                @Override
                public void onError() {

                }
            });
        }
        return weekFromCron;
    }

    /**
     * Any nonzero value counts as enabled, e.g. 1 or 2; only 0 is disabled.
     */
    public boolean isEnable() {
        return enable != 0;
    }

    /**
     * Defaults to 1, so an object whose JSON lacks this field reads as not shared.
     */
    public int relationFlag = 1;

    /**
     * True for every value except 1, e.g. 0 or 2.
     */
    public boolean isShared() {
        return relationFlag != 1;
    }
}
