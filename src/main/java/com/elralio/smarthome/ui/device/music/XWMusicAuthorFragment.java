/*
 * Hosts one author's song list under a title bar whose right icon opens the device detail screen.
 * On view creation it embeds an XWMusicSongListFragment, passing on its own arguments. initData
 * then applies an optional "name" argument as the title and looks up the device from the host
 * activity's "deviceId" extra, closing the activity when the cache has no such device.
 */
package com.elralio.smarthome.ui.device.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;

public class XWMusicAuthorFragment extends BaseStackFragment {
    private TitleView titleView;
    private Device device;

    public XWMusicAuthorFragment() {
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.title("专辑").enableBack(this).right(R.mipmap.icon_more, new View.OnClickListener() { // 跳转设备详情
            @Override
            public void onClick(View v) {
                // Uses the device found in initData. fragmentManager serves here as the host
                // activity and Intent context.
                Intent intent = new Intent(fragmentManager, DeviceMoreActivity.class);
                intent.putExtra("deviceId", device.deviceId);
                startActivity(intent);
            }
        });

        // When the child list already exists, for example after the views are recreated, no second
        // copy is added.
        BaseStackFragment fragment = findChildFragment(XWMusicSongListFragment.class);
        if (fragment != null) {
            return;
        }
        fragment = new XWMusicSongListFragment();

        // The child gets the same bundle this fragment received, so it sees authorName and any
        // other keys passed in.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Bundle newBundle = new Bundle();
            newBundle.putString("authorName", bundle.getString("authorName"));
            fragment.setArguments(bundle);
        }

        loadRootFragment(R.id.layout_container, fragment);
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String stationName = bundle.getString("name");
            if (stationName != null) {
                titleView.title(stationName);
            }
        }

        // A device missing from the cache ends the whole host activity, not just this fragment.
        String deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (device == null) {
            fragmentManager.finish();
        } else {
            updateView();
        }
    }

    private void updateView() {
    }

    @Override
    public void onClickView(View v) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_album;
    }

}
