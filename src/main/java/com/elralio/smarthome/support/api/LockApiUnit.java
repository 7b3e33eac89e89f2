/*
 * Wraps lock-key and camera-lock requests in one lazily created singleton. Each method builds
 * either a fastjson JSONObject, posted as a JSON body, or a HashMap, sent as query parameters. It
 * passes that same payload to a WApiCallback that yields a parsed ResponseBean. Every callback
 * follows one pattern. A body flagged as successful sends its data to the listener, a failed body
 * sends its resultDesc, and a transport or server error sends -1 with the localized Service_Error
 * text. For a failed body, only uploadAvatar forwards the server's own result code; the other
 * methods report -1 instead.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.AvatarUrlBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.lock.ICamGetSipInfoBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.support.api.bean.lock.SeedBean;

import java.io.File;
import java.util.HashMap;

/**
 * Desc: 智能门锁相关接口
 */

public class LockApiUnit {
    private static LockApiUnit _instance;


    /**
     * The instance is built on first use. The second null check inside the lock stops a thread
     * that waited on the lock from creating a second instance.
     */
    public static LockApiUnit getInstance() {
        if (_instance == null) {
            synchronized (LockApiUnit.class) {
                if (_instance == null) {
                    _instance = new LockApiUnit();
                }
            }
        }
        return _instance;
    }

    private LockApiUnit() {

    }

