/*
 * Lets the user change a device's password. The screen has three password fields with show/hide
 * toggles, runs local checks, then sends a request through DeviceRepository. The request's success
 * callback only means it was accepted. The real result arrives later as a
 * DeviceModifyPasswordEvent on the main thread, matched by device id. While waiting, a loading
 * dialog is shown and a 15-second timeout message is queued, and whichever of the event or the
 * timeout comes first dismisses the dialog. initData must run before a click so that deviceId is
 * set.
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

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.event.DeviceModifyPasswordEvent;
import com.elralio.smarthome.support.view.ButtonSkinWrapper;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.util.Md5;
import com.elralio.smarthome.util.PhoneUtils;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangePasswordFragment extends BaseStackFragment {

    private TitleView titleView;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private AppCompatCheckBox oldEyeCheckBox;
    private AppCompatCheckBox newEyeCheckBox;
    private AppCompatCheckBox confirmEyeCheckBox;
    private TextView nextButton;

    private String deviceId;
    private ButtonSkinWrapper buttonEnabler;

    /**
     * Handler on the main looper whose only use is the request timeout: any message dismisses the
     * loading dialog and shows a timeout toast. onEvent clears its queue, so a result that arrives
     * within 15 seconds suppresses this toast.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DialogManager.dismissDialog(fragmentManager, pageName);
            ToastUtil.showToast("请求超时");
        }
    };

    @Override
    public boolean isEventBusEnabled() {
        // Must stay true so that onEvent receives the password result events.
        return true;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_change_password;
    }

    @Override
    public void initData(Bundle bundle) {
        // Reads the arguments set on the fragment, not the passed bundle; if the arguments have no
        // deviceId, deviceId stays null and no event will ever match it.
        bundle = getArguments();

        deviceId = bundle.getString("deviceId");
        bundle.getString("type");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceModifyPasswordEvent event) {
        // Events for other devices are ignored. For a matching event the pending timeout is
        // removed first, so the dialog cannot be dismissed and a toast shown a second time.
        if (TextUtils.equals(event.thingId, deviceId)) {
            timeoutHandler.removeCallbacksAndMessages(null);
            DialogManager.dismissDialog(fragmentManager, pageName);
            // Action 0 is treated as success: toast, then pop back. Any other action shows the
            // failure toast and keeps the page open for another try.
            if (event.action == 0) {
                ToastUtil.showToastRes(R.string.change_success);
                popFragment();
            } else {
                ToastUtil.showToastRes(R.string.change_failed);
            }
        }
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // The back button goes through the host activity's onBackPressedSupport, so the fragment
        // stack decides whether to pop this page or leave the activity.
        titleView.setTitle(getString(R.string.change_password))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        oldPasswordEdit = rootView.findViewById(R.id.et_password_old);
        newPasswordEdit = rootView.findViewById(R.id.et_password_new);
        confirmPasswordEdit = rootView.findViewById(R.id.et_password_new2);

        oldEyeCheckBox = rootView.findViewById(R.id.checkbox_eye_old);
        newEyeCheckBox = rootView.findViewById(R.id.checkbox_eye_new);
        confirmEyeCheckBox = rootView.findViewById(R.id.checkbox_eye_new2);

        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        buttonEnabler = new ButtonSkinWrapper(nextButton);
        // Passes all three fields to the wrapper built around the next button.
        buttonEnabler.setSimpleStateWatcher(oldPasswordEdit, newPasswordEdit, confirmPasswordEdit);

        // Checked shows the text plainly and unchecked masks it. The caret is moved to the end
        // after the switch so typing continues after the existing text. The other two toggles
        // follow the same pattern.
        oldEyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                oldPasswordEdit.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                oldPasswordEdit.setSelection(oldPasswordEdit.getText().length());
            }
        });
        newEyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newPasswordEdit.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                newPasswordEdit.setSelection(newPasswordEdit.getText().length());
            }
        });
        confirmEyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmPasswordEdit.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
            }
        });
    }

    @Override
    public void onClickView(View view) {
        if (view == nextButton) {
            // Checks run in a fixed order and stop at the first failure: new equals old,
            // confirmation mismatch, length under 6, then the PhoneUtils status. Because length is
            // tested before status, a 3-character entry is reported as too short even if it also
            // has a rejected character.
            final String oldPassword = oldPasswordEdit.getText().toString();
            String newPassword = newPasswordEdit.getText().toString();
            if (TextUtils.equals(newPassword, oldPassword)) {
                ToastUtil.showToast("新密码不能与旧密码相同！");
                return;
            }
            String confirmPassword = confirmPasswordEdit.getText().toString();
            if (!TextUtils.equals(newPassword, confirmPassword)) {
                ToastUtil.showToast("新密码两次输入不一致！");
                return;
            }
            int status = PhoneUtils.checkPassword(newPassword);

            if (newPassword.length() < 6) {
                ToastUtil.showToastRes(R.string.password_set_tip_too_short);
                return;
            }

            // Only -1 and -2 block the request; any other status from checkPassword lets it
            // through.
            if (status == -1) {
                ToastUtil.showToastRes(R.string.password_set_tip_illegal_character);
                return;
            } else if (status == -2) {
                ToastUtil.showToastRes(R.string.password_set_tip_weak_password);
                return;
            }

            // Both passwords are sent as Md5.md5 hashes of the typed text. The loading dialog
            // stays up until the result event, the timeout or onFailure dismisses it.
            DialogManager.showLoading(fragmentManager, pageName);
            DeviceRepository.getInstance().changeDevicePassword(deviceId, Md5.md5(oldPassword), Md5.md5(newPassword), new ResultCallback<Object>() {
                // The 15 * 1000 = 15000 ms timeout starts only once the request is accepted, not
                // when the click happens.
                public void onSuccess(Object o) {
                    //失败和成功的回调是上报时返回
                    timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(0), 15 * 1000);
                }

                // On immediate rejection the server message is shown and the dialog is dismissed.
                // No timeout is queued, so nothing else fires.
                public void onFailure(int code, String msg) {
                    ToastUtil.showToast(msg);
                    DialogManager.dismissDialog(fragmentManager, pageName);
                }
            });
        }
    }
}
