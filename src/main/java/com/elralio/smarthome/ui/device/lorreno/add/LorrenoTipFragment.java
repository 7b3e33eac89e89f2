/*
 * Drives the add chain from a single Next button through asynchronous callbacks, each of which
 * starts the next call. The SDK is initialised in initData, and the chain proceeds only after that
 * succeeds. Scanning a QR code fills deviceId and securityCode, then asks the server whether the
 * device is already bound. The button then chains open-ID lookup (creating a sub-account if
 * needed), the SDK's bind-status call (adding a policy if needed), and finally either binding on
 * the server or ApConnectFragment. Every failure path goes to showAddFailure, which shows the
 * result page at most once.
 */
package com.elralio.smarthome.ui.device.lorreno.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreno.api.LorrenoApiListener;
import com.lorreno.api.LorrenoBusiness;
import com.lorreno.api.LorrenoConstant;
import com.lorreno.api.entity.DeviceAddInfoBean;
import com.lorreno.api.entity.SubAccountBean;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.RecordRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.CheckBindBean;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.CommonDialog;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.AddResultFragment;
import com.xinqihome.smarthome.R;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

/**
 * Runs the Lorreno add flow: gets the device ID by QR scan or from arguments, makes sure the
 * sub-account and policy exist, then either binds the device or opens AP configuration.
 */
