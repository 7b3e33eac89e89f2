/*
 * Singleton client for lock and lock-camera requests. Lookups send a HashMap as GET query
 * parameters; changes build a fastjson JSONObject, serialise it and post it as a JSON body; the
 * avatar goes as a multipart file. BaseResponseCallback delivers a typed ResponseBean to each
 * onSuccess, and the ResultCallback gets the data on success or -1 with a message otherwise. Only
 * uploadAvatar forwards the server's own result code when the server rejects a request.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.AvatarUrlBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.lock.ICamGetSipInfoBean;
import com.elralio.smarthome.support.api.bean.lock.LockKeyListBean;
import com.elralio.smarthome.support.api.bean.lock.SeedBean;
import com.xinqihome.smarthome.R;

import java.io.File;
import java.util.HashMap;

public class LockApi {
    private static LockApi instance;

    private LockApi() {

    }

    /**
     * Lazy singleton; the second null check inside the class lock keeps two threads racing on
     * first use from each creating an instance.
     */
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
    public void getCameraSeed(String uId, String thingId, String cameraId, String deviceType, final ResultCallback<SeedBean> callback) {
        // These values are sent as GET query parameters through params(). A null value is put into the
        // map as-is.
        HashMap<String, String> params = new HashMap<>();
        params.put("uId",uId);
        params.put("thingId",thingId);
        params.put("cameraId", cameraId);
        params.put("deviceType", deviceType);

        // params(Map) turns each entry into a query parameter on the GET URL.
        GetRequest request = (GetRequest) OkGo.get(ApiUrls.cameraLockSeedUrl).params(params);

        // The map is also handed to the callback's constructor; the type argument makes
        // response.body() arrive as a ResponseBean of SeedBean.
        request.execute(new BaseResponseCallback<ResponseBean<SeedBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<SeedBean>> response) {
                ResponseBean<SeedBean> bean = response.body();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    // A server rejection is reported with -1, the same code as a transport
                    // failure, so callers can tell them apart only by the message: the server's
                    // resultDesc here versus Service_Error below.
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<SeedBean>> response) {
                super.onError(response);
                // Transport failure: base handling runs first, then the caller gets -1 and the
                // localized generic message; the other requests in this class follow the same
                // order.
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取sip信息
     */
    public void getSipInfo(String uId, String thingId, final ResultCallback<ICamGetSipInfoBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uId",uId);
        params.put("thingId",thingId);

        // Same GET pattern as the seed request, but only the user and thing ids are sent.
        GetRequest request = (GetRequest) OkGo.get(ApiUrls.cameraLockSipUrl).params(params);

        request.execute(new BaseResponseCallback<ResponseBean<ICamGetSipInfoBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<ICamGetSipInfoBean>> response) {
                ResponseBean<ICamGetSipInfoBean> bean = response.body();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    // Rejections again drop the server's result code in favour of -1.
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ICamGetSipInfoBean>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 获取列表
     */
    public void getLockKeyList(String thingId, final ResultCallback<LockKeyListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("thingId",thingId);

        // Only the thing id is sent; the whole key list comes back as one LockKeyListBean.
        GetRequest request = (GetRequest) OkGo.get(ApiUrls.lockKeyDetailsUrl).params(params);

        request.execute(new BaseResponseCallback<ResponseBean<LockKeyListBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<LockKeyListBean>> response) {
                ResponseBean<LockKeyListBean> bean = response.body();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<LockKeyListBean>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 添加用户
     */
    public void addLockKey(String thingId, String keyName, String avatar, int keyType, int keyRole, String keyId, long startTime, long endTime, final ResultCallback<Object> callback) {
        // Built as a JSON object and serialised by toJSONString(), so the numeric fields keep their number
        // types in the body.
        JSONObject params = new JSONObject();
        params.put("thingId", thingId);
        // The key name goes out under the JSON field name, not keyName.
        params.put("name", keyName);
        params.put("avatar", avatar);
        params.put("keyType", keyType);
        params.put("keyRole", keyRole);
        params.put("keyId", keyId);
        // The start and end times are sent as given, with no range or ordering check here.
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        String body = params.toJSONString();

        // upJson() sends the serialised string as the POST body; the same string is also handed to the
        // callback.
        PostRequest request = (PostRequest) OkGo.post(ApiUrls.addLockKeyDetailsUrl).upJson(body);

        request.execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.body();
                if (bean.isSuccess()) {
                    // On success data is typed Object, so callers get whatever the server put
                    // there, not a specific bean.
                    callback.onSuccess(bean.data);
                } else {
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 保存钥匙用户
     */
    public void updateLockKey(String thingId, String keyName, String userId, String avatar, Integer keyType, String keyId, final ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        params.put("thingId", thingId);
        params.put("name", keyName);
        params.put("userId", userId);
        params.put("avatar", avatar);
        // keyType is a boxed Integer here, so it may be null; fastjson's default serialisation
        // leaves null-valued fields out of the body, as it does for the string fields.
        params.put("keyType", keyType);
        params.put("keyId", keyId);
        String body = params.toJSONString();

        // Sent to the save URL, not the add URL; unlike addLockKey the body carries a userId and
        // no role or time window.
        PostRequest request = (PostRequest) OkGo.post(ApiUrls.saveLockKeyDetailsUrl).upJson(body);

        // As in addLockKey, the same serialised body string goes to the callback constructor.
        request.execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.body();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * 移除用户
     */
    public void removeLockUser(String thingId, String userId, final ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        params.put("thingId", thingId);
        params.put("userId", userId);
        String body = params.toJSONString();

        // Removal needs only the thing and user ids, posted as a JSON body like the other changes.
        PostRequest request = (PostRequest) OkGo.post(ApiUrls.removeLockUserUrl).upJson(body);

        request.execute(new BaseResponseCallback<ResponseBean<Object>>(body) {
            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> bean = response.body();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    callback.onFailure(-1, bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    public void uploadAvatar(String pickPath, final ResultCallback<AvatarUrlBean> callback) {
        // OkGo sends a File parameter as a multipart form part named file; the path is wrapped
        // without checking that the file exists.
        PostRequest request = (PostRequest) OkGo.post(ApiUrls.uploadUserAvatarUrl).params("file", new File(pickPath));


        request.execute(new BaseResponseCallback<ResponseBean<AvatarUrlBean>>("") {
            @Override
            public void onError(Response<ResponseBean<AvatarUrlBean>> response) {
                super.onError(response);
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }

            @Override
            public void onSuccess(Response<ResponseBean<AvatarUrlBean>> response) {
                ResponseBean<AvatarUrlBean> bean = response.body();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    // Unlike the other methods in this class, a rejection forwards the server's
                    // own result code.
                    callback.onFailure(bean.getResultCode(), bean.resultDesc);
                }
            }
        });
    }
}
