/*
 * Full-screen image viewer: start packs the file path and title into the intent, and initView
 * reads both back. The title goes on the TitleView, the path is loaded as a URI into the image
 * view, and the back icon finishes the activity.
 */
package com.elralio.smarthome.ui.device.lorreno.record;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

/**
 * Shows one saved capture full size; the title is its date and time.
 */
public class CaptureDetailActivity extends BaseActivity {

    private TitleView titleView;

    /**
     * Pass a non-null path, since Uri.parse(null) in initView throws.
     */
    public static void start(Context context, String path, String title) {
        context.startActivity(new Intent(context, CaptureDetailActivity.class)
                .putExtra("path", path)
                .putExtra("title", title));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture_detail;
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
        ImageView imageView = findViewById(R.id.iv_image);
        // A plain file path parses as a URI with no scheme, which ImageView loads as a file path;
        // content and file URIs load as well.
        imageView.setImageURI(Uri.parse(getIntent().getStringExtra("path")));
    }

    @Override
    public void onClickView(View v) {

    }
}
