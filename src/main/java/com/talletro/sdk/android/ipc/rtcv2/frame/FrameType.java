/*
 * Thumbnail frame kinds; getCode gives the 1–4 value that RtcClient.getRenderFrame passes to
 * native code.
 */
package com.talletro.sdk.android.ipc.rtcv2.frame;

public enum FrameType {
    FRAME_MAIN_THUNBNAIL(1),
    FRAME_PLAY_THUMBNAIL(2),
    FRAME_THUMBNAIL_1(3),
    FRAME_THUMBNAIL_2(4);

    int code;

    private FrameType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
