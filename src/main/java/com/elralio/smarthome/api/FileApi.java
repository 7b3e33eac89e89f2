package com.elralio.smarthome.api;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.xinqihome.smarthome.R;

import java.io.File;

/**
 * Singleton for raw file and URL requests. The responses here are handed back as unparsed strings.
 */
public class FileApi {
    private static FileApi instance;

    private FileApi() {

    }

    public static FileApi getInstance() {
        if (instance == null) {
            synchronized (FileApi.class) {
                if (instance == null) {
                    instance = new FileApi();
                }
            }
        }
        return instance;
    }

    /**
     * 带token获取url响应
     */
    public void fetchWithToken(String url, final ApiCallback<String> callback) {
        ((b.c.a.l.a_2) ((b.c.a.l.a_2) b.c.a.a_2.b(url).y(this))
                .w("token", AppPrefs.getInstance().getAppToken()))
                .g(new b.c.a.d.c_2() {
                    @Override
                    public void onSuccess(b.c.a.k.e_2<String> response) {
                        // The body goes to the caller as-is, with no ResponseBean check, so
                        // server-side failures arrive through onSuccess.
                        callback.onSuccess(response.a());
                    }

                    @Override
                    public void onError(b.c.a.k.e_2<String> response) {
                        String errMessage = MainApplication.getInstance().getString(R.string.Service_Error);
                        callback.onFailure(-1, errMessage);
                        // Unlike the other handlers, the caller is notified before the superclass
                        // error handling runs.
                        super.onError(response);
                    }
                });
    }

    /**
     * 上传文件
     */
    public void uploadFile(String filePath, ApiCallback<String> callback) {
        ((b.c.a.l.b_2) b.c.a.a_2.m(ApiUrls.uploadFileUrl)
                .A("file", new File(filePath)))
                .g(new b.c.a.d.c_2() {

                    @Override
                    public void onError(b.c.a.k.e_2<String> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(b.c.a.k.e_2<String> response) {
                        callback.onSuccess(response.a());
                    }
                });
    }
}
