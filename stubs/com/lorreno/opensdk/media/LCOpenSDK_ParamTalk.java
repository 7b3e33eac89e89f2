// Stand-in for the camera SDK's intercom parameters (com.lorreno.opensdk.media).
package com.lorreno.opensdk.media;

public class LCOpenSDK_ParamTalk {
    final String deviceId;
    final String playToken;

    public LCOpenSDK_ParamTalk(String accessToken, String deviceId, int channelId, String psk, String playToken, boolean isOpt) {
        this.deviceId = deviceId;
        this.playToken = playToken;
    }
}
