/*
 * JNI declarations for the native RTC library, loaded when the class initializes; a load failure
 * is only printed, so the first native call throws UnsatisfiedLinkError. The methods are protected
 * static, which limits callers to this package (such as RtcClient and BellHeartbeat) and
 * subclasses.
 */
package com.talletro.sdk.android.ipc.rtcv2;

import com.talletro.webrtc.ViEAndroidGLES20;

public class TalletroIPCRTCNativeV2Lib {
    static {
        try {
            System.loadLibrary("WulianIPCRTCV2Lib");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    protected static native int initRTC();

    protected static native int addAccount(String gwId, String appId, String sessionId);

    protected static native int makeCall(String fromId, String targetId);

    protected static native int setRenderFlag(String targetId);

    protected static native int setRender(String targetId, ViEAndroidGLES20 surface);

    protected static native int closeAllVideo();

    protected static native int closeAllVideoRefresh();

    protected static native int getRenderFrame(String targetId, int type);

    protected static native int getCallSpeed();

    protected static native int TalletroBellQueryNotifyHeartBeat(String fromId, String targetId,int sequence,int ringTime);
}
