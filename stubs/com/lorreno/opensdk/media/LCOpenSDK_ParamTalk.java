// Stand-in for the camera SDK's intercom parameters (com.lorreno.opensdk.media).
package com.lorreno.opensdk.media;

public class LCOpenSDK_ParamTalk {
    public final String accessToken;
    public final String deviceId;
    public final int channelId;
    public final String psk;
    public final String playToken;
    public final boolean isOpt;

    public LCOpenSDK_ParamTalk(String accessToken, String deviceId, int channelId, String psk, String playToken, boolean isOpt) {
        this.accessToken = accessToken;
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.psk = psk;
        this.playToken = playToken;
        this.isOpt = isOpt;
    }
}
