/*
 * Shows every device with its share state through DeviceShareAdapter and reloads from
 * DeviceShareApi on start and on each ShareUserEvent. Unlike the batch picker, it keeps devices
 * that others shared to the user, and the adapter labels them with the sharer's name. The same
 * "get_data" dialog tag brackets each load.
 */
package com.elralio.smarthome.ui.share;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.api.DeviceShareApi;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.api.bean.DeviceShareInfoBean;
import com.elralio.smarthome.support.api.bean.DeviceShareInfoListBean;
import com.elralio.smarthome.support.event.ShareUserEvent;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceShareListFragment extends BaseStackFragment {

    private RecyclerView deviceList;
    private DeviceShareAdapter deviceAdapter;

    private View emptyLayout;

    private void loadDevices() {
        DialogManager.showLoading(fragmentManager, "get_data");
        DeviceShareApi.getInstance().queryDeviceShareInfo(new ResultCallback<DeviceShareInfoListBean>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogManager.dismissDialog(fragmentManager, "get_data");
                ToastUtil.showToast(errMsg);
            }

            @Override
            public void onSuccess(DeviceShareInfoListBean obj) {
                // The list is shown before the dialog is dismissed, and a failed load dismisses
                // the dialog too, so the dialog never stays up.
                showDevices(obj.things);
                DialogManager.dismissDialog(fragmentManager, "get_data");
            }
        });
    }

    public void showDevices(List<DeviceShareInfoBean> devices) {
        if (devices != null && !devices.isEmpty()) {
            // setDevices does not notify the adapter, so the list only redraws because of the
            // explicit call that follows.
            deviceAdapter.setDevices(devices);
            deviceAdapter.notifyDataSetChanged();

            deviceList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            deviceList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_device_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadDevices();
    }

    /**
     * Runs on the main thread because loadDevices shows a dialog and later updates views. Any
     * ShareUserEvent triggers a full reload, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareUserEvent event) {
        loadDevices();
    }

    @Override
    public void initView() {
        emptyLayout = rootView.findViewById(R.id.layout_no_data);
        deviceList = (RecyclerView)rootView.findViewById(R.id.rv_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(fragmentManager));
        deviceAdapter = new DeviceShareAdapter();
        deviceList.setAdapter(deviceAdapter);
    }

    @Override
    public void onClickView(View view) {

    }

    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
