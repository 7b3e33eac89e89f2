package com.talletro.sdk.android.ipc.rtcv2.event;

/**
 * 事件基类
 *
 */
public class BaseEvent {
}
