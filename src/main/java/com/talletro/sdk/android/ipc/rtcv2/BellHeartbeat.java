/*
 * Rejects ring times outside 0–299 with 6; otherwise forwards a bell heartbeat with a per-process
 * incrementing sequence number.
 */
package com.talletro.sdk.android.ipc.rtcv2;

public class BellHeartbeat {

	private static int sequence = 1;

	public static int sendBellHeartbeat(String gwID, String accountID, int ringTime){
		// 6: 参数非法
		if (ringTime < 0 || ringTime >= 300) {
			return 6;
		}

		return TalletroIPCRTCNativeV2Lib.TalletroBellQueryNotifyHeartBeat(gwID,accountID,sequence++,ringTime);
	}
}
