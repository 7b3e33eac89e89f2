/*
 * Sends two raw-text HTTP calls through OkGo and passes each result to a CommonApiListener. The
 * first is a GET to an address the caller supplies, with the stored app token added as a query
 * parameter. The second is a multipart POST of a local file. Callers reach the class through the
 * lazily created shared instance from getInstance. Neither call parses the body. On success the
 * plain text is handed on, and any transport or server error is reported as code -1 with the
 * localized Service_Error text.
 */
package com.elralio.smarthome.support.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;

import java.io.File;

/**
 * Desc: 获取数据的统一API层
 */

public class DataApiUnit {
    private static DataApiUnit _instance;

    /**
     * The instance is built on the first call. The second null check inside the lock stops a
     * thread that waited on the lock from building another one.
     */
    public static DataApiUnit getInstance() {
        if (_instance == null) {
            synchronized (DataApiUnit.class) {
                if (_instance == null) {
                    _instance = new DataApiUnit();
                }
            }
        }
        return _instance;
    }

    private DataApiUnit() {

    }

    /**
     * 仅用于H5 请求
     */
    public void doH5HttpGet(String url, final CommonApiListener<String> listener) {
        // The token is read again on every call, so a token saved after login is used by the next
        // request.
        String token = AppPrefs.getInstance().getAppToken();
        OkGo.<String>get(url)
            .tag(this)
            .params("token", token)
            .execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    listener.onSuccess(response.body());
                }

                @Override
                public void onError(Response<String> response) {
                    // In this method the listener is told before the base callback's error
                    // handling runs, which is the reverse of the order in uploadAvatar.
                    String errString = MainApplication.getInstance().getString(R.string.Service_Error);
                    listener.onFail(-1, errString);
                    super.onError(response);
                }
            });
    }

    public void uploadAvatar(String path, final CommonApiListener<String> listener) {
        // Unlike doH5HttpGet, this sends no token and sets no tag. The file goes up as a part
        // named file.
        OkGo.<String>post(ApiConstant.url_app_upload_file)
            .params("file", new File(path))
            .execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    listener.onSuccess(response.body());
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    String errString = MainApplication.getInstance().getString(R.string.Service_Error);
                    listener.onFail(-1, errString);
                }
            });
    }



}