public class LorrenoTipFragment extends BaseStackFragment {
    /**
     * Comes from the arguments (configuration mode) or from the QR "SN" field; while empty, the
     * Next button rescans.
     */
    private String deviceId;
    /**
     * Read from the host intent; when true, each successful branch opens AP configuration instead
     * of binding.
     */
    private boolean isWifiConfig;
    private TitleView titleView;
    private TextView stepTextView;
    private ImageView tipImageView;
    private TextView nextButton;
    /**
     * The intent's "type" extra; it is sent with addDevice and decides whether a missing security
     * code falls back to the default.
     */
    private String deviceType;
    /**
     * Set only by a QR scan, so it stays null in configuration mode when passed to
     * ApConnectFragment.
     */
    private String securityCode;
    /**
     * Blocks overlapping addDevice calls; both callbacks reset it.
     */
    private boolean isRequesting = false;
    /**
     * Set the first time the failure page is shown and never reset here, so a second failure
     * callback does nothing.
     */
    private boolean isFailureShown = false;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wlzigbee_add_tip1;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            deviceId = arguments.getString("deviceId");
        }

        isWifiConfig = fragmentManager.getIntent().getBooleanExtra("isWifiConfig", false);
        if (isWifiConfig) {
            titleView.setTitle(getString(R.string.wifi_setting));
        }
        deviceType = fragmentManager.getIntent().getStringExtra("type");
        stepTextView.setText("1、打开电池盖\n" +
                "2、点击登记按键进入登记模式\n" +
                "3、根据语音提示输入管理员密码\n" +
                "4、点击数字4后进入AP配置模式");

        // These steps put the device into AP configuration mode, which ApConnectFragment relies
        // on.
        tipImageView.setImageResource(R.mipmap.image_device_add_lc_dh_1);

        // In add mode the scanner opens straight away; its result comes back through
        // onActivityResult with code 2.
        if (!isWifiConfig) {
            openQrScanner();
        }

        // Init runs on every initData call. Its success sets the SDK's hasInit flag, which
        // onClickView checks, and its failure goes straight to the failure page.
        LorrenoBusiness.getInstance().init(MainApplication.getInstance(), new LorrenoBusiness.InitListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(String error) {
                ToastUtil.showToast(error);
                showAddFailure();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scanner result with data is handled. Cancelling the scan or any other
        // result leaves this page through the activity's back handling.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2 && data != null) {
                String qrCode = data.getStringExtra("content");
                handleQrResult(qrCode);
                return;
            }
        }
        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        stepTextView = rootView.findViewById(R.id.tv_step);
        tipImageView = rootView.findViewById(R.id.iv_tip);
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }



    @Override
    public void onClickView(View view) {
        // With no deviceId yet, Next rescans. Otherwise it starts the chain only once SDK init has
        // finished, so a tap before then does nothing.
        if (view == nextButton) {
            if (TextUtils.isEmpty(deviceId)) {
                openQrScanner();
            } else {
                if (LorrenoBusiness.getInstance().hasInit) {
                    // 1、获取openId
                    queryOpenIdAndContinue();
                }
            }
        }
    }

    /**
     * Looks up the open ID of the current account. On success it branches on isWifiConfig. Error
     * SUB1008 creates the sub-account and continues the same way, and any other error ends on the
     * failure page.
     */
    private void queryOpenIdAndContinue() {
        String accountId = AppPrefs.getInstance().getCurrentAccountId();
        LorrenoBusiness.getInstance().getOpenIdByAccount(accountId, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean bean) {
                if (isWifiConfig) {
                    // 配网
                    goToApConfig(deviceId);
                } else {
                    // 绑定设备
                    checkBindStatusAndUnbind();
                }
            }

            @Override
            public void onFail(String errCode, String errMsg) {
                if ("SUB1008".equals(errCode)) {
                    // 初始化子账号
                    createSubAccountAndContinue();
                } else {
                    ToastUtil.showToast(errMsg);
                    showAddFailure();
                }
            }
        });
    }

    /**
     * Same branching as queryOpenIdAndContinue's success path, reached after the sub-account is
     * created.
     */
    private void createSubAccountAndContinue() {
        // 创建子账号
        String accountId = AppPrefs.getInstance().getCurrentAccountId();
        LorrenoBusiness.getInstance().createSubAccount(accountId, new LorrenoApiListener<SubAccountBean>() {
            @Override
            public void onSuccess(SubAccountBean bean) {
                if (isWifiConfig) {
                    // 配网
                    goToApConfig(deviceId);
                } else {
                    checkBindStatusAndUnbind();
                }
            }

            @Override
            public void onFail(String errCode, String errMsg) {

                ToastUtil.showToast(errMsg);
                showAddFailure();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public void checkBindStatusAndUnbind() {
        // The SDK call's result carries the device's bindStatus. Error DV1003 is answered by
        // adding a policy, and other errors end on the failure page.
        LorrenoBusiness.getInstance().unBindDeviceInfo(deviceId, null, null, null, new LorrenoApiListener<DeviceAddInfoBean>() {
            @Override
            public void onSuccess(DeviceAddInfoBean bean) {
                // Three cases. unbind goes to AP configuration. bindByMe binds directly in add
                // mode but falls through to AP configuration in configuration mode. Any other
                // status ends on the failure page.
                if (!DeviceAddInfoBean.BindStatus.unbind.name().equals(bean.bindStatus)) {
                    if (DeviceAddInfoBean.BindStatus.bindByMe.name().equals(bean.bindStatus)) {
                        ToastUtil.showToast("设备已经被自己绑定");
                        if (!isWifiConfig) {
                            bindDeviceToAccount(deviceId);
                            return;
                        }
                    } else {
                        ToastUtil.showToast("设备已经被别的账号绑定");
                        showAddFailure();
                        return;
                    }
                }
                goToApConfig(deviceId);
            }

            @Override
            public void onFail(String errCode, String errMsg) {
                if ("DV1003".equals(errCode)) {
                    addPolicyAndContinue();
                } else {
                    ToastUtil.showToast(errMsg);
                    showAddFailure();
                }
            }
        });
    }

    /**
     * After the policy is added, configuration mode opens AP configuration and add mode binds the
     * device on the server.
     */
    private void addPolicyAndContinue() {
        LorrenoBusiness.getInstance().addPolicy(deviceId, new LorrenoApiListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (isWifiConfig) {
                    // 配网
                    goToApConfig(deviceId);
                } else {
                    // 绑定设备
                    bindDeviceToAccount(deviceId);
                }
            }

            @Override
            public void onFail(String errCode, String errMsg) {
                ToastUtil.showToast(errMsg);
                showAddFailure();
            }
        });
    }

    /**
     * Registers the device on the app server together with deviceType; the isRequesting check
     * makes repeated calls while a request is pending do nothing.
     */
    private void bindDeviceToAccount(String deviceId) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        DeviceRepository.getInstance().addDevice(deviceId, deviceType, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // 刷新数据
                showAddSuccess();
                isRequesting = false;
                DeviceRepository.getInstance().fetchAllDevices(null);
                RecordRepository.getInstance().loadFirstPage();
                RecordRepository.getInstance().clearRecords(null);
            }

            @Override
            public void onFailure(int code, String msg) {
                isRequesting = false;
                ToastUtil.showToast(msg);
                showAddFailure();
            }
        });
    }

    /**
     * Reuses an ApConnectFragment already in the stack, or creates one, and gives it a fresh
     * bundle with deviceId and securityCode. startForResult keeps this page under it, and
     * ApConnectFragment passes both values on to WifiSettingFragment.
     */
    private void goToApConfig(String deviceId){
        ApConnectFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(ApConnectFragment.class);
        if (fragment == null) {
            fragment = new ApConnectFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("securityCode", securityCode);
        fragment.setArguments(bundle);
        startForResult(fragment, 2);
    }

    /**
     * The QR text is brace-wrapped key:value pairs without quotes, and the four replacements quote
     * it into JSON. "{SN:ABC123,SC:9876}" becomes {"SN":"ABC123","SC":"9876"}. A value containing
     * ':' or ',' breaks the result; the parse then throws and ends in the unrecognised-code toast.
     */
    private void handleQrResult(String content) {
        if (content != null) {
            try {
                content = content.replaceAll("[{]", "{\"");
                content = content.replaceAll("[}]", "\"}");
                content = content.replaceAll(":", "\":\"");
                content = content.replaceAll(",", "\",\"");

                JSONObject args = JSON.parseObject(content);
                deviceId = args.getString("SN");
                securityCode = args.getString("SC");
                // A code without "SC" gets the SDK default only for type CM_DH7; other types keep
                // a null security code.
                if (TextUtils.isEmpty(securityCode)) {
                    if ("CM_DH7".equals(deviceType)) {
                        securityCode = LorrenoConstant.DEFAULT_SC_CODE;
                    }
                }

                // A readable SN only triggers the server bind check. The add chain itself waits
                // for the Next button, and a missing SN falls through to the toast.
                if (deviceId != null) {
                    checkDeviceBinding(deviceId);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ToastUtil.showToast("二维码无法识别");
    }

    private void checkDeviceBinding(String deviceId) {
        // The "get_data" loading dialog is dismissed in both callbacks before anything else.
        DialogManager.showLoading(fragmentManager, "get_data");
        DeviceRepository.getInstance().checkBindState(deviceId, new ResultCallback<CheckBindBean>() {
            @Override
            public void onSuccess(CheckBindBean bindBean) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                // The response can arrive after the fragment is detached, and getString below
                // would then throw.
                if (!isAdded()) return;
                // Only flag 1 with a non-empty uid counts as bound. If the uid is the current
                // user's, the confirm button finishes the activity; otherwise a dialog shows the
                // masked phone and only closes. An unbound device shows nothing, leaving the user
                // to press Next.
                if (!TextUtils.isEmpty(bindBean.uid) && bindBean.flag == 1) {
                    if (AppPrefs.getInstance().getUserId().equals(bindBean.uid)) {
                        DialogManager.showConfirmDialog(fragmentManager, null, getString(R.string.you_have_bind_the_device),
                                getString(R.string.i_know), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fragmentManager.finish();
                                    }
                                });
                    } else {
                        CommonDialog dialog = DialogManager.newCommonDialog(fragmentManager);
                        dialog.setContent(String.format(getString(R.string.device_have_bean_bound_tip2), bindBean.getAnonymousPhone()))
                                .setPositiveButton(R.string.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(errorMessage);
            }
        });
    }

    private void openQrScanner() {
        // Request code 2 is the one onActivityResult handles; the scanner returns its text in the
        // "content" extra.
        startActivityForResult(new Intent(fragmentManager, QRCodeActivity.class), 2);
    }

    private void showAddFailure() {
        if (isFailureShown) {
            return;
        }
        isFailureShown = true;
        // Reuses a result fragment from the stack when present. startWithPop replaces this page,
        // so back does not return here.
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean("isSuccess", false);
        fragment.setArguments(args);
        startWithPop(fragment);
    }

    /**
     * Not guarded by isFailureShown; it is reached only from addDevice success.
     */
    private void showAddSuccess() {
        AddResultFragment fragment = ((BaseStackActivity) fragmentManager).findFragment(AddResultFragment.class);
        if (fragment == null) {
            fragment = new AddResultFragment();
        }
        Bundle args = new Bundle();
        args.putBoolean("isSuccess", true);
        fragment.setArguments(args);
        startWithPop(fragment);
    }
}
