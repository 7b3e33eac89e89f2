/*
 * Shows a web page under a title bar. start packs the title and URL into the intent extras, and
 * initView reads them back to set the title, wire the back button to this activity and load the
 * page.
 */
package com.elralio.smarthome.support.h5;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

/**
 * 显示网页(标题 + 链接)
 */
public class CommonWebActivity extends BaseActivity {

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTitle(getIntent().getStringExtra("title")).enableBack(this);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClickView(View v) {
    }
}
