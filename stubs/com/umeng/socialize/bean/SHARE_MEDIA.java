// Stand-in for Umeng share's bean.SHARE_MEDIA (the platforms the app names).
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    GENERIC, WEIXIN, WEIXIN_CIRCLE;

    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mPlatform = this;
        return platform;
    }
}
