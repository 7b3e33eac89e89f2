/*
 * Shows a lock's name, serial number and firmware version. The name is set from the type argument
 * straight away. A loading dialog then stays up while the static device info is fetched. On
 * success the three fields are filled in from the response, and on failure the error message is
 * toasted. The dialog is dismissed on both paths.
 */
package com.elralio.smarthome.ui.device.wozailock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.support.api.DeviceApiUnit;
import com.elralio.smarthome.support.api.bean.DeviceStaticInfoBean;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogUtil;

public class WozailockDeviceInfoFragment extends BaseStackFragment {

    private TitleView titleView;

    private TextView tv_name;
    private TextView tv_device_sn;
    private TextView tv_version;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wozailock_device_info;
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        // The back arrow casts fragmentManager to BaseStackActivity, so this fragment only works
        // when hosted by such an activity.
        titleView.title(getString(R.string.device_info))
                .left(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                });
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_device_sn = (TextView) rootView.findViewById(R.id.tv_device_sn);
        tv_version = (TextView) rootView.findViewById(R.id.tv_version);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The arguments must carry deviceId and type, because getArguments() is dereferenced
        // without a null check.
        String deviceId = arguments.getString("deviceId");
        String type = arguments.getString("type");

        // The name is filled in before the request so the screen shows a name even if the request
        // fails.
        tv_name.setText(DeviceInfoMap.getDefaultNameByType(type));

        // The loading dialog is keyed by pageName, and both callbacks dismiss it with the same
        // key, so it never stays open after the request ends.
        DialogUtil.showLoadingDialog(fragmentManager, pageName);
        DeviceApiUnit.getInstance().getStaticDeviceInfo(deviceId, new CommonApiListener<DeviceStaticInfoBean>() {
            @Override
            public void onSuccess(DeviceStaticInfoBean data) {
                // The server's productCode replaces the locally known type for the displayed name,
                // since it comes from the device record itself.
                tv_name.setText(DeviceInfoMap.getDefaultNameByType(data.productCode));
                tv_device_sn.setText(data.thingId);
                tv_version.setText(data.version);

                DialogUtil.dismissDialog(fragmentManager, pageName);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Only the message is shown; errorCode is ignored.
                ToastUtil.showToast(errorMsg);

                DialogUtil.dismissDialog(fragmentManager, pageName);
            }
        });
    }

    @Override
    public void onClickView(View view) {

    }
}
