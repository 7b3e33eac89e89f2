// Stand-in for the camera SDK's intercom listener (com.lorreno.opensdk.listener).
package com.lorreno.opensdk.listener;

public abstract class LCOpenSDK_TalkerListener {

    public void onTalkResult(String error, int type) {
    }

    public void onTalkPlayReady() {
    }

    public void onAudioRecord(byte[] data, int dataType, int encodeType, int sampleBit, int sampleRate) {
    }

    public void onAudioReceive(byte[] data, int dataType, int encodeType, int sampleBit, int sampleRate) {
    }
}
