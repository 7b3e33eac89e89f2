/*
 * Host activity for the device-add flow, with one full-screen fragment container. onCreate picks
 * the first screen from the isWifiConfig extra: the reset tip with device arguments for Wi-Fi
 * configuration, or the wired/Wi-Fi mode choice otherwise. It then requests an access token behind
 * a loading dialog. A failed request or an empty token shows a toast and finishes the activity,
 * ending the flow. The fragments read this activity's intent extras directly through their
 * fragmentManager reference.
 */
package com.elralio.smarthome.ui.device.ezviz.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.api.EzvizApi;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.ezviz.EzvizAccessTokenBean;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

public class EzvizAddActivity extends BaseStackActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_fragment_container;
    }

    @Override
    protected void initView() {

    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs first, so fragments restored after recreation are back in the fragment manager
        // before findFragment looks for them.
        super.onCreate(savedInstanceState);

        boolean isWifiConfig = getIntent().getBooleanExtra("isWifiConfig", false);

        BaseStackFragment firstFragment;
        if (isWifiConfig) {
            // Reuses a restored instance when there is one instead of adding a duplicate.
            DeviceResetTipFragment tipStep1Fragment = findFragment(DeviceResetTipFragment.class);
            if (tipStep1Fragment == null) {
                tipStep1Fragment = new DeviceResetTipFragment();
            }
            Bundle bundle = new Bundle();
            String deviceId = getIntent().getStringExtra("deviceId");
            // securityCode and ezvizType are stored as null values, so readers of these keys get
            // null.
            String securityCode = null;
            String ezvizType = null;
            bundle.putString("deviceId", deviceId);
            bundle.putString("securityCode", securityCode);
            bundle.putString("ezviz_type", ezvizType);
            // The Wi-Fi path marks the link as not wired for the later steps.
            bundle.putBoolean("isWire", false);
            tipStep1Fragment.setArguments(bundle);
            firstFragment = tipStep1Fragment;
        } else {
            AddModeFragment addModeFragment = findFragment(AddModeFragment.class);
            if (addModeFragment == null) {
                addModeFragment = new AddModeFragment();
            }
            // An empty bundle, because AddModeFragment reads its settings from this activity's
            // intent.
            addModeFragment.setArguments(new Bundle());
            firstFragment = addModeFragment;
        }

        // The root fragment is loaded before the token request, so the first screen shows under
        // the loading dialog. A fragment restored with a recreated activity is already there.
        if (!firstFragment.isAdded()) {
            loadRootFragment(R.id.layout_container, firstFragment);
        }

        loadAccessToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadAccessToken() {
        // The same className is passed to dismissDialog in both callbacks, which pairs this show
        // with its dismiss.
        DialogManager.showLoading(this, className);
        EzvizApi.getInstance().getAccessToken(new ResultCallback<EzvizAccessTokenBean>() {
            @Override
            public void onFailure(int code, String message) {
                DialogManager.dismissDialog(EzvizAddActivity.this, className);
                ToastUtil.showToast("获取AccessToken失败");
                // Finishing closes the activity and every fragment inside it.
                finish();
            }

            @Override
            public void onSuccess(EzvizAccessTokenBean body) {
                DialogManager.dismissDialog(EzvizAddActivity.this, className);

                // A successful response with a null or empty token is handled like a failure. A
                // non-empty token keeps the flow open, with the first screen already shown.
                if (TextUtils.isEmpty(body.accessToken)) {
                    ToastUtil.showToast("获取AccessToken为空");
                    finish();
                }
            }
        });
    }
}
