/*
 * Singleton client for the signed-in user's account: it changes the nickname, uploads an avatar
 * image file, fetches the current account and looks up another account by phone number. Each call
 * pairs a WApiCallback with an OkGo request. It reports to a CommonApiListener as
 * onSuccess(res.data), as onFail with a code, or as onFail(-1, Service_Error) on request error.
 * getUserInfo also caches the returned account in AppPrefs and posts an AccountEvent to EventBus
 * subscribers.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.event.AccountEvent;
import com.elralio.smarthome.prefs.AppPrefs;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UserApiUnit {

    /**
     * The single shared instance, built lazily by getInstance.
     */
    private static UserApiUnit instance;

    public static UserApiUnit getInstance() {
        if (instance == null) {
            synchronized (UserApiUnit.class) {
                if (instance == null)
                    instance = new UserApiUnit();
            }
        }
        return instance;
    }

    private UserApiUnit() {
    }

    /**
     * update user info
     */
    public void updateUserInfo(String nick, final CommonApiListener listener) {
        // Only nick is sent; unlike the share calls, no uid is added here.
        HashMap<String, String> params = new HashMap<>();
        params.put("nick", nick);
        // The same serialized string is signed by the callback and uploaded, so the two cannot
        // drift apart.
        String body = JSON.toJSON(params).toString();

        WApiCallback<ResponseBean<Object>> callback = new WApiCallback<ResponseBean<Object>> (body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> res = response.body();
                if (res.isSuccess()) {
                    // 修改成功
                    listener.onSuccess(res.data);
                } else {
                    // 修改失败, 给出提示
                    listener.onFail(-1, res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        OkGo.<ResponseBean<Object>>post(ApiConstant.url_user_update_info).upJson(body).execute(callback);
    }

    /**
     * upload avatar.
     */
    public void uploadAvatar(String url, final CommonApiListener<Object> listener) {
        // Built with an empty body string rather than a params map; because that string is
        // non-null, onStart takes the signWithKey branch, and the file field is not part of what
        // is signed.
        WApiCallback<ResponseBean<Object>> callback = new WApiCallback<ResponseBean<Object>> ("") {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> res = response.body();
                if (res.isSuccess()) {
                    // 修改成功
                    listener.onSuccess(res.data);
                } else {
                    // 修改失败, 给出提示
                    listener.onFail(res.getResultCode(), res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        // The local path is wrapped in a File and sent as the form field "file".
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_user_update_avatar)
                .params("file", new File(url))
                .execute(callback);
    }


    /**
     * get current logged in account info.
     */
    public void getUserInfo(final CommonApiListener<UserBean> listener) {
        // 获取服务器账户信息
        HashMap<String, String> params = new HashMap<>();
        // The current account is selected by the app token from AppPrefs, not by uid.
        params.put("token", AppPrefs.getInstance().getAppToken());

        WApiCallback<ResponseBean<UserBean>> callback = new WApiCallback<ResponseBean<UserBean>> (params) {
            @Override
            public void onSuccess(Response<ResponseBean<UserBean>> response) {
                ResponseBean<UserBean> res = response.body();
                if (res.isSuccess()) {
                    // storage
                    UserBean userBean = res.data;
                    // The account is cached as JSON before the listener and the AccountEvent run,
                    // so both see the new data in AppPrefs.
                    String userJson = JSON.toJSONString(userBean);
                    AppPrefs.getInstance().setCurrentAccountInfo(userJson);
                    // A null data field is still written as the account JSON, but the stored
                    // account id, which is the bean's phone, is only replaced when a bean is
                    // present.
                    if (userBean != null) {
                        AppPrefs.getInstance().setCurrentAccountId(userBean.phone);
                    }

                    // return
                    listener.onSuccess(userBean);

                    // notify
                    EventBus.getDefault().post(new AccountEvent(1, userBean));
                } else {
                    // Fail
                    listener.onFail(res.getResultCode(), res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<UserBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        OkGo.<ResponseBean<UserBean>>get(ApiConstant.url_user_info).params(params).execute(callback);
    }

    public void getUserInfoByPhone(String phone, final CommonApiListener<UserBean> listener) {
        // 按手机号获取账户信息
        HashMap<String, String> params = new HashMap<>();
        // Looks up another account by phone and returns it without touching the cached current
        // account.
        params.put("phone", phone);
        // The country code is always sent as "86", whatever number is passed.
        params.put("phoneCountryCode", "86");

        WApiCallback<ResponseBean<UserBean>> callback = new WApiCallback<ResponseBean<UserBean>> (params) {
            @Override
            public void onSuccess(Response<ResponseBean<UserBean>> response) {
                ResponseBean<UserBean> res = response.body();
                if (res.isSuccess()) {
                    // return
                    listener.onSuccess(res.data);
                } else {
                    // Fail
                    listener.onFail(res.getResultCode(), res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<UserBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        OkGo.<ResponseBean<UserBean>>get(ApiConstant.url_get_user_info_by_phone).params(params).execute(callback);
    }
}
