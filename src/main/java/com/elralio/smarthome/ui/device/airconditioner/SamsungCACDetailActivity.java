/*
 * Shows a parent air-conditioning device and lists the devices in the shared device cache whose
 * parentThing equals its id. initView resolves the device from the "deviceId" intent extra and
 * closes the screen if the cache lacks it. It then shows the online or offline panel and starts
 * loading children. A background filter over the cache fills the adapter, and a server fetch
 * attaches live ThingData to those cached child objects. Row taps open a child's own screen or a
 * rename dialog, two buttons switch all children on or off over MQTT, and DeviceEvents on the bus
 * reload the list or the title.
 */
package com.elralio.smarthome.ui.device.airconditioner;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.command.MqttRequests;
import com.elralio.smarthome.support.api.bean.ThingDataListBean;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.support.device.bean.ThingData;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.elralio.smarthome.support.view.dialog.EditDialog;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.elralio.smarthome.ui.device.remotecontrol.DeviceCommands;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.util.VibrationUtil;
import com.xinqihome.smarthome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SamsungCACDetailActivity extends BaseStackActivity {
    /**
     * Kept apart from device so onEvent can look the parent up again after the cached object is
     * replaced or removed.
     */
    private String deviceId;
    /**
     * The cached parent; onEvent assigns it again from the cache on each event.
     */
    private Device device;
    private TitleView titleView;
    private View layoutOffline;
    private View layoutDevice;
    private View btnOpenAll;
    private View btnCloseAll;
    private RecyclerView recyclerView;
    private AirConditionerAdapter adapter;

    // Collects the devices whose parent is the given device, off the main thread.
    private static class DeviceFilterTask extends AsyncTask<Object, String, ArrayList<Device>> {
        /**
         * Held weakly so a slow filter does not keep a closed activity alive; onPostExecute drops
         * the result once the activity has been collected.
         */
        private WeakReference<SamsungCACDetailActivity> activityRef;

        DeviceFilterTask(SamsungCACDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SafeVarargs
        @Override
        protected final ArrayList<Device> doInBackground(Object... param) {
            // Parameters arrive by position from loadSubDevices: index 0 is the device collection
            // and index 1 the parent id, so changing the order in the execute call breaks these
            // casts.
            Collection<Device> devices = (Collection<Device>) param[0];
            String deviceId = (String) param[1];
            ArrayList<Device> newList = new ArrayList<>();
            for (Device device : devices) {
                // TextUtils.equals is null-safe, so a device with a null parentThing matches only
                // if deviceId is also null.
                if (TextUtils.equals(deviceId, device.parentThing)) {
                    newList.add(device);
                }
            }
            return newList;
        }

        @Override
        protected void onPostExecute(ArrayList<Device> newList) {
            // Runs on the main thread, so the adapter can be updated directly.
            SamsungCACDetailActivity activity = activityRef.get();
            if (activity != null) activity.onSubDevicesLoaded(newList);
        }
    }

    private void renameDevice(Device target, String alias) {
        // A null or empty entry is ignored, with no request and no loading dialog.
        if (TextUtils.isEmpty(alias)) return;
        // The "get_data" tag links this loading dialog to the dismiss calls in both callbacks, so
        // each path must dismiss the same tag.
        DialogManager.showLoading(this, "get_data");
        // Renames the given device, which is the tapped row when the dialog was opened from the
        // list.
        DeviceRepository.getInstance().renameDevice(target.deviceId, alias, new ResultCallback<Object>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogManager.dismissDialog(SamsungCACDetailActivity.this, "get_data");
                // The server's message is shown as it is, and the local alias is left unchanged.
                ToastUtil.showToast(errMsg);
            }

            @Override
            public void onSuccess(Object result) {
                DialogManager.dismissDialog(SamsungCACDetailActivity.this, "get_data");
                ToastUtil.showToastRes(R.string.change_success);
                // The local alias is only changed after the server accepts the rename; action 1 on
                // the bus lets other screens and onEvent reload the list.
                target.setAlias(alias);
                EventBus.getDefault().post(new DeviceEvent(1, target));
            }
        });
    }

    private void loadSubDevices() {
        // Passes the whole cache plus this screen's id to the background filter; the result
        // arrives later through onSubDevicesLoaded.
        new DeviceFilterTask(this).execute(MainApplication.getInstance().getDeviceCache().getDevices(), deviceId);
    }

    private void fetchChildThings() {
        // The list is filled from the cache first so rows appear before the server replies; the
        // reply then only adds data to those same Device objects.
        loadSubDevices();
        DeviceRepository.getInstance().fetchThingData(device.deviceId, new ResultCallback<ThingDataListBean>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(ThingDataListBean result) {
                // A null or empty childThings list leaves the adapter untouched.
                if (result.childThings != null && result.childThings.size() > 0) {
                    for (ThingData thingData : result.childThings) {
                        // Matches each returned thing to its cached Device by thingId and skips
                        // ids not in the cache. The adapter holds these same cached objects, so
                        // assigning thingData and notifying is enough to redraw them.
                        Device device = MainApplication.getInstance().getDeviceCache().get(thingData.thingId);
                        if (device != null) {
                            device.thingData = thingData;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void onSubDevicesLoaded(List<Device> newList) {
        // Replaces the adapter's whole list; a full notify is used because rows may have been
        // added, removed or reordered.
        adapter.setDevices(newList);
        adapter.notifyDataSetChanged();
    }

    private void refreshOnlineState() {
        titleView.setTitle(device.getAlias());
        // Online shows the control panel and hides the offline panel, and offline does the
        // reverse, so exactly one is visible.
        if (device.isOnLine()) {
            layoutOffline.setVisibility(View.GONE);
            layoutDevice.setVisibility(View.VISIBLE);
        } else {
            layoutOffline.setVisibility(View.VISIBLE);
            layoutDevice.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_ac_ss;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        // Placeholder title until refreshOnlineState sets the alias.
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SamsungCACDetailActivity.this.onBackPressedSupport();
                    }
                })
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SamsungCACDetailActivity.this, DeviceMoreActivity.class);
                        // Passes the parent's id under the same "deviceId" key this screen reads.
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });
        layoutOffline = findViewById(R.id.layout_offline);
        layoutDevice = findViewById(R.id.layout_device);
        btnOpenAll = findViewById(R.id.btn_open_all);
        btnCloseAll = findViewById(R.id.btn_close_all);
        // Clicks go to onClickView, which tells the two buttons apart by identity.
        btnOpenAll.setOnClickListener(this);
        btnCloseAll.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AirConditionerAdapter(new AirConditionerAdapter.OnDeviceActionListener() {
            @Override
            public void onItemClick(int position, Device device) {
                // Opens whichever screen DeviceRoute picks for the tapped child.
                DeviceRoute.startDetailActivity(SamsungCACDetailActivity.this, device);
            }

            @Override
            public void onNameClick(int position, Device device) {
                DialogManager.showEditDialog(SamsungCACDetailActivity.this, getString(R.string.rename),
                        device.getAlias(), "", new EditDialog.OnEditConfirmListener() {
                            @Override
                            public void onConfirm(String input) {
                                // Passes the tapped row's Device rather than the parent, so the
                                // rename targets that child.
                                renameDevice(device, input);
                            }
                        }).show();
            }
        });
        recyclerView.setAdapter(adapter);
        deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        // With no cached device there is nothing to show; returning here skips refreshOnlineState
        // and fetchChildThings, which both dereference device.
        if (device == null) {
            finish();
            return;
        }
        refreshOnlineState();
        fetchChildThings();
    }

    @Override
    public void onBackPressedSupport() {
        // A top fragment that can pop handles back first; otherwise the activity's default back
        // handling runs.
        BaseStackFragment fragment = (BaseStackFragment) getTopFragment();
        if (fragment != null && fragment.canPop()) fragment.popFragment();
        else super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View v) {
        if (v == btnOpenAll) {
            // The same bulk request is built with 1 for the open button and 0 for the close
            // button. The vibration only confirms that the request was handed off, and a fixed
            // toast reports a failed send.
            if (MqttRequests.sendRequest(DeviceCommands.buildPowerSwitchAllRequest(device.deviceId, 1))) {
                VibrationUtil.vibrate();
            } else {
                ToastUtil.showToast("发送失败");
            }
        } else if (v == btnCloseAll) {
            if (MqttRequests.sendRequest(DeviceCommands.buildPowerSwitchAllRequest(device.deviceId, 0))) {
                VibrationUtil.vibrate();
            } else {
                ToastUtil.showToast("发送失败");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent e) {
        // Reads the parent from the cache again on every event; if it has been removed, the screen
        // closes before any other handling.
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 0 always reloads the list; any other action reloads it only when the event's
        // device is a child of this one, such as a renamed child posted with action 1.
        if (e.action == 0) {
            loadSubDevices();
        } else if (e.device != null && TextUtils.equals(deviceId, e.device.parentThing)) {
            loadSubDevices();
        }
        // An action-1 event about the parent itself updates only the title.
        if (e.action == 1 && e.device != null && TextUtils.equals(deviceId, e.device.deviceId)) {
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) titleView.setTitle(device.getAlias());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows from the shared Device objects, which may have changed in place while
        // another screen was in front.
        adapter.notifyDataSetChanged();
    }
}
