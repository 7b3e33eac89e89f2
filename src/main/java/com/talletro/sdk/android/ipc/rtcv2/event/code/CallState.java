/*
 * Maps native call-state integers to names. The codes are not contiguous (0, 1, 5, 6, 7), and
 * fromCode returns STATE_NULL (100) for any unmatched value, e.g. 3.
 */
package com.talletro.sdk.android.ipc.rtcv2.event.code;

public enum CallState {
    STATE_IDLE(0),
    STATE_INCOMING(1),
    STATE_ESTABLISHED(5),
    STATE_TERMINATED(6),
    STATE_VIDEO_INCOMING(7),
    STATE_NULL(100);

    int code;
    CallState(int code) {
        this.code = code;
    }

    public static CallState fromCode(int code) {
        for (CallState s : CallState.values()) {
            if (s.code == code) {
                return s;
            }
        }
        return STATE_NULL;
    }

    public int getCode() {
        return code;
    }
}
