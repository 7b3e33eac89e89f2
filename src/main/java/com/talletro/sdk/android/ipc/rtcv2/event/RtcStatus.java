package com.talletro.sdk.android.ipc.rtcv2.event;

/**
 * Holds no state or behavior.
 */
public class RtcStatus {
}
