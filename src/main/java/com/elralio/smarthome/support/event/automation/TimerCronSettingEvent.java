/*
 * Pairs a cron expression string with an integer repeat flag for timer setup.
 */
package com.elralio.smarthome.support.event.automation;

/**
 * 设定定时触发时用的cron通信类
 */
public class TimerCronSettingEvent {
    public String cron;
    public int repeatFlag;

    public TimerCronSettingEvent(String cron, int repeatFlag) {
        this.cron = cron;
        this.repeatFlag = repeatFlag;
    }
}
