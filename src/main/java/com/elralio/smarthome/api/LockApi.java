package com.elralio.smarthome.api;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.AvatarUrlBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.lock.ICamGetSipInfoBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.support.api.bean.lock.SeedBean;
import com.xinqihome.smarthome.R;

import java.io.File;
import java.util.HashMap;

/**
 * Singleton for lock and lock-camera requests. Reads send query parameters and writes send JSON
 * bodies.
 */
public class LockApi {
    private static LockApi instance;

    private LockApi() {

    }

    public static LockApi getInstance() {
        if (instance == null) {
            synchronized (LockApi.class) {
                if (instance == null) {
                    instance = new LockApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备种子
     */
    public void getCameraSeed(String uId, String thingId, String cameraId, String deviceType, final ApiCallback<SeedBean> callback) {
        // These values are sent as GET query parameters through x(). A null value is put into the
        // map as-is.
        HashMap<String, String> params = new HashMap<>();
        params.put("uId",uId);
        params.put("thingId",thingId);
        params.put("cameraId", cameraId);
        params.put("deviceType", deviceType);

        b.c.a.l.a_2 request = (b.c.a.l.a_2) b.c.a.a_2.b(ApiUrls.cameraLockSeedUrl).x(params);

        // The params are passed to BaseResponseCallback along with the request.
        request.g(new BaseResponseCallback<ResponseBean<SeedBean>>(params) {
            @Override
            public void onSuccess(b.c.a.k.e_2<ResponseBean<SeedBean>> response) {
                ResponseBean<SeedBean> bean = response.a();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    // In this class, business failures report -1 instead of the server's result
                    // code, except in uploadAvatar. Callers cannot tell them from transport errors
                    // by code alone.
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(b.c.a.k.e_2<ResponseBean<SeedBean>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取sip信息
     */
    public void getSipInfo(String uId, String thingId, final ApiCallback<ICamGetSipInfoBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uId",uId);
        params.put("thingId",thingId);

        b.c.a.l.a_2 request = (b.c.a.l.a_2) b.c.a.a_2.b(ApiUrls.cameraLockSipUrl).x(params);

        request.g(new BaseResponseCallback<ResponseBean<ICamGetSipInfoBean>>(params) {
            @Override
            public void onSuccess(b.c.a.k.e_2<ResponseBean<ICamGetSipInfoBean>> response) {
                ResponseBean<ICamGetSipInfoBean> bean = response.a();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(b.c.a.k.e_2<ResponseBean<ICamGetSipInfoBean>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取列表
     */
    public void getLockKeyList(String thingId, final ApiCallback<LockKeyListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("thingId",thingId);

        b.c.a.l.a_2 request = (b.c.a.l.a_2) b.c.a.a_2.b(ApiUrls.lockKeyDetailsUrl).x(params);

        request.g(new BaseResponseCallback<ResponseBean<LockKeyListBean>>(params) {
            @Override
            public void onSuccess(b.c.a.k.e_2<ResponseBean<LockKeyListBean>> response) {
                ResponseBean<LockKeyListBean> bean = response.a();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(b.c.a.k.e_2<ResponseBean<LockKeyListBean>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 添加用户
     */
    public void addLockKey(String thingId, String keyName, String avatar, int keyType, int keyRole, String keyId, long startTime, long endTime, final ApiCallback<Object> callback) {
        // Built as a JSON object and serialised by a(), so the numeric fields keep their number
        // types in the body.
        b.a.a.e_2 params = new b.a.a.e_2();
        params.put("thingId", thingId);
        params.put("name", keyName);
        params.put("avatar", avatar);
        params.put("keyType", keyType);
        params.put("keyRole", keyRole);
        params.put("keyId", keyId);
        // startTime and endTime are sent as given; no unit conversion or range check is done here.
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        String body = params.a();

        // B() sends the serialised string as the POST body; the same string is also handed to the
        // callback.
        b.c.a.l.b_2 request = (b.c.a.l.b_2) b.c.a.a_2.m(ApiUrls.addLockKeyDetailsUrl).B(body);

        request.g(new BaseResponseCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(b.c.a.k.e_2<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.a();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(b.c.a.k.e_2<ResponseBean<Object>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 保存钥匙用户
     */
    public void updateLockKey(String thingId, String keyName, String userId, String avatar, Integer keyType, String keyId, final ApiCallback<Object> callback) {
        // keyType is an Integer and may be null, in which case the JSON serialiser decides whether
        // the key appears at all.
        b.a.a.e_2 params = new b.a.a.e_2();
        params.put("thingId", thingId);
        params.put("name", keyName);
        params.put("userId", userId);
        params.put("avatar", avatar);
        params.put("keyType", keyType);
        params.put("keyId", keyId);
        String body = params.a();

        b.c.a.l.b_2 request = (b.c.a.l.b_2) b.c.a.a_2.m(ApiUrls.saveLockKeyDetailsUrl).B(body);

        request.g(new BaseResponseCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(b.c.a.k.e_2<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.a();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(b.c.a.k.e_2<ResponseBean<Object>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 移除用户
     */
    public void removeLockUser(String thingId, String userId, final ApiCallback<Object> callback) {
        b.a.a.e_2 params = new b.a.a.e_2();
        params.put("thingId", thingId);
        params.put("userId", userId);
        String body = params.a();

        b.c.a.l.b_2 request = (b.c.a.l.b_2) b.c.a.a_2.m(ApiUrls.removeLockUserUrl).B(body);

        request.g(new BaseResponseCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(b.c.a.k.e_2<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.a();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(b.c.a.k.e_2<ResponseBean<Object>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * Multipart upload under the field "file". The callback gets an empty string in place of the
     * request parameters.
     */
    public void uploadAvatar(String pickPath, final ApiCallback<AvatarUrlBean> callback) {
        b.c.a.l.b_2 request = (b.c.a.l.b_2) b.c.a.a_2.m(ApiUrls.uploadUserAvatarUrl).A("file", new File(pickPath));


        request.g(new BaseResponseCallback<ResponseBean<AvatarUrlBean>>("") {
            @Override
            public void onError(b.c.a.k.e_2<ResponseBean<AvatarUrlBean>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(b.c.a.k.e_2<ResponseBean<AvatarUrlBean>> response) {
                ResponseBean<AvatarUrlBean> bean = response.a();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    // This is the only handler in this class that passes the server's result code
                    // on a business failure.
                    callback.onFailure(bean.getResultCode(), bean.resultDesc);
                }
            }
        });
    }
}
