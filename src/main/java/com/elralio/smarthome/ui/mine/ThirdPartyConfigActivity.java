/*
 * Lets the user bind or unbind WeChat as a login method through a single switch. On start,
 * loadBindState fetches the saved account's binding and only then enables the switch. A tap while
 * bound asks for confirmation and calls unbindThirdParty. A tap while unbound checks that WeChat
 * is installed, runs UMeng authorization and converts the returned profile with toWechatInfo;
 * bindThirdParty then checks that the id is not bound elsewhere before binding it. wechatBound
 * holds the confirmed state, and failure and cancel paths reset the switch to it because the
 * switch toggles itself on click.
 */
package com.elralio.smarthome.ui.mine;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.api.LoginManager;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.AppUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.sso.BindStateBean;
import com.elralio.smarthome.support.api.bean.sso.ThirdPartyInfoBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.Map;

public class ThirdPartyConfigActivity extends BaseStackActivity {

    private TitleView titleView;
    private SwitchCompat wechatSwitch;
    /**
     * The switch is reset to this value whenever an operation fails or is cancelled.
     */
    private boolean wechatBound = false; // Current wechat binding state.

    @Override
    public boolean isFinishOnLogout() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_third_party_config;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.third_party_login)).bindActivity(this);

        wechatSwitch = findViewById(R.id.switch_wechat);
        wechatSwitch.setOnClickListener(this);
        // Stays disabled until loadBindState succeeds, so the first tap never acts on the default
        // false state.
        wechatSwitch.setEnabled(false);
        loadBindState();
    }

    @Override
    public void onClickView(View v) {
        if (v == wechatSwitch) {
            // The action is chosen by the confirmed state, not by the switch's new checked value.
            if (wechatBound) {
                CommonDialog dialog = DialogManager.newCommonDialog(this);
                dialog.setTitle("确认解绑")
                        .setContent("解绑后，将需要重新绑定才能用微信登录")
                        .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel restores the switch, which already toggled when it was
                                // tapped.
                                wechatSwitch.setChecked(wechatBound);
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                DialogManager.showLoading(ThirdPartyConfigActivity.this, "get_data");
                                LoginManager.getInstance().unbindThirdParty("wechat", new ResultCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // The switch already shows unchecked from the tap, so only
                                        // the stored state needs updating.
                                        wechatBound = false;
                                        ToastUtil.showToast("解绑成功");
                                        DialogManager.dismissDialog(ThirdPartyConfigActivity.this, "get_data");
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        wechatSwitch.setChecked(wechatBound);
                                        DialogManager.dismissDialog(ThirdPartyConfigActivity.this, "get_data");
                                        ToastUtil.showToast(msg);
                                    }
                                });
                            }
                        }).show();
            } else {
                // Authorization needs the WeChat app; without it the switch is reset and no
                // request is made.
                if (AppUtils.isAppInstalled(this, "com.tencent.mm")) {
                    startPlatformAuth(SHARE_MEDIA.WEIXIN);
                } else {
                    ToastUtil.showToast("微信未安装");
                    wechatSwitch.setChecked(wechatBound);
                }
            }
        }
    }

    private void startPlatformAuth(SHARE_MEDIA platform) {
        // GENERIC is not an authorizable platform and is skipped; the check compares the enum
        // values by toString.
        if (!platform.toString().equals(SHARE_MEDIA.GENERIC.toString())) {
            SnsPlatform snsPlatform = platform.toSnsPlatform();
            UMShareConfig umShareConfig = new UMShareConfig();
            umShareConfig.isNeedAuthOnGetUserInfo(true);
            // The config is set on the UMShareAPI instance before getPlatformInfo, so that request
            // uses it.
            UMShareAPI.get(this).setShareConfig(umShareConfig);
            UMShareAPI.get(this).getPlatformInfo(this, snsPlatform.mPlatform, authListener);
        }
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The profile map from the SDK feeds the binding flow; the loading dialog only appears
            // once bindThirdParty starts.
            bindThirdParty(toWechatInfo(data));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.showToast(t.getMessage());
            // Both error and cancel leave wechatBound unchanged and only undo the switch's own
            // toggle.
            wechatSwitch.setChecked(wechatBound);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {
            wechatSwitch.setChecked(wechatBound);
        }
    };

    /**
     * Copies the SDK profile keys onto the bean, and a missing key leaves its field null. The
     * gender is mapped to 0 or 1 for the two labels checked below, and any other value, including
     * null, is passed through unchanged.
     */
    public static ThirdPartyInfoBean toWechatInfo(Map<String, String> data) {
        final ThirdPartyInfoBean info = new ThirdPartyInfoBean();
        info.thirdType = "wechat";
        info.avatar = data.get("iconurl");
        info.nick = data.get("screen_name");
        String gender = data.get("gender");
        if ("男".equals(gender)) {
            gender = "0";
        } else if ("女".equals(gender)) {
            gender = "1";
        }
        info.gender = gender;
        info.openId = data.get("openid");
        info.unionId = data.get("unionid");
        return info;
    }

    private void bindThirdParty(ThirdPartyInfoBean info) {
        DialogManager.showLoading(this, "get_data");
        // First asks whether this openId or unionId is already bound; a non-zero bindState stops
        // the flow with a notice and leaves the switch unbound.
        LoginManager.getInstance().queryBindStateByOpenId(info.openId, info.unionId, new ResultCallback<BindStateBean>() {
            @Override
            public void onSuccess(BindStateBean data) {
                if (data.bindState != 0) {
                    wechatSwitch.setChecked(wechatBound);
                    DialogManager.dismissDialog(ThirdPartyConfigActivity.this, "get_data");
                    CommonDialog dialog = DialogManager.newCommonDialog(ThirdPartyConfigActivity.this);
                    dialog.setContent("该微信号已经绑定其他手机号")
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    // Only reached when the id is free; success of this call is treated as a
                    // completed bind and sets both the state and the switch.
                    LoginManager.getInstance().queryThirdPartyBinding("wechat", info.openId, info.unionId, new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            wechatBound = true;
                            wechatSwitch.setChecked(true);
                            DialogManager.dismissDialog(ThirdPartyConfigActivity.this, "get_data");
                            ToastUtil.showToast("绑定成功");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            wechatSwitch.setChecked(wechatBound);
                            DialogManager.dismissDialog(ThirdPartyConfigActivity.this, "get_data");
                            ToastUtil.showToast(msg);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed check resets the switch and closes the loading dialog, and no bind is
                // attempted.
                wechatSwitch.setChecked(wechatBound);
                DialogManager.dismissDialog(ThirdPartyConfigActivity.this, "get_data");
            }
        });
    }

    private void loadBindState() {
        DialogManager.showLoading(this, "get_data");
        // Looks up the binding for the account id currently stored in AppPrefs.
        LoginManager.getInstance().queryBindState(AppPrefs.getInstance().getCurrentAccountId(), "wechat", new ResultCallback<BindStateBean>() {
            @Override
            public void onSuccess(BindStateBean data) {
                wechatSwitch.setEnabled(true);
                // Any non-zero bindState counts as bound.
                wechatBound = data.bindState != 0;
                wechatSwitch.setChecked(wechatBound);
                DialogManager.dismissDialog(ThirdPartyConfigActivity.this, "get_data");
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the switch stays disabled, so no bind or unbind can start from this
                // screen.
                DialogManager.dismissDialog(ThirdPartyConfigActivity.this, "get_data");
                ToastUtil.showToast(msg);
            }
        });
    }
}
