// Stand-in for the camera SDK's live-stream parameters (com.lorreno.opensdk.media).
package com.lorreno.opensdk.media;

public class LCOpenSDK_ParamReal {
    public final String accessToken;
    public final String deviceId;
    public final int channelId;
    public final String psk;
    public final String playToken;
    public final int bateMode;
    public final boolean isOpt;
    public final boolean isOpenAudio;

    public LCOpenSDK_ParamReal(String accessToken, String deviceId, int channelId, String psk, String playToken,
                               int bateMode, boolean isOpt, boolean isOpenAudio) {
        this.accessToken = accessToken;
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.psk = psk;
        this.playToken = playToken;
        this.bateMode = bateMode;
        this.isOpt = isOpt;
        this.isOpenAudio = isOpenAudio;
    }
}
