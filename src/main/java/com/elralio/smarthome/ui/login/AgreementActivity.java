package com.elralio.smarthome.ui.login;

import android.content.Context;
import android.content.Intent;

import com.elralio.smarthome.support.h5.CommonWebActivity;

/**
 * 显示 assets 中的协议页面
 */
public class AgreementActivity extends CommonWebActivity {

    /**
     * @param path assets 中的页面路径，例如 agreement/agreement_zh_cn.html
     */
    public static void start(Context context, String title, String path) {
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", "file:///android_asset/" + path);
        context.startActivity(intent);
    }
}
