package com.talletro.sdk.android.ipc.rtcv2.event;

import java.util.Map;

/**
 * Call status values reported by the native library, e.g. "SpeedRate".
 */
public class RtcStatus {

    public Map<String, Object> event;

    public RtcStatus(Map<String, Object> event) {
        this.event = event;
    }
}
