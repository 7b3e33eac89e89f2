/*
 * Shows the detail screen for a remote-control hub device, picked by the "deviceId" intent extra
 * and looked up in the application's device cache. initView wires the title bar and two buttons,
 * picks a product image by device type, then calls refreshView. refreshView toggles the online and
 * offline layouts and starts a background count of cached devices whose parentThing is this hub.
 * The two buttons push the child-device or add-remote fragment into layout_container, and a back
 * press pops those fragments before leaving the screen. Device events from the event bus re-read
 * the hub from the cache and refresh the view, and the screen finishes once the hub is gone from
 * the cache.
 */
package com.elralio.smarthome.ui.device.remotecontrol;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.event.DeviceEvent;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.xinqihome.smarthome.R;

import java.lang.ref.WeakReference;
import java.util.Collection;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrviboCubeDetailActivity extends BaseStackActivity {

    private View rcButton;
    private View addButton;
    private View offlineLayout;
    private View deviceLayout;
    private TitleView titleView;

    private TextView rcCountView;

    private Device device;

    private void clearCache() {

    }

    /**
     * Also called from onEvent; it assumes device is non-null, which initView and onEvent ensure
     * by finishing and returning before they reach it.
     */
    private void refreshView() {
        titleView.setTitle(device.getAlias());

        // 设置在线离线
        if (device.isOnLine()) {
            offlineLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        }

        // The count runs off the main thread over the whole cached device list, so the number can
        // appear after the layouts have already switched.
        Collection<Device> deviceList = MainApplication.getInstance().getDeviceCache().getDevices();
        new DeviceCountTask(rcCountView).execute(deviceList, device.deviceId);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail_orvibo_cube;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        // title view
        titleView = findViewById(R.id.title_view);
        // Placeholder title until refreshView replaces it with the device alias; the lookup below
        // may still finish the screen first.
        titleView.setTitle(getString(R.string.unknown_device))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressedSupport();
                    }
                })
                .setRightButton(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrviboCubeDetailActivity.this, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        // 在线和离线
        offlineLayout = findViewById(R.id.layout_offline);
        deviceLayout = findViewById(R.id.layout_device);

        // button
        rcButton = findViewById(R.id.btn_rc);
        addButton = findViewById(R.id.btn_add);

        // Both buttons share the activity as listener; onClickView tells them apart by comparing
        // against these two fields.
        rcButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        rcCountView = findViewById(R.id.tv_rc_count);

        // Listeners are attached before this lookup, but when no cached device matches the id the
        // screen finishes and returns, so refreshView never sees a null device.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            finish();
            return;
        }
        ImageView deviceImageView = findViewById(R.id.iv_device_image);
        // Only these two type strings change the image; any other type keeps whatever the layout
        // defines.
        if ("RC_OR".equals(device.type)) {
            deviceImageView.setImageResource(R.mipmap.image_orvibo_cube_detail);
        } else if ("RC_OC".equals(device.type)) {
            deviceImageView.setImageResource(R.mipmap.image_orvibo_rc_oc_detail);
        }

        refreshView();
        clearCache();
    }

    @Override
    public void onBackPressedSupport() {
        // Fragments opened from onClickView sit on top; a back press pops one if it allows,
        // otherwise the default back handling runs.
        BaseStackFragment f = (BaseStackFragment) getTopFragment();
        if (f != null && f.canPop())
            f.popFragment();
        else
            super.onBackPressedSupport();
    }

    @Override
    public void onClickView(View view) {
        BaseStackFragment fragment;
        Bundle bundle;
        if (view == rcButton) {
            // Reuses an instance found by findFragment instead of always creating one; either way
            // it receives fresh arguments below.
            fragment = (RemoteChildDeviceFragment) findFragment(RemoteChildDeviceFragment.class);
            if (fragment == null) {
                fragment = new RemoteChildDeviceFragment();
            }
            bundle = new Bundle();
        } else if (view == addButton) {

            fragment = (AddRemoteControlFragment) findFragment(AddRemoteControlFragment.class);
            if (fragment == null) {
                fragment = new AddRemoteControlFragment();
            }
            bundle = new Bundle();


        } else {
            // Clicks from any other view are ignored, so fragment and bundle are never used
            // unassigned.
            return;
        }
        // Both fragments receive the same two arguments, the hub id and its type string.
        bundle.putString("deviceId", device.deviceId);
        bundle.putString("type", device.type);
        fragment.setArguments(bundle);
        replaceFragment(R.id.layout_container, fragment, true, true);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceEvent event) {
        // Events can still arrive after initView finished the screen for an unknown id; with no
        // device there is nothing to refresh.
        if (device == null) {
            return;
        }
        // 子设备变化时刷新
        Device addResult = event.device;
        // An event whose device names this hub as parentThing means a child changed, so the child
        // count is recomputed; this check uses the hub object from before the cache reload below.
        if (addResult != null && TextUtils.equals(device.deviceId, addResult.parentThing)) {
            refreshView();
        }

        // Re-reads the hub so alias and online state come from the current cache entry; if the hub
        // was removed the screen closes.
        device = MainApplication.getInstance().getDeviceCache().get(device.deviceId);
        if (device == null) {
            finish();
            return;
        }
        // Action 0 always refreshes, action 1 refreshes only for an event about the hub itself,
        // and other actions do nothing more; a child event with action 0 therefore refreshes
        // twice.
        switch (event.action) {
            case 0:
                refreshView();
                break;
            case 1:
                Device deviceStatus = event.device;
                if (deviceStatus != null && TextUtils.equals(device.deviceId, deviceStatus.deviceId)) {
                    refreshView();
                }
                break;
        }
    }

    /**
     * Counts devices whose parentThing equals the given id; execute must receive the device
     * collection first and the parent id second, to match the casts in doInBackground.
     */
    private static class DeviceCountTask extends AsyncTask<Object, String, Integer> {

        /**
         * Held weakly so a pending task does not keep the TextView, and through it the screen,
         * from being collected.
         */
        private WeakReference<TextView> countView;

        DeviceCountTask(TextView countView) {
            this.countView = new WeakReference<>(countView);
        }

        @SafeVarargs
        @Override
        protected final Integer doInBackground(Object... objects) {
            Collection<Device> deviceList = (Collection<Device>) objects[0];
            String parentId = (String) objects[1];
            int count = 0;
            // Example: three cached devices with parentThing values "A", "A" and null, and
            // parentId "A", give a count of 2, shown as "2".
            for (Device deviceItem : deviceList) {
                if (TextUtils.equals(parentId, deviceItem.parentThing))
                    ++count;
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            TextView countView = this.countView.get();
            // If the view has already been collected, the result is dropped.
            if (countView != null)
                countView.setText(String.valueOf(count));
        }
    }
}
