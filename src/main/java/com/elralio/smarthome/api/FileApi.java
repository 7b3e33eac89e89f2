/*
 * Singleton for requests whose response is passed on as a raw string, with no result code checked.
 * fetchWithToken sends a GET to any caller-given URL, tagged with this instance and carrying the
 * stored app token as a token parameter read when the request is built; uploadFile posts one local
 * file as the multipart field file. Both report -1 and the Service_Error text on failure.
 */
package com.elralio.smarthome.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.xinqihome.smarthome.R;

import java.io.File;

public class FileApi {
    private static FileApi instance;

    private FileApi() {

    }

    /**
     * Lazily created singleton; the second check under the lock stops concurrent first calls from
     * creating two.
     */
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
    public void fetchWithToken(String url, final ResultCallback<String> callback) {
        ((GetRequest) ((GetRequest) OkGo.get(url).tag(this))
                .params("token", AppPrefs.getInstance().getAppToken()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is passed unparsed, so an error described inside a successful
                        // HTTP response still arrives here as success.
                        callback.onSuccess(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        String errMessage = MainApplication.getInstance().getString(R.string.Service_Error);
                        callback.onFailure(-1, errMessage);
                        // Here the base handling runs after the caller is notified, the reverse of
                        // uploadFile's order.
                        super.onError(response);
                    }
                });
    }

    /**
     * 上传文件
     */
    public void uploadFile(String filePath, ResultCallback<String> callback) {
        ((PostRequest) OkGo.post(ApiUrls.uploadFileUrl)
                .params("file", new File(filePath)))
                .execute(new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // As with fetchWithToken, the raw server reply goes to the caller without
                        // being parsed.
                        callback.onSuccess(response.body());
                    }
                });
    }
}
