/*
 * Hosts third-party registration: it plays a looping raw-resource video as the background and,
 * only when no ThirdPartyPhoneFragment is found, loads one as the root into layout_container.
 */
package com.elralio.smarthome.ui.login;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;

public class ThirdPartyRegisterActivity extends BaseStackActivity {
    private VideoView videoView;

    @Override
    public boolean useLightStatusBar() {
        return false;
    }

    @Override
    public boolean isTranslucentSupported() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoView = findViewById(R.id.video_view);
        // The video is addressed through an android.resource URI made of this package's name and a
        // numeric resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131689472"));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts once the player is prepared and then repeats because of
                // setLooping.
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });

        // After a recreation a fragment may already be restored, so a new root is loaded only when
        // none is found, which avoids a second copy.
        ThirdPartyPhoneFragment fragment = findFragment(ThirdPartyPhoneFragment.class);
        if (fragment == null) {
            loadRootFragment(R.id.layout_container, new ThirdPartyPhoneFragment());
        }
    }

    @Override
    public void onClickView(View v) {
    }
}
