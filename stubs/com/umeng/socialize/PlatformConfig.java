// Stand-in for Umeng share's PlatformConfig: the WeChat app id and secret (there is no WeChat
// here to present them to).
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
