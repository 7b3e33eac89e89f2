/*
 * Callback type codes 0–5 from the native layer.
 */
package com.talletro.sdk.android.ipc.rtcv2.event.code;

/**
 * 事件码，回调码
 *
 */
public enum RtcHandleType {

    HANDLE_RTC_NULL_TYPE(0),

    HANDLE_RTC_CALL_DQ_TYPE(1),

    HANDLE_RTC_CALL_SPEED_TYPE(2),

    HANDLE_RTC_VIDEO_DPI_TYPE(3),

    HANDLE_RTC_AUDIO_RECORDER_EXCEPTION_TYPE(4),

    HANDLE_RTC_AUDIO_PLAYER_EXCEPTION_TYPE(5);


    int code;

    private RtcHandleType(int code) {
        this.code = code;
    }

    /**
     * Linear search over the values; any unknown code, e.g. 9, maps to HANDLE_RTC_NULL_TYPE, the
     * same result as code 0.
     */
    public static RtcHandleType fromCode(int code) {
        for (RtcHandleType t : RtcHandleType.values()) {
            if (t.code == code) {
                return t;
            }
        }
        return HANDLE_RTC_NULL_TYPE;
    }
}