    public void addLockKeyDetails(String thingId, String name, String avatar, int keyType, int keyRole,
                                             String keyId, long startTime, long endTime,
                                             final CommonApiListener<Object> listener) {
        // Keys are spelled exactly as the server reads them. startTime and endTime are put as long
        // values, so they appear as JSON numbers, not strings.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thingId", thingId);
        jsonObject.put("name", name);
        jsonObject.put("avatar", avatar);
        jsonObject.put("keyType", keyType);
        jsonObject.put("keyRole", keyRole);
        jsonObject.put("keyId", keyId);
        jsonObject.put("startTime", startTime);
        jsonObject.put("endTime", endTime);
        // fastjson leaves null values out of the JSON text by default. A null name, avatar or
        // keyId therefore produces a body without that key.
        String json = jsonObject.toJSONString();

        // upJson sends the text as the request body with a JSON content type, not as form or query
        // parameters.
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_add_lock_key_details)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> body = response.body();
                        // On a failed body the listener gets -1 and resultDesc only, so callers of
                        // this method cannot tell server result codes apart.
                        if (body.isSuccess()) {
                            listener.onSuccess(body.data);
                        } else {
                            listener.onFail(-1, body.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        // Base handling runs before the listener is told. Every error path in this
                        // class uses this same order.
                        super.onError(response);
                        String error = MainApplication.getInstance().getString(R.string.Service_Error);
                        listener.onFail(-1, error);
                    }
                });
    }


    public void getCameraLockSeed(String uId, String thingId, String cameraId, String deviceType,
                                             final CommonApiListener<SeedBean> listener) {
        // All four values are strings and go out as GET query parameters under the same names.
        HashMap<String, String> params = new HashMap<>();
        params.put("uId", uId);
        params.put("thingId", thingId);
        params.put("cameraId", cameraId);
        params.put("deviceType", deviceType);
        OkGo.<ResponseBean<SeedBean>>get(ApiConstant.url_get_wl_camera_seed)
                .params(params)
                .execute(new WApiCallback<ResponseBean<SeedBean>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<SeedBean>> response) {
                        ResponseBean<SeedBean> body = response.body();
                        if (body.isSuccess()) {
                            // body.data is passed through unchanged as the SeedBean. Nothing
                            // checks whether it is present.
                            listener.onSuccess(body.data);
                        } else {
                            listener.onFail(-1, body.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<SeedBean>> response) {
                        super.onError(response);
                        String error = MainApplication.getInstance().getString(R.string.Service_Error);
                        listener.onFail(-1, error);
                    }
                });
    }

    public void getCameraLockSipInfo(String uId, String thingId, final CommonApiListener<ICamGetSipInfoBean> listener) {
        // Only the user and thing ids are sent here, whereas getCameraLockSeed also sends cameraId
        // and deviceType.
        HashMap<String, String> params = new HashMap<>();
        params.put("uId", uId);
        params.put("thingId", thingId);
        OkGo.<ResponseBean<ICamGetSipInfoBean>>get(ApiConstant.url_get_wl_camera_lock_sip)
                .params(params)
                .execute(new WApiCallback<ResponseBean<ICamGetSipInfoBean>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<ICamGetSipInfoBean>> response) {
                        ResponseBean<ICamGetSipInfoBean> body = response.body();
                        if (body.isSuccess()) {
                            listener.onSuccess(body.data);
                        } else {
                            listener.onFail(-1, body.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<ICamGetSipInfoBean>> response) {
                        super.onError(response);
                        String error = MainApplication.getInstance().getString(R.string.Service_Error);
                        listener.onFail(-1, error);
                    }
                });
    }


    public void removeLockKey(String thingId, String userId, final CommonApiListener<Object> listener) {
        // The key is removed by thingId plus userId, so this payload has no keyId, unlike the add
        // and save methods.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thingId", thingId);
        jsonObject.put("userId", userId);
        String json = jsonObject.toJSONString();
        // On success body.data is passed through untyped as an Object. Callers needing only the
        // outcome can ignore it.
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_remove_lock_user)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> body = response.body();
                        if (body.isSuccess()) {
                            listener.onSuccess(body.data);
                        } else {
                            listener.onFail(-1, body.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        String error = MainApplication.getInstance().getString(R.string.Service_Error);
                        listener.onFail(-1, error);
                    }
                });
    }

    /**
     * 上传头像
     */
    public void uploadAvatar(String path, final CommonApiListener<AvatarUrlBean> listener) {
        // Unlike DataApiUnit.uploadAvatar, which hands back raw text, this reply is parsed into a
        // ResponseBean carrying an AvatarUrlBean. The File is built from path without any check
        // that it exists.
        OkGo.<ResponseBean<AvatarUrlBean>>post(ApiConstant.url_upload_user_avatar)
            .params("file", new File(path))
            .execute(new WApiCallback<ResponseBean<AvatarUrlBean>>("") {
                @Override
                public void onSuccess(Response<ResponseBean<AvatarUrlBean>> response) {
                    ResponseBean<AvatarUrlBean> body = response.body();
                    if (body.isSuccess()) {
                        listener.onSuccess(body.data);
                    } else {
                        listener.onFail(body.getResultCode(), body.resultDesc);
                    }
                }

                @Override
                public void onError(Response<ResponseBean<AvatarUrlBean>> response) {
                    super.onError(response);
                    String errString = MainApplication.getInstance().getString(R.string.Service_Error);
                    listener.onFail(-1, errString);
                }
            });

    }


    /**
     * Unlike addLockKeyDetails, this identifies the key by userId and keyId and sends no keyRole
     * or time window. keyType is an Integer, so passing null leaves it out of the JSON.
     */
    public void saveLockKeyDetails(String thingId, String name, String userId, String avatar, Integer keyType,
                                              String keyId, final CommonApiListener<Object> listener) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thingId", thingId);
        jsonObject.put("name", name);
        jsonObject.put("userId", userId);
        jsonObject.put("avatar", avatar);
        jsonObject.put("keyType", keyType);
        jsonObject.put("keyId", keyId);
        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_save_lock_key_details)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> body = response.body();
                        // A successful save hands body.data on as an Object, in the same way as
                        // the add and remove calls.
                        if (body.isSuccess()) {
                            listener.onSuccess(body.data);
                        } else {
                            listener.onFail(-1, body.resultDesc);
                        }

                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        String error = MainApplication.getInstance().getString(R.string.Service_Error);
                        listener.onFail(-1, error);
                    }
                });
    }

    /**
     * Fetches the key list for one thing, identified only by thingId. The whole LockKeyListBean
     * goes to the listener on success.
     */
    public void getLockKeyDetails(String thingId, final CommonApiListener<LockKeyListBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("thingId", thingId);
        OkGo.<ResponseBean<LockKeyListBean>>get(ApiConstant.url_get_lock_key_details)
                .params(params)
                .execute(new WApiCallback<ResponseBean<LockKeyListBean>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<LockKeyListBean>> response) {
                        ResponseBean<LockKeyListBean> body = response.body();
                        if (body.isSuccess()) {
                            listener.onSuccess(body.data);
                        } else {
                            listener.onFail(-1, body.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<LockKeyListBean>> response) {
                        // As elsewhere, a transport failure yields -1 and the localized
                        // Service_Error text, whatever status the server returned.
                        super.onError(response);
                        String error = MainApplication.getInstance().getString(R.string.Service_Error);
                        listener.onFail(-1, error);
                    }
                });

    }

}
