package com.talletro.sdk.android.ipc.rtcv2.event;

/**
 * Call state change of one peer; code is a CallState code.
 */
public class CallStateEvent extends BaseEvent {

    /**
     * peerId and statusCode are public fields. code is only readable through getCode.
     */
    public String peerId;
    private int code;
    public int statusCode;

    public CallStateEvent(String peerId, int code, int statusCode) {
        this.peerId = peerId;
        this.code = code;
        this.statusCode = statusCode;
    }

    public int getCode() {
        return code;
    }
}
