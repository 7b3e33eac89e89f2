package com.elralio.smarthome.ui.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.support.view.TitleView;
import com.xinqihome.smarthome.R;

/**
 * 显示 assets 中的协议页面
 */
public class AgreementActivity extends BaseActivity {

    /**
     * @param path assets 中的页面路径，例如 agreement/agreement_zh_cn.html
     */
    public static void start(Context context, String title, String path) {
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("path", path);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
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
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("path"));
    }

    @Override
    public void onClickView(View v) {
    }
}
