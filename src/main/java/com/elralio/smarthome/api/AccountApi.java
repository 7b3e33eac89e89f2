package com.elralio.smarthome.api;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.tc.NavigationBean;
import com.xinqihome.smarthome.R;

/**
 * Singleton wrapper for account requests; each call posts form parameters and reports back through
 * the given ApiCallback.
 */
public class AccountApi {
    private static AccountApi instance;

    private AccountApi() {

    }

    /**
     * Lazily creates the one instance with double-checked locking. The field is not volatile, so
     * it relies on the lock for first creation only.
     */
    public static AccountApi getInstance() {
        if (instance == null) {
            synchronized (AccountApi.class) {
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
    public void fetchNavigation(String userId, final ApiCallback<NavigationBean> callback) {
        // Parameters are sent as a form body, not a query string, because the request below is
        // built with m() and cast to b_2.
        b.c.a.k.c_2 params = new b.c.a.k.c_2();
        params.i("account", userId);
        ((b.c.a.l.b_2) b.c.a.a_2.m(ApiUrls.tcUserIndexUrl).v(params))
                .g(new b.c.a.d.c_2() {
                    @Override
                    public void onError(b.c.a.k.e_2<String> response) {
                        super.onError(response);
                        // Any transport-level error is reported as code -1 with the generic
                        // service-error string; the server's body is not read.
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(b.c.a.k.e_2<String> response) {
                        // The raw body string is parsed into ResponseBean<NavigationBean>. The
                        // anonymous subclass keeps the generic type for the parser.
                        ResponseBean<NavigationBean> bean = b.a.a.a_2.p(response.a(), new b.a.a.n<ResponseBean<NavigationBean>>() {});
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            // Business failures pass the server's result code and resultDesc
                            // through unchanged, so callers can map them with ResultCodeMessages.
                            callback.onFailure(bean.getResultCode(), bean.resultDesc);
                        }
                    }
                });
    }

    /**
     * 用户登录
     */
    public void login(String mode, String password, String loginType, String deviceToken, String lat, String lng,  final ApiCallback<String> callback) {
        // The last four fields are sent with fixed values on every login, whatever the caller
        // passes.
        b.c.a.k.c_2 params = new b.c.a.k.c_2();
        params.i("m", mode);
        params.i("p", password);
        params.i("loginType", loginType);
        params.i("deviceToken", deviceToken);
        params.i("lat", lat);
        params.i("lng", lng);
        params.i("version", "1");
        params.i("app", "4");
        params.i("isThird", "1");
        params.i("thirdAccount", "");
        ((b.c.a.l.b_2) b.c.a.a_2.m(ApiUrls.tcLoginUrl).v(params))
                .g(new b.c.a.d.c_2() {
                    @Override
                    public void onError(b.c.a.k.e_2<String> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(b.c.a.k.e_2<String> response) {
                        ResponseBean<String> bean = b.a.a.a_2.p(response.a(), new b.a.a.n<ResponseBean<String>>() {});
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            callback.onFailure(bean.getResultCode(), bean.resultDesc);
                        }
                    }
                });
    }
}
