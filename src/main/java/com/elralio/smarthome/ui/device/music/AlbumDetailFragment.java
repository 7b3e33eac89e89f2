/*
 * Shows one album's songs by hosting a SongListFragment as the root child fragment under a title
 * bar. The title comes from the "name" argument when it is present. The device comes from the
 * cache by the host activity's "deviceId" extra, and the host activity closes when the device is
 * missing. The title bar's right icon opens DeviceMoreActivity for that device.
 */
package com.elralio.smarthome.ui.device.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.smarthome.base.BaseStackFragment;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.device.Device;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.ui.device.DeviceMoreActivity;
import com.xinqihome.smarthome.R;

public class AlbumDetailFragment extends BaseStackFragment {
    private TitleView titleView;

    private Device device;

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xwmusic_album;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if(args != null) {
            String title = args.getString("name");
            if(title != null) {
                // titleView is assigned in initView, so this relies on initView having run first.
                // Without a "name" argument, the fixed title set there stays.
                titleView.setTitle(title);
            }
        }
        String deviceId = fragmentManager.getIntent().getStringExtra("deviceId");
        device = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if(device == null){
            // Closes the whole host activity, because without a device the more-menu has nothing
            // to open.
            fragmentManager.finish();
            return;
        }
        initData();
    }

    private void initData(){

    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.title_view);
        titleView.setTitle("专辑").bindFragmentBack(this)
                .setRightIcon(R.mipmap.icon_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // device is read only when the icon is tapped, and by then initData has
                        // set it or the activity is finishing.
                        Intent intent = new Intent(fragmentManager, DeviceMoreActivity.class);
                        intent.putExtra("deviceId", device.deviceId);
                        startActivity(intent);
                    }
                });

        // After a restore the child fragment already exists, so adding it again would stack a
        // duplicate.
        BaseStackFragment songFragment = findChildFragment(SongListFragment.class);
        if(songFragment != null) {
            return;
        }
        songFragment = new SongListFragment();
        Bundle args = this.getArguments();
        if(args != null) {
            Bundle bundle = new Bundle();
            bundle.putString("albumName", args.getString("albumName"));
            // The song list receives this fragment's own argument bundle.
            songFragment.setArguments(args);
        }
        loadRootFragment(R.id.layout_container, songFragment);
    }

    @Override
    public void onClickView(View v) {

    }
}
