/*
 * Client for the community service: login and fetching the main navigation index. Requests are
 * posted as form parameters through OkGo with a plain StringCallback. Each body is parsed by hand
 * with fastjson into a ResponseBean of the needed type, so it does not go through the shared
 * WApiCallback. A server-side failure forwards the server's result code; a transport error gives
 * -1 with the localized Service_Error string.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.tc.NavigationBean;

public class CommunityApiUnit {
    private static CommunityApiUnit instance;

    /**
     * Lazily creates the single instance, testing again under the class lock so concurrent first
     * calls build one.
     */
    public static CommunityApiUnit getInstance() {
        if (instance == null) {
            synchronized (CommunityApiUnit.class) {
                if (instance == null) {
                    instance = new CommunityApiUnit();
                }
            }
        }
        return instance;
    }

    private CommunityApiUnit() {
    }

    public void login(String account, String password, String loginType, String deviceToken,
                      String lat, String lng, final CommonApiListener<String> listener){
        // Form fields use the short keys "m" and "p" for account and password, plus the caller's
        // login type, push token and coordinates. Each put passes an empty replace-flag array, so
        // OkGo's default replace behaviour applies.
        HttpParams params = new HttpParams();
        params.put("m", account, new boolean[0]);
        params.put("p", password, new boolean[0]);
        params.put("loginType", loginType, new boolean[0]);
        params.put("deviceToken", deviceToken, new boolean[0]);
        params.put("lat", lat, new boolean[0]);
        params.put("lng", lng, new boolean[0]);
        // Fixed protocol values sent on every login, with an empty third-party account.
        params.put("version", "1", new boolean[0]);
        params.put("app", "4", new boolean[0]);
        params.put("isThird", "1", new boolean[0]);
        params.put("thirdAccount", "", new boolean[0]);
        OkGo.<String>post(ApiConstant.url_community_login)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The TypeReference keeps the generic type at runtime, so "data" is parsed
                        // as a String and not as a raw JSON object.
                        ResponseBean<String> res = JSON.parseObject(response.body(), new TypeReference<ResponseBean<String>>(){});
                        if (res.isSuccess()){
                            listener.onSuccess(res.data);
                        }else {
                            listener.onFail(res.getResultCode(), res.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Posts only the account and expects a NavigationBean in the response's data field.
     */
    public void getMainIndex(String account, final CommonApiListener<NavigationBean> listener){
        HttpParams params = new HttpParams();
        params.put("account", account, new boolean[0]);
        OkGo.<String>post(ApiConstant.url_community_get_main_index)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Parsed the same way as login, with the type reference set to
                        // NavigationBean.
                        ResponseBean<NavigationBean> res = JSON.parseObject(response.body(), new TypeReference<ResponseBean<NavigationBean>>(){});
                        if (res.isSuccess()){
                            listener.onSuccess(res.data);
                        }else {
                            listener.onFail(res.getResultCode(), res.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

}
