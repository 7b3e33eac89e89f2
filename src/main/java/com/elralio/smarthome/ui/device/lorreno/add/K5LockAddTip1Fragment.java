/*
 * Guides the user through putting a lock into AP configuration mode, then decides from the
 * device's bind state whether to continue to the AP step, bind it at once, or end on the result
 * page. initData takes the device id from the arguments, or opens the QR scanner outside Wi-Fi
 * configuration mode, and starts initializing the Lorreno SDK. The Next button then calls
 * userLogin, which finds or creates the Lorreno sub-account and, unless only Wi-Fi is being
 * configured, queries the device's bind state. Each Lorreno step either moves on, recovers from
 * one known error code, or ends in toFailedFragment. deviceId, securityCode, type and isWifiConfig
 * are shared by all these callbacks, and deviceId is always set before any account or bind request
 * is sent.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.LorrenoConstant;
import com.lorreno.api.entity.DeviceAddInfoBean;
import com.lorreno.api.entity.SubAccountBean;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.RecordApiUnit;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogUtil;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddResultFragment;

public class K5LockAddTip1Fragment extends BaseStackFragment {
    /**
     * Tag for the loading dialog, so checkDeviceBindStatus can dismiss the same dialog in both its
     * success and failure callbacks.
     */
    private static final String GET_DATA = "get_data";
    /**
     * Request code that onActivityResult checks to recognize a result from the QR scanner.
     */
    private static final int REQUEST_QR = 2;
    private TitleView            titleView;

    private TextView    tv_step;
    private ImageView   iv_tip;
    private TextView    btn_next;

    // device id
    private String  deviceId;
    /**
     * Taken from the SC field of the scanned QR code and passed to the AP step together with
     * deviceId; stays null when the code has no SC field and type is not CM_DH7.
     */
    private String  securityCode;
    /**
     * Device type from the launching intent; it picks the default security code in parseCode and
     * is sent with the platform bind request.
     */
    private String  type;
    /**
     * When true, the flow only reconfigures Wi-Fi: the scanner is not opened automatically, and
     * every successful account or bind-state step goes to the AP page instead of binding on the
     * platform.
     */
    private boolean isWifiConfig;

    /**
     * Set while a platform bind request is running, so a second path that reaches bindDevice sends
     * no duplicate request.
     */
    private boolean isBinding = false;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }


    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.add_device))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        tv_step = rootView.findViewById(R.id.tv_step);
        iv_tip = rootView.findViewById(R.id.iv_tip);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
    }


    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // 获取传递过来的设备信息
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The id may come from the arguments; when it does not, it is filled in later from the
            // QR scan.
            deviceId = bundle.getString("deviceId");
        }

        // These flags come from the host activity's intent, not the fragment arguments, so
        // K5LockAddWaitingFragment reads the same values later in the flow.
        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if (isWifiConfig) {
            titleView.title(getString(R.string.wifi_setting));
        }

        type = fragmentManager.getIntent().getStringExtra("type");
        tv_step.setText("1、打开电池盖\n" +
                "2、点击登记按键进入登记模式\n" +
                "3、根据语音提示输入管理员密码\n" +
                "4、点击数字4后进入AP配置模式");
        iv_tip.setImageResource(R.mipmap.image_device_add_lc_dh_1);

        // Binding needs a device id, so the scanner opens at once. In Wi-Fi configuration mode,
        // with no id passed in, the scan waits until Next is pressed.
        if (!isWifiConfig) {
            startScanDeviceId();
        }

        // Initialization runs asynchronously. onClickView checks hasInit, so pressing Next before
        // it succeeds does nothing, and a failure ends the flow on the failed result page.
        LorrenoBusiness.getInstance().init(MainApplication.getInstance(), new LorrenoBusiness.InitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.showToast(error);
                toFailedFragment();
            }
        });
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            // With no id yet, because none was passed or a scan could not be parsed, Next opens
            // the scanner again instead of calling the server.
            if (TextUtils.isEmpty(deviceId)) {
                startScanDeviceId();
            } else {
                // Without a finished SDK init the click is ignored, and no message is shown.
                if (LorrenoBusiness.getInstance().hasInit) {
                    userLogin();
                }
            }
        }
    }

    private void startScanDeviceId() {
        Intent scanIntent = new Intent(fragmentManager, QRCodeActivity.class);
        startActivityForResult(scanIntent, REQUEST_QR);
    }

    /**
     * Makes toFailedFragment navigate only once, even when several callbacks fail, for example SDK
     * init and a later request.
     */
    private boolean hasToFailedFragment = false;

    /**
     * Asks the platform whether the scanned device is already bound. A dialog appears only when
     * the answer has a non-empty uid and flag 1. When the uid is the current user's, acknowledging
     * the dialog finishes the whole activity. For any other uid, the dialog shows that user's
     * masked phone number with a single dismiss button.
     */
    private void checkDeviceBindStatus(final String deviceId) {
        DialogUtil.showLoadingDialog(fragmentManager, GET_DATA);
        DeviceApiUnit.getInstance().checkDeviceBindInfo(deviceId, new CommonApiListener<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean bean) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                // The dialog is dismissed before this check, so the spinner never stays up; the
                // result is then dropped if the fragment is no longer attached.
                if (!isAdded()) return;
                if (!TextUtils.isEmpty(bean.uid) && bean.flag == 1) {
                    if (AppPrefs.getInstance().getUserId().equals(bean.uid)) {
                        // 被当前用户绑定
                        DialogUtil.showNoticeDialog(fragmentManager, null,
                                K5LockAddTip1Fragment.this.getString(R.string.you_have_bind_the_device),
                                K5LockAddTip1Fragment.this.getString(R.string.i_know),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fragmentManager.finish();
                                    }
                                });
                    } else {
                        // 被其他用户绑定
                        final CommonDialog dialog = DialogUtil.getCommonDialog(fragmentManager);
                        dialog.setContent(String.format(K5LockAddTip1Fragment.this.getString(R.string.device_have_bean_bound_tip2), bean.getAnonymousPhone()))
                                .setPositiveButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            }

            @Override
            public void onFail(int rtn, String msg) {
                DialogUtil.dismissDialog(fragmentManager, GET_DATA);
                ToastUtil.showToast(msg);
            }
        });
    }


    /**
     * Opens the AP configuration step with deviceId and securityCode. An instance already on the
     * stack is reused, and its arguments are replaced before it starts in SINGLETASK mode.
     */
    private void onCheckPass(String deviceId) {
        K5LockAddAPFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(K5LockAddAPFragment.class);
        if (fragment == null) fragment = new K5LockAddAPFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("securityCode", securityCode);
        fragment.setArguments(bundle);
        start(fragment, SINGLETASK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 是否扫描到了二维码
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_QR && data != null) {
            String code = data.getStringExtra("content");
            parseCode(code);

        } else {
            ((BaseStackActivity) fragmentManager).onBackPressedSupport();
        }
    }

    /**
     * 解析二维码
     * 格式 {SN:设备序列号,SC:安全码}
     * @param codeData
     */
    private void parseCode(String codeData) {
        if (codeData != null) {
            try {
                // The QR text looks like JSON but has no quotes, so quotes are placed around every
                // key and value. For example, {SN:AB12,SC:x9} becomes {"SN":"AB12","SC":"x9"}.
                // Because braces, colons and commas are rewritten wherever they appear, values
                // must not contain them.
                String quotedOpen = codeData.replaceAll("[{]", "{\"");
                String quotedClose = quotedOpen.replaceAll("[}]", "\"}");
                String quotedColons = quotedClose.replaceAll(":", "\":\"");
                String jsonText = quotedColons.replaceAll(",", "\",\"");

                JSONObject json = JSON.parseObject(jsonText);
                deviceId = json.getString("SN");
                securityCode = json.getString("SC");
                // Only the CM_DH7 type gets the SDK's default security code; for other types a
                // missing SC stays empty.
                if (TextUtils.isEmpty(securityCode) && "CM_DH7".equals(type)) {
                    // 二维码中没有安全码时使用默认安全码
                    securityCode = LorrenoConstant.DEFAULT_SC_CODE;
                }

                // Only a parsed SN moves on to the bind check. Null input, a missing SN and a
                // parse exception all fall through to the unrecognized-code toast below.
                if (deviceId != null) {
                    checkDeviceBindStatus(deviceId);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ToastUtil.showToast("二维码无法识别");
    }

    /**
     * Creates a Lorreno sub-account for the current account id. It is reached only after the
     * lookup reports SUB1008 (account not found). After that it follows the same path as a
     * successful login.
     */
    private void bindPhoneNumber() {
        String phone = AppPrefs.getInstance().getCurrentAccountId();
        LorrenoBusiness.getInstance().createSubAccount(phone, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean bean) {
                // Once the account exists, the same branching as a successful login follows.
                if (isWifiConfig) {
                    onCheckPass(deviceId);

                } else {
                    // 获取设备绑定信息
                    checkUnbindDeviceInfo();
                }

            }

            @Override
            public void onFail(String code, String message) {
                ToastUtil.showToast(message);
                toFailedFragment();
            }
        });
    }

    /**
     * Looks up the Lorreno account for the current account id. On success, Wi-Fi configuration
     * goes to the AP step and binding goes to the bind-state query. Code SUB1008 leads to account
     * creation, and any other error ends on the failed page.
     */
    private void userLogin() {
        // 查询手机号码是否在乐橙注册
        String phone = AppPrefs.getInstance().getCurrentAccountId();
        LorrenoBusiness.getInstance().getOpenIdByAccount(phone, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean bean) {
                if (isWifiConfig) {
                    onCheckPass(deviceId);

                } else {
                    // 获取设备绑定信息
                    checkUnbindDeviceInfo();
                }
            }

            @Override
            public void onFail(String code, String message) {
                if ("SUB1008".equals(code)) {
                    // 该手机号不存在，需要创建帐号
                    bindPhoneNumber();

                } else {
                    ToastUtil.showToast(message);
                    toFailedFragment();
                }
            }
        });
    }

    /**
     * 获取未绑定设备信息
     */
    public void checkUnbindDeviceInfo() {
        /*
         * 获取未绑定设备信息后，如果绑定状态是未绑定，则跳转到连接设备页面；
         * 如果绑定状态是被自己绑定，则提示已绑定，然后继续配网或绑定设备；
         * 如果绑定状态是被其他帐号绑定，则提示绑定到其他帐号，然后跳转到失败页面;
         */
        LorrenoBusiness.getInstance().unBindDeviceInfo(deviceId, null, null, null, new LorrenoApiListener<DeviceAddInfoBean>() {
            @Override
            public void onSuccess(DeviceAddInfoBean bean) {
                // bindStatus is compared with the enum constant names. Any other value, including
                // null, falls to the last branch and is treated as bound by another account.
                if (DeviceAddInfoBean.BindStatus.unbind.name().equals(bean.bindStatus)) {
                    // 未绑定
                    onCheckPass(deviceId);

                } else if (DeviceAddInfoBean.BindStatus.bindByMe.name().equals(bean.bindStatus)) {
                    // 被自己绑定
                    ToastUtil.showToast("设备已经被自己绑定");
                    if (isWifiConfig) {
                        onCheckPass(deviceId);

                    } else {
                        // The device is already on this Lorreno account, so only the platform bind
                        // is left.
                        bindDevice(deviceId);
                    }

                } else {
                    // 被其他帐号绑定
                    ToastUtil.showToast("设备已经被别的账号绑定");
                    toFailedFragment();
                }
            }

            @Override
            public void onFail(String code, String message) {
                /**
                 * 该设备没有相关调用方的信息存储，请添加相关策略注
                 */
                if ("DV1003".equals(code)) {
                    // DV1003 is not treated as a failure. It is recovered by registering the
                    // device in the policy, after which the flow continues like the bindByMe
                    // branch.
                    addDeviceToPolicy();

                } else {
                    ToastUtil.showToast(message);
                    toFailedFragment();
                }
            }
        });
    }

    /**
     * 添加设备到策略中
     */
    private void addDeviceToPolicy() {
        LorrenoBusiness.getInstance().addPolicy(deviceId, new LorrenoApiListener<Object>() {
            @Override
            public void onSuccess(Object bean) {
                if (isWifiConfig) {
                    onCheckPass(deviceId);

                } else {
                    bindDevice(deviceId);
                }
            }

            @Override
            public void onFail(String code, String message) {
                ToastUtil.showToast(message);
                toFailedFragment();
            }
        });
    }

    /**
     * Binds the device on this platform with no retry, unlike the waiting page. isBinding is
     * cleared in both callbacks, so a later attempt is possible after a failure.
     */
    private void bindDevice(final String id) {
        if (isBinding) return;
        isBinding = true;
        DeviceApiUnit.getInstance().bindDevice(id, type, new CommonApiListener() {
            @Override
            public void onSuccess(Object bean) {
                // After navigating to the success page, the device cache and alarm records are
                // refreshed so the new device shows up elsewhere.
                toSuccessFragment();
                isBinding = false;
                DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
                RecordApiUnit.getInstance().getAlarmRecordsForHome();
                RecordApiUnit.getInstance().getAlarmRecordsSimple(null);
            }

            @Override
            public void onFail(int rtn, String msg) {
                isBinding = false;
                ToastUtil.showToast(msg);
                toFailedFragment();
            }
        });
    }

    /**
     * Shows the result page with isSuccess true, reusing an instance already on the stack with
     * fresh arguments.
     */
    private void toSuccessFragment() {
        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) fragment = new ElralioWifiAddResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", true);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }

    private void toFailedFragment() {
        // Repeated failures, for example from init and from a request, open the failed page only
        // once.
        if (hasToFailedFragment) return;
        hasToFailedFragment = true;

        ElralioWifiAddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ElralioWifiAddResultFragment.class);
        if (fragment == null) fragment = new ElralioWifiAddResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", false);
        fragment.setArguments(bundle);
        startWithPop(fragment);
    }
}
