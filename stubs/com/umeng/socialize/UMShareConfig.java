// Stand-in for Umeng share's UMShareConfig (the stand-in's WeChat sign-in always hands over the
// profile, so there is nothing to configure).
package com.umeng.socialize;

public class UMShareConfig {

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
