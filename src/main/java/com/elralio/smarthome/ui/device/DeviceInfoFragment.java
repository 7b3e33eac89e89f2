/*
 * Shows read-only details of one device: its name, serial and version. initView finds the text
 * views and sets up the back button. initData then fills the name from the "type" argument and
 * fetches the device's static info, which replaces the name and adds serial and version when it
 * arrives. A loading dialog keyed by pageName covers the request and is dismissed on both success
 * and failure.
 */
package com.elralio.smarthome.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceStaticInfoBean;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

public class DeviceInfoFragment extends BaseStackFragment {

    private TitleView titleView;
    private TextView nameText;
    private TextView snText;
    private TextView versionText;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device_info;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Both values come from the arguments Bundle; DeviceMoreActivity passes "deviceId" and
        // "type".
        final String deviceId = args.getString("deviceId");
        String type = args.getString("type");
        // Shown straight away so the name is not blank while the request runs. This needs initView
        // to have assigned nameText already.
        nameText.setText(DeviceInfoMap.getDefaultNameByType(type));
        DialogManager.showLoading(fragmentManager, pageName);
        DeviceRepository.getInstance().fetchDeviceStaticInfo(deviceId, new ResultCallback<DeviceStaticInfoBean>() {
            @Override
            public void onSuccess(DeviceStaticInfoBean bean) {
                // The name is recomputed from the server's productCode, which can differ from the
                // type argument used above.
                nameText.setText(DeviceInfoMap.getDefaultNameByType(bean.productCode));
                snText.setText(bean.thingId);
                versionText.setText(bean.version);
                DialogManager.dismissDialog(fragmentManager, pageName);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                DialogManager.dismissDialog(fragmentManager, pageName);
            }
        });
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        // Back hands control to the host's own back handling, which requires the host to be a
        // BaseStackActivity.
        titleView.setTitle(getString(R.string.device_info))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        snText = (TextView) rootView.findViewById(R.id.tv_device_sn);
        versionText = (TextView) rootView.findViewById(R.id.tv_version);
    }

    @Override
    public void onClickView(View view) {

    }
}
