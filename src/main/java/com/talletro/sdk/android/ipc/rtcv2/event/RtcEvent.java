/*
 * Event holding one integer code, set at construction and never changed.
 */
package com.talletro.sdk.android.ipc.rtcv2.event;

/**
 * RTC 事件
 *
 */
public class RtcEvent extends BaseEvent {

    private int code;

    public RtcEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
