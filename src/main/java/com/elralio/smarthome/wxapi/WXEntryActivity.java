/*
 * Empty subclass; all behaviour comes from the Umeng WeChat callback activity.
 */
package com.elralio.smarthome.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
