/*
 * Lets the user change a gateway device's password. On tap the inputs are checked locally in a
 * fixed order, then the old and new passwords are sent as MD5 hashes through DeviceApiUnit. A
 * successful request does not complete the change: it starts a timeout on handler. The outcome
 * arrives later as a DeviceModifyPasswordEvent for this deviceId, which cancels the timeout,
 * closes the loading dialog, and either pops the page or reports failure.
 */
package com.elralio.smarthome.ui.device.gateway;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.event.DeviceModifyPasswordEvent;
import com.elralio.smarthome.support.util.MD5Util;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GatewayChangePasswordFragment extends BaseStackFragment {
    /**
     * Milliseconds: 15 * 1000 = 15000, i.e. 15 seconds to wait for the device's event after the
     * server accepts the request.
     */
    private static final long OVERTIME = 15 * 1000;
    private TitleView titleView;
    private TextView btn_next;
    private ButtonSkinWrapper buttonSkinWrapper;
    private EditText et_password_old, et_password_new, et_password_new2;
    private AppCompatCheckBox checkbox_eye_old;
    private AppCompatCheckBox checkbox_eye_new;
    private AppCompatCheckBox checkbox_eye_new2;

    private String deviceId;
    /**
     * Runs on the main looper and is used only as the timeout: any message it receives closes the
     * loading dialog and shows a timeout toast. onEvent removes pending messages to cancel it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.dismissDialog(fragmentManager, pageName);
            ToastUtil.showToast("请求超时");
        }
    };

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title(getString(R.string.change_password))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        et_password_old = rootView.findViewById(R.id.et_password_old);
        et_password_new = rootView.findViewById(R.id.et_password_new);
        et_password_new2 = rootView.findViewById(R.id.et_password_new2);
        checkbox_eye_old = rootView.findViewById(R.id.checkbox_eye_old);
        checkbox_eye_new = rootView.findViewById(R.id.checkbox_eye_new);
        checkbox_eye_new2 = rootView.findViewById(R.id.checkbox_eye_new2);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        buttonSkinWrapper = new ButtonSkinWrapper(btn_next);
        // Hands the three fields to ButtonSkinWrapper, which drives the next button's state from
        // them.
        buttonSkinWrapper.setSimpleStateWatcher(et_password_old, et_password_new, et_password_new2);

        // Each eye checkbox toggles only its own field between plain and masked display, keeping
        // the cursor at the end.
        checkbox_eye_old.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_password_old.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password_old.setSelection(et_password_old.getText().length());
                } else {
                    et_password_old.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password_old.setSelection(et_password_old.getText().length());
                }
            }
        });
        checkbox_eye_new.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_password_new.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password_new.setSelection(et_password_new.getText().length());
                } else {
                    et_password_new.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password_new.setSelection(et_password_new.getText().length());
                }
            }
        });
        checkbox_eye_new2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_password_new2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_password_new2.setSelection(et_password_new2.getText().length());
                } else {
                    et_password_new2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_password_new2.setSelection(et_password_new2.getText().length());
                }
            }
        });
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Target of the request and filter for incoming events. The arguments must be present, or
        // this call fails.
        deviceId = arguments.getString("deviceId");
        arguments.getString("type");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_change_password;
    }

    @Override
    public void onClickView(View v) {
        if (v == btn_next) {
            String oldPassword = et_password_old.getText().toString();
            String password = et_password_new.getText().toString();
            // Checks run in order: same as old, repeat mismatch, length, then checkPassword. For
            // example, old and new both "abc123" are rejected here before any other check.
            if (TextUtils.equals(password, oldPassword)) {
                ToastUtil.showToast("新密码不能与旧密码相同！");
                return;
            }
            String password_new2 = et_password_new2.getText().toString();
            if (!TextUtils.equals(password, password_new2)) {
                ToastUtil.showToast("新密码两次输入不一致！");
                return;
            }
            // checkPassword results -1 and -2 map to the illegal-character and weak-password tips,
            // and any other value passes. A five-character password such as "12345" is stopped by
            // the length check before its result is looked at.
            int isLegal = PhoneUtils.checkPassword(password);
            //密码长度不足6位
            if (password.length() < 6) {
                ToastUtil.showToastRes(R.string.password_set_tip_too_short);
                return;
            }
            if (isLegal == -1) {
                ToastUtil.showToastRes(R.string.password_set_tip_illegal_character);
                return;
            } else if (isLegal == -2) {
                ToastUtil.showToastRes(R.string.password_set_tip_weak_password);
                return;
            }
            DialogUtil.showLoadingDialog(fragmentManager, pageName);
            // The plain text is not sent; both old and new values go through MD5Util.encrypt
            // first.
            DeviceApiUnit.getInstance().modifyDevicePassword(deviceId, MD5Util.encrypt(oldPassword), MD5Util.encrypt(password),
                    new CommonApiListener<Object>() {
                        @Override
                        public void onSuccess(Object bean) {
                            // Success here only means the request was accepted. The loading dialog
                            // stays open until the device event arrives or the 15-second message
                            // fires.
                            handler.sendMessageDelayed(handler.obtainMessage(0), OVERTIME);
                        }

                        @Override
                        public void onFail(int code, String message) {
                            // On failure the dialog closes at once and no timeout is started.
                            ToastUtil.showToast(message);
                            DialogUtil.dismissDialog(fragmentManager, pageName);
                        }
                    });
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        // Turns on EventBus delivery so onEvent receives DeviceModifyPasswordEvent.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceModifyPasswordEvent event) {
        // Events for other devices are ignored. A matching event cancels the pending timeout
        // first, so the timeout toast cannot follow the result.
        if (TextUtils.equals(event.thingId, deviceId)) {
            handler.removeCallbacksAndMessages(null);
            DialogUtil.dismissDialog(fragmentManager, pageName);
            // Action 0 means success and closes the page. Any other value shows a failure message
            // and leaves the page open for another try.
            if (event.action == 0) {
                ToastUtil.showToastRes(R.string.change_success);
                popFragment();
            } else {
                ToastUtil.showToastRes(R.string.change_failed);
            }
        }
    }
}
