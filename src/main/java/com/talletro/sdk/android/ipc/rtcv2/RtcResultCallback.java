/*
 * Receives the integer status returned by a native RTC call.
 */
package com.talletro.sdk.android.ipc.rtcv2;

public interface RtcResultCallback {

	public void onResult(int result);

}
