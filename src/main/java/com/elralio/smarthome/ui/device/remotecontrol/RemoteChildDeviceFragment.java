/*
 * Shows the child devices of one parent device, taken from the app's device cache, and keeps the
 * list and the title in step with device events. initData reads the parent id from the "deviceId"
 * argument, titles the screen with the parent's alias and starts loadChildDevices.
 * loadChildDevices filters the cached devices by parentThing on a background AsyncTask and gives
 * the result to showDevices on the main thread. onEvent reloads when an event may change the child
 * list and retitles when the parent itself changes. Tapping a child opens its detail screen
 * through DeviceRoute.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteChildDeviceFragment extends BaseStackFragment {
    private TitleView titleView;
    private String parentDeviceId;
    private View noDataView;
    private RecyclerView recyclerView;
    private ChildDeviceAdapter adapter;
    private PtrLayout refreshLayout;

    /**
     * Static and holding only a weak reference, so a running filter does not keep a closed
     * fragment alive; the result is dropped if the fragment is gone.
     */
    private static class FilterDevicesTask extends AsyncTask<Object, String, ArrayList<Device>> {
        private WeakReference<RemoteChildDeviceFragment> fragmentRef;

        FilterDevicesTask(RemoteChildDeviceFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        @SafeVarargs
        protected final ArrayList<Device> doInBackground(Object... objs) {
            // Arguments are positional: the device collection first, then the parent id, in the
            // order loadChildDevices passes them to execute.
            Collection<Device> deviceList = (Collection<Device>) objs[0];
            String parentDeviceId = (String) objs[1];
            ArrayList<Device> devices = new ArrayList<>();
            for (Device device : deviceList) {
                // TextUtils.equals treats two nulls as equal, so with no parent id every device
                // whose parentThing is null is listed.
                if (TextUtils.equals(parentDeviceId, device.parentThing)) {
                    devices.add(device);
                }
            }
            return devices;
        }

        @Override
        protected void onPostExecute(ArrayList<Device> devices) {
            // onPostExecute runs on the main thread, so showDevices may touch views here.
            RemoteChildDeviceFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showDevices(devices);
            }
        }
    }

    private void loadChildDevices() {
        // Passes the cache's current devices and the parent id to a new task; the filtered list
        // arrives later through onPostExecute.
        new FilterDevicesTask(this).execute(MainApplication.getInstance().getDeviceCache()
                .getDevices(), parentDeviceId);
    }

    private void showDevices(List<Device> devices) {
        // Stops the refresh animation, then shows noDataView instead of the list when no child
        // matches.
        refreshLayout.setRefreshing(false);
        if (devices.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        adapter.setDevices(devices);
        // Needed because setDevices only replaces the data and does not redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_device_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            parentDeviceId = bundle.getString("deviceId");
            // titleView is used here, so initView must have run before initData. If the parent is
            // not in the cache, the placeholder title from initView stays.
            Device parentDevice = MainApplication.getInstance().getDeviceCache().get(parentDeviceId);
            if (parentDevice != null) {
                titleView.setTitle(parentDevice.getAlias());
            }
        }

        loadChildDevices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Action 0 always reloads. Any other action reloads only when the event's device has
        // parentThing equal to parentDeviceId, such as a child of this parent being added or
        // changed.
        if (event.action != 0) {
            if (event.device != null && TextUtils.equals(parentDeviceId, event.device.parentThing)) {
                loadChildDevices();
            }
        } else {
            loadChildDevices();
        }

        // Separate from the reload check above: action 1 on the parent device itself re-reads the
        // parent's alias from the cache for the title.
        if (event.action == 1) {
            if (event.device != null && TextUtils.equals(parentDeviceId, event.device.deviceId)) {
                Device parentDevice = MainApplication.getInstance().getDeviceCache().get(parentDeviceId);
                if (parentDevice != null) {
                    titleView.setTitle(parentDevice.getAlias());
                }
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // Placeholder title until initData or a later event finds the parent's alias.
        titleView.setTitle(getString(R.string.unknown_device)).enableBack(this);

        noDataView = rootView.findViewById(R.id.layout_no_data);
        recyclerView = rootView.findViewById(R.id.rv_list);
        // One child per row, in a single vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new ChildDeviceAdapter(new ChildDeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(Device device) {
                // Which detail screen opens is decided by DeviceRoute from the tapped Device.
                DeviceRoute.startDetailActivity(fragmentManager, device);
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadChildDevices();
            }
        });
        // Pull-to-refresh is turned off; its listener reloads only if refreshing is enabled again.
        refreshLayout.setCanDoRefresh(false);
    }

    @Override
    public void onClickView(View v) {

    }
}
