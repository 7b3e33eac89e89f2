/*
 * Singleton client for two account requests: one fetches navigation data for an account, the other
 * logs in. Each method puts its arguments into HttpParams, posts them through OkGo to a URL from
 * ApiUrls, and parses the string body itself with fastjson into a ResponseBean. The ResultCallback
 * then hears the outcome: the data on success, the server's result code and description when the
 * server rejects the request, or -1 with the Service_Error text when the request fails. Requests
 * run asynchronously, so the callback fires after the method has returned.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.tc.NavigationBean;
import com.xinqihome.smarthome.R;

public class AccountApi {
    private static AccountApi instance;

    private AccountApi() {

    }

    /**
     * Creates the instance lazily on first use; every later call returns that same object.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            synchronized (AccountApi.class) {
                // Checked again under the lock so two threads that both saw null before locking do
                // not each create an instance.
                if (instance == null) {
                    instance = new AccountApi();
                }
            }
        }
        return instance;
    }

    /**
     * 导航数据
     */
    public void fetchNavigation(String userId, final ResultCallback<NavigationBean> callback) {
        // Parameters are sent as a form body, not a query string, because the request below is
        // built with post() and cast to PostRequest.
        HttpParams params = new HttpParams();
        params.put("account", userId);
        ((PostRequest) OkGo.post(ApiUrls.tcUserIndexUrl).params(params))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        // The base class's error handling runs before the caller is notified.
                        super.onError(response);
                        // -1 marks a failure that produced no server result code, paired with a
                        // localized generic message.
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The anonymous TypeReference keeps the NavigationBean type argument at
                        // run time, so fastjson builds data as that bean rather than as a plain
                        // JSON object.
                        ResponseBean<NavigationBean> bean = JSON.parseObject(response.body(), new TypeReference<ResponseBean<NavigationBean>>() {});
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            // Server rejection: the server's own code and description are
                            // forwarded unchanged.
                            callback.onFailure(bean.getResultCode(), bean.resultDesc);
                        }
                    }
                });
    }

    /**
     * 用户登录
     */
    public void login(String mode, String password, String loginType, String deviceToken, String lat, String lng,  final ResultCallback<String> callback) {
        HttpParams params = new HttpParams();
        params.put("m", mode);
        params.put("p", password);
        params.put("loginType", loginType);
        params.put("deviceToken", deviceToken);
        params.put("lat", lat);
        params.put("lng", lng);
        // These last entries are constants sent with every login, whatever the arguments.
        params.put("version", "1");
        params.put("app", "4");
        params.put("isThird", "1");
        params.put("thirdAccount", "");
        ((PostRequest) OkGo.post(ApiUrls.tcLoginUrl).params(params))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Here data is parsed as a String, so the login result reaches the caller
                        // as that single string value.
                        ResponseBean<String> bean = JSON.parseObject(response.body(), new TypeReference<ResponseBean<String>>() {});
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            callback.onFailure(bean.getResultCode(), bean.resultDesc);
                        }
                    }
                });
    }
}
