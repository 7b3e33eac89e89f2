/*
 * Lists the devices whose parentThing equals the deviceId from the fragment arguments and opens a
 * device's detail screen when it is tapped. initData reads the id, sets the title to the parent's
 * alias and starts a load. The load gives the device cache's collection to a background task that
 * filters it, and the result goes back on the main thread to loadDevices, which switches between
 * the list and the empty view. DeviceEvent posts trigger reloads and title updates.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.device.DeviceRoute;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.PtrLayout;
import com.elralio.smarthome.support.view.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrviboCubeDeviceListFragment extends BaseStackFragment {
    private PtrLayout ptr_layout;
    private RecyclerView rv_list;
    private View layout_no_data;
    private TitleView titleView;
    private OrviboCubeDeviceListAdapter adapter;

    private String deviceId;

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        // Placeholder title until initData finds the parent device in the cache.
        titleView.title(getString(R.string.unknown_device)).enableBack(this);
        layout_no_data = rootView.findViewById(R.id.layout_no_data);
        rv_list = rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(fragmentManager));
        adapter = new OrviboCubeDeviceListAdapter(new OrviboCubeDeviceListAdapter.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(Device device) {
                DeviceRoute.startDetailActivity(fragmentManager, device);
            }
        });
        rv_list.setAdapter(adapter);

        ptr_layout = rootView.findViewById(R.id.ptr_layout);
        ptr_layout.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChildDevicesCache();
            }
        });
        // A refresh listener is registered but pulling is switched off here, so reloads come only
        // from initData and onEvent.
        ptr_layout.setCanDoRefresh(false);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments deviceId stays null, and TextUtils.equals treats two nulls as
            // equal, so the filter would then match devices whose parentThing is null.
            deviceId = bundle.getString("deviceId");
            Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
            if (device != null) {
                titleView.title(device.getAlias());
            }
        }
        getChildDevicesCache();
    }

    private void getChildDevicesCache() {
        GetChildDevicesAsyncTask asyncTask = new GetChildDevicesAsyncTask(this);
        Collection<Device> deviceList = MainApplication.getInstance().getDeviceCache().getDevices();
        // The argument order must match doInBackground: the device collection first, then the
        // parent id.
        asyncTask.execute(deviceList, deviceId);
    }

    private void loadDevices(final List<Device> deviceList) {
        ptr_layout.setRefreshing(false);
        // An empty result hides the pull layout and shows the no-data view; the adapter is still
        // updated so old rows do not remain.
        if (deviceList.size() == 0) {
            ptr_layout.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.VISIBLE);
        } else {
            ptr_layout.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }
        adapter.setData(deviceList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickView(View v) {

    }

    /**
     * Reloads the child devices and refreshes the title on device changes.
     * @param event DeviceEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // && binds tighter than ||, so action 0 reloads for any device or none, while other
        // actions reload only when the event's device is a child of this parent.
        if (event.action == 0 || event.device != null && TextUtils.equals(deviceId, event.device.parentThing)) {
            getChildDevicesCache();
        }
        // Action 1 on the parent itself reads its alias again from the cache, because a reload of
        // the list does not update the title.
        if (event.action == 1) {
            if (event.device != null && TextUtils.equals(deviceId, event.device.deviceId)) {
                Device device = MainApplication.getInstance().getDeviceCache().get(deviceId);
                if (device != null) {
                    titleView.title(device.getAlias());
                }
            }
        }
    }

    private static class GetChildDevicesAsyncTask extends AsyncTask<Object, String, ArrayList<Device>> {
        /**
         * A weak reference lets the fragment be collected while the task runs; onPostExecute then
         * drops the result.
         */
        private WeakReference<OrviboCubeDeviceListFragment> fragmentWeakReference;

        GetChildDevicesAsyncTask(OrviboCubeDeviceListFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @SafeVarargs
        @Override
        protected final ArrayList<Device> doInBackground(Object... params) {
            // Unchecked casts that depend on the execute argument order; wrong types throw
            // ClassCastException on the worker thread.
            Collection<Device> devices = (Collection<Device>) params[0];
            String deviceId = (String) params[1];
            ArrayList<Device> rcDeviceList = new ArrayList<>();
            for (Device device : devices) {
                if (TextUtils.equals(deviceId, device.parentThing)) {
                    rcDeviceList.add(device);
                }
            }
            return rcDeviceList;
        }

        @Override
        protected void onPostExecute(ArrayList<Device> deviceList) {
            OrviboCubeDeviceListFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                fragment.loadDevices(deviceList);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orvibo_cube_device_list;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }
}
