/*
 * Static front end over the native RTC library. Init, account and call requests are queued on one
 * shared single-thread executor, so they run one at a time in the order submitted, and each
 * reports its native result to an optional RtcResultCallback on that worker thread. The close
 * methods instead run on the caller's thread and report before returning. Render and speed calls
 * pass straight through to native code.
 */
package com.talletro.sdk.android.ipc.rtcv2;

import com.talletro.sdk.android.ipc.rtcv2.frame.FrameType;
import com.talletro.webrtc.ViEAndroidGLES20;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcClient {

	/**
	 * With a single worker, initRtcAsync then addAccountAsync then makeCallAsync always run in
	 * that order.
	 */
	private static ExecutorService executor;

	static {
		executor = Executors.newSingleThreadExecutor();


        // A load failure is only printed, so the class still initializes, and any later native
        // call throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("WulianIPCRTCV2Lib");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        try {
            System.loadLibrary("WulianIPCRTCV2Lib");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * 同步执行关闭所有连接和释放通道操作
	 */
	public static int closeAllVideoAsync(RtcResultCallback callback) {
		// The native result reaches only the callback; the return value is 0 whatever the native
		// call returned.
		int result = closeAllVideoNative();
		if (callback != null)
			callback.onResult(result);
		return 0;
	}

	/**
	 * 同步执行关闭所有连接和释放通道操作（刷新）
	 */
	public static int closeAllVideoRefreshAsync(RtcResultCallback callback) {
		int result = closeAllVideoRefreshNative();
		if (callback != null)
			callback.onResult(result);
		return 0;
	}

	public static int getCallSpeed() {
		return TalletroIPCRTCNativeV2Lib.getCallSpeed();
	}

	public static int getRenderFrame(String targetId, FrameType type) {
		// Passes the enum's numeric code, e.g. FRAME_PLAY_THUMBNAIL is sent as 2.
		return TalletroIPCRTCNativeV2Lib.getRenderFrame(targetId, type.getCode());
	}

	private static int closeAllVideoNative() {
		return TalletroIPCRTCNativeV2Lib.closeAllVideo();
	}

	private static int closeAllVideoRefreshNative() {
		return TalletroIPCRTCNativeV2Lib.closeAllVideoRefresh();
	}

	private static int initRtcNative() {
		return TalletroIPCRTCNativeV2Lib.initRTC();
	}
	
	private static int makeCallNative(String fromId, String targetId ) {
		return TalletroIPCRTCNativeV2Lib.makeCall(fromId, targetId);
	}
	
	public static int addAccountAsync(RtcResultCallback callback, final String gwId, final String accountId, final String sessionId) {
		executor.execute(new Runnable() {
            public void run() {
                int result = RtcClient.addAccountNative(gwId, accountId, sessionId);
    			if (callback != null)
    				callback.onResult(result);
            }
        });
		// 0 means only that the work was queued; the real result arrives later through the
		// callback.
		return 0;
	}
	
	private static int addAccountNative(String gwId, String accountId, String sessionId) {
		return TalletroIPCRTCNativeV2Lib.addAccount(gwId,accountId,sessionId);
	}
	
	public static int initRtcAsync(RtcResultCallback callback) {
		executor.execute(new Runnable() {
            public void run() {
                int result = RtcClient.initRtcNative();
    			if (callback != null)
    				callback.onResult(result);
            }
        });
		return 0;
	}

	public static int makeCallAsync(RtcResultCallback callback, final String fromId, final String targetId) {
		executor.execute(new Runnable() {
            public void run() {
                int result = RtcClient.makeCallNative(fromId,targetId);
    			if (callback != null)
    				callback.onResult(result);
            }
        });
		return 0;
	}


	public static int setRender(String targetId, ViEAndroidGLES20 surface) {
		return TalletroIPCRTCNativeV2Lib.setRender(targetId, surface);
	}

	public static int setRenderFlag(String targetId) {
		return TalletroIPCRTCNativeV2Lib.setRenderFlag(targetId);
	}

}
