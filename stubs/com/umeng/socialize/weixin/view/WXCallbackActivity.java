// Stand-in for Umeng share's WXCallbackActivity: WeChat's callback entry; with no WeChat SDK here
// there is no reply to handle, so it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
