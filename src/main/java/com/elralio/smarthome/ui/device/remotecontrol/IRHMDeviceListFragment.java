/*
 * Lists the infrared remotes saved on one device and leads to adding a new one. initView resolves
 * the device from the application's device cache using the intent's deviceId. onResume and
 * pull-to-refresh fetch the remote list through DeviceRepository and parse its irControlParamList
 * into IRRCData for the adapter. DeviceEvent reports for this device refresh the title from the
 * cache. The add button starts IRHMRCAddActivity with the next remote id taken from the adapter.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.remotecontrol.data.IRRCData;
import com.elralio.smarthome.util.ToastUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class IRHMDeviceListFragment extends BaseStackFragment {
    private TitleView titleView;
    private View addButton;
    private View addLayout;
    private View contentLayout;
    private PtrLayout refreshLayout;
    private RecyclerView recyclerView;
    private IRRCListAdapter adapter;

    /**
     * Set in initView. The event handler, the add button and the loader all dereference it, so
     * they rely on the cache lookup having succeeded.
     */
    private Device device;
    private String deviceId;
    private ArrayList<IRRCData> remoteList;

    /* -------------------------------------
        状态栏区域
     ------------------------------------- */
    @Override
    public boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /* -------------------------------------
        EventBus
     ------------------------------------- */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ir_rc_devicelist;
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        if (event.action == 1) {
            // Compares against the device cached in initView, then rereads the cache so that a
            // changed alias shows in the title.
            if (event.device == null || !TextUtils.equals(device.deviceId, event.device.deviceId)) return;
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null)
                titleView.setTitle(device.getAlias());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list reflects changes made while another screen was on top.
        loadRemoteList();
    }

    @Override
    public void initView() {
        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        addButton = rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        addLayout = rootView.findViewById(R.id.layout_add);
        addLayout.setVisibility(View.GONE);
        contentLayout = rootView.findViewById(R.id.layout_content);
        contentLayout.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_device_list);
        recyclerView.setLayoutManager(new GridLayoutManager(fragmentManager, 2));
        adapter = new IRRCListAdapter(fragmentManager);
        recyclerView.setAdapter(adapter);
        refreshLayout = (PtrLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRemoteList();
            }
        });

        // If the cache has no entry for this id, the activity is finished and the rest of the
        // setup, including remoteList, is skipped.
        deviceId = getActivity().getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            getActivity().finish();
            return;
        }
        titleView
                .setTitle(device.getAlias())
                .bindFragment(this)
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseStackActivity) fragmentManager).onBackPressedSupport();
                    }
                })
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(fragmentManager, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        remoteList = new ArrayList<>();
    }

    @Override
    public void onClickView(View view) {
        if (view == addButton) {
            Intent intent = new Intent(fragmentManager, IRHMRCAddActivity.class);
            intent.putExtra("type", device.type);
            intent.putExtra("deviceId", device.deviceId);
            // The adapter derives the next remote id from the items it currently holds. The id is
            // passed as a string extra.
            intent.putExtra("controlId", String.valueOf(adapter.getNewControlId()));
            startActivity(intent);
        }
    }

    private void loadRemoteList() {
        // The result's string form must be JSON holding an irControlParamList array of strings;
        // each non-empty one becomes an IRRCData.
        DeviceRepository.getInstance().unbindDevice(device.deviceId, new ResultCallback<Object>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast(msg);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Object data) {
                refreshLayout.setRefreshing(false);
                // An empty reply returns after stopping the spinner and leaves the list as it was.
                String result = data.toString();
                if (result == null || result.isEmpty()) {
                    Log.w("IRHMDeviceListFragment", "onSuccess: data is null!");
                    return;
                }
                Log.d("IRHMDeviceListFragment", "onSuccess: data =" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing key throws before remoteList is cleared, so the old list stays.
                    // The catch only logs the error.
                    JSONArray itemArray = jsonObject.getJSONArray("irControlParamList");
                    remoteList.clear();
                    for (int i = 0; i < itemArray.length(); i++) {
                        String item = itemArray.getString(i);
                        if (item == null || item.isEmpty()) {
                            continue;
                        }
                        IRRCData controlData  = new IRRCData(item);
                        remoteList.add(controlData);
                    }
                    showRemoteList(!remoteList.isEmpty());
                } catch (Exception e) {
                    Log.w("IRHMDeviceListFragment", "onSuccess: data is invalid!");
                    e.printStackTrace();
                }
            }
        });
    }

    // 刷新界面
    private void showRemoteList(boolean existed) {
        // Posted to the UI thread because it runs from a repository callback. An empty list
        // clears the adapter too, so a new remote gets the smallest free id.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(remoteList);
                adapter.notifyDataSetChanged();
                // With no remotes, the grid is hidden and the add layout is shown instead.
                if (!existed) {
                    addLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                } else {
                    addLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
