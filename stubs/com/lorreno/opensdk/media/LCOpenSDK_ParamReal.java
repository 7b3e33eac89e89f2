// Stand-in for the camera SDK's live-stream parameters (com.lorreno.opensdk.media).
package com.lorreno.opensdk.media;

public class LCOpenSDK_ParamReal {
    final String playToken;

    public LCOpenSDK_ParamReal(String accessToken, String deviceId, int channelId, String psk, String playToken,
                               int bateMode, boolean isOpt, boolean isOpenAudio) {
        this.playToken = playToken;
    }
}
