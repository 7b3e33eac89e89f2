// Stand-in for the camera SDK's intercom (com.lorreno.opensdk.media): a camera is a device, so a talk request
// to a device with a play token is reported open ("4"), otherwise failed ("-1000").
package com.lorreno.opensdk.media;

import com.lorreno.opensdk.listener.LCOpenSDK_TalkerListener;

public class LCOpenSDK_Talk {
    private static LCOpenSDK_TalkerListener listener;

    public static void setListener(LCOpenSDK_TalkerListener talkerListener) {
        listener = talkerListener;
    }

    public static void playTalk(LCOpenSDK_ParamTalk param) {
        LCOpenSDK_TalkerListener l = listener;
        if (l == null) {
            return;
        }
        if (param.deviceId != null && param.playToken != null) {
            l.onTalkPlayReady();
            l.onTalkResult("4", 0);
        } else {
            l.onTalkResult("-1000", 99);
        }
    }

    public static void stopTalk() {
    }
}
