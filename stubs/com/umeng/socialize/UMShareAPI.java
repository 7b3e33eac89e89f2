// Stand-in for Umeng share's UMShareAPI (WeChat sign-in and sharing). There is no WeChat here: the
// WeChat user is taken from the system properties "umeng.weixin.<key>" (openid, unionid,
// screen_name, iconurl, gender, ...); WeChat counts as installed when umeng.weixin.openid is set.
// Listeners are called on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final String PREFIX = "umeng.weixin.";
    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isWeixin(platform) && System.getProperty(PREFIX + "openid", "").length() > 0;
    }

    private static boolean isWeixin(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final boolean installed = isInstall(activity, platform);
        final Map<String, String> data = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX)) data.put(name.substring(PREFIX.length()), System.getProperty(name));
        }
        handler.post(() -> {
            listener.onStart(platform);
            if (installed) {
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
            } else {
                listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new Throwable(platform + " is not installed"));
            }
        });
    }

    void share(Activity activity, final SHARE_MEDIA platform, final UMShareListener listener) {
        final boolean installed = isInstall(activity, platform);
        handler.post(() -> {
            if (listener == null) return;
            listener.onStart(platform);
            if (installed) {
                listener.onResult(platform);
            } else {
                listener.onError(platform, new Throwable(platform + " is not installed"));
            }
        });
    }

    /** WeChat answers through the host's activity result; the stand-in answers by itself, so there is nothing to take here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops the callbacks not yet delivered (the screen that asked is going away). */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
