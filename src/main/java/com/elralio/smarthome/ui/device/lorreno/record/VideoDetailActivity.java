/*
 * Plays one video in a VideoView with the standard media controller. The path and title come
 * through intent extras set by start. Playback begins as soon as the view is set up and pauses
 * whenever the screen goes to the background.
 */
package com.elralio.smarthome.ui.device.lorreno.record;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

/**
 * Plays one saved video; the title is its date and time.
 */
public class VideoDetailActivity extends BaseActivity {

    private TitleView titleView;
    private VideoView videoView;

    /**
     * Sets both extras read by initView: path becomes the video URI and title becomes the title
     * bar text.
     */
    public static void start(Context context, String path, String title) {
        context.startActivity(new Intent(context, VideoDetailActivity.class)
                .putExtra("path", path)
                .putExtra("title", title));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getIntent().getStringExtra("title"))
                .setLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // The path extra must be present, because Uri.parse does not accept null.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
        videoView.start();
    }

    @Override
    protected void onPause() {
        // Pauses playback before the superclass call so the video stops when another screen covers
        // this one.
        videoView.pause();
        super.onPause();
    }

    /**
     * This screen has no views routed here.
     */
    @Override
    public void onClickView(View v) {

    }
}
