/*
 * Account calls to the user endpoints: loading the signed-in user's profile, looking up a user by
 * phone, changing the nickname and uploading an avatar file. BaseResponseCallback signs and parses
 * every request; the GET calls sign their parameter map and the JSON post signs its body string.
 * On success, fetchUserInfo also stores the profile in AppPrefs and posts an AccountEvent on the
 * default EventBus.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.UserBean;
import com.elralio.smarthome.support.event.AccountEvent;
import com.xinqihome.smarthome.R;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UserApi {
    private static UserApi instance;

    private UserApi() {
    }

    /**
     * Lazily created singleton, guarded by a second check inside the class-level lock.
     */
    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null)
                    instance = new UserApi();
            }
        }
        return instance;
    }

    /**
     * Sends the stored app token as the only query parameter and the only signing input.
     */
    public void fetchUserInfo(final ResultCallback<UserBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        String token = AppPrefs.getInstance().getAppToken();
        params.put("token", token);

        OkGo.<ResponseBean<UserBean>>get(ApiUrls.userInfoUrl)
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<UserBean>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<UserBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<UserBean>> response) {
                        ResponseBean<UserBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            UserBean accountBean = responseBean.data;
                            // The profile is saved as a JSON string before the id is set, so the
                            // stored info and the stored account id come from the same reply.
                            String userInfo = JSON.toJSONString(accountBean);
                            AppPrefs.getInstance().setCurrentAccountInfo(userInfo);
                            // The phone number is stored as the current account id only when data
                            // is present.
                            if (accountBean != null)
                                AppPrefs.getInstance().setCurrentAccountId(accountBean.phone);
                            // The caller's callback runs before the AccountEvent is posted, and
                            // both receive the same bean.
                            callback.onSuccess(accountBean);
                            EventBus.getDefault().post(new AccountEvent(1, accountBean));
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Does a GET on ApiUrls.userInfoByPhoneUrl with the phone number and a fixed country code, and
     * returns the parsed UserBean.
     */
    public void sendPhoneCode(String phone, final ResultCallback<UserBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The country code is always the constant "86", not a value from the caller.
        params.put("phoneCountryCode", "86");

        OkGo.<ResponseBean<UserBean>>get(ApiUrls.userInfoByPhoneUrl)
                .params(params)
                .execute(new BaseResponseCallback<ResponseBean<UserBean>>(params) {
                    @Override
                    public void onError(Response<ResponseBean<UserBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<UserBean>> response) {
                        ResponseBean<UserBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Posts only the nick field as a JSON body; the method itself adds no user id.
     */
    public void updateNickname(String nick, final ResultCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("nick", nick);

        JSONObject actionArgs = (JSONObject) JSON.toJSON(map);
        String argsStr = actionArgs.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.userInfoUpdateUrl)
                .upJson(argsStr)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(argsStr) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            // Server-side failures report -1 here, while fetchUserInfo,
                            // sendPhoneCode and uploadFile pass on the result code.
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Sends the file as a multipart part named "file", built from the path. The method does not
     * check here whether the file exists.
     */
    public void uploadFile(String filePath, final ResultCallback<Object> callback) {
        OkGo.<ResponseBean<Object>>post(ApiUrls.avatarUpdateUrl)
                .params("file", new File(filePath))
                .execute(new BaseResponseCallback<ResponseBean<Object>>("") {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            // The server's result code is passed on, unlike updateNickname, which
                            // reports -1.
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }
                });
    }
}
