/*
 * Wraps the server's push-notification settings endpoints behind a lazily created singleton and
 * turns each HTTP result into a ResultCallback success or failure. Three read methods send GET
 * query parameters, and three write methods POST a JSON body. Every request carries the user id
 * read from AppPrefs at call time. When the server rejects a request, the callback receives
 * resultDesc, while a transport error always reports -1 with the localized Service_Error string.
 * The only local state touched is the push switch that loadUserPushInfo stores in AppPrefs before
 * it hands the data on.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.UserPushInfo;
import com.xinqihome.smarthome.R;

import java.util.HashMap;

public class PushRepository {
    /**
     * Holds the one shared instance and stays null until the first getInstance call.
     */
    private static PushRepository instance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private PushRepository() {

    }

    /**
     * Creates the instance lazily with double-checked locking. The outer null test skips the lock
     * once the instance exists, and the inner test stops two threads that both saw null from each
     * building one.
     */
    public static PushRepository getInstance() {
        if(instance == null) {
            synchronized(PushRepository.class) {
                if(instance == null) {
                    instance = new PushRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches push settings for one thing, sending uid, thingId and pushType as GET query
     * parameters. For example, a pushType of 3 goes out as the string "3". A rejected request
     * passes the server's own result code to onFailure, unlike the set methods below, which use
     * -1.
     */
    public void loadThingPushInfo(String thingId, int pushType, final ResultCallback<UserPushInfo> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("thingId", thingId);
        args.put("pushType", String.valueOf(pushType));

        OkGo.<ResponseBean<UserPushInfo>>get(ApiUrls.thingPushInfoUrl)
                .params(args)
                .execute(new BaseResponseCallback<ResponseBean<UserPushInfo>>(args) {

                    @Override
                    public void onSuccess(Response<ResponseBean<UserPushInfo>> res) {
                        ResponseBean<UserPushInfo> bean = res.body();
                        // isSuccess picks the callback branch; on success the data object is
                        // forwarded unchanged.
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            callback.onFailure(bean.getResultCode(), bean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<UserPushInfo>> res) {
                        // The superclass handler runs first. The caller then gets a fixed -1 code
                        // and the localized Service_Error text, whatever the underlying error was.
                        super.onError(res);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Same request shape as loadThingPushInfo but without thingId, and sent to
     * thingTypePushInfoUrl instead.
     */
    public void loadPushInfo(int pushType, final ResultCallback<UserPushInfo> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("pushType", String.valueOf(pushType));

        OkGo.<ResponseBean<UserPushInfo>>get(ApiUrls.thingTypePushInfoUrl)
                .params(args)
                .execute(new BaseResponseCallback<ResponseBean<UserPushInfo>>(args) {

                    @Override
                    public void onSuccess(Response<ResponseBean<UserPushInfo>> res) {
                        ResponseBean<UserPushInfo> bean = res.body();
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            callback.onFailure(bean.getResultCode(), bean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<UserPushInfo>> res) {
                        super.onError(res);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Loads the user's push settings using only uid. On success it updates the stored push
     * preference before calling back, so a callback that reads AppPrefs already sees the new
     * value.
     */
    public void loadUserPushInfo(final ResultCallback<UserPushInfo> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("uid", AppPrefs.getInstance().getUserId());

        OkGo.<ResponseBean<UserPushInfo>>get(ApiUrls.userPushInfoUrl)
                .params(args)
                .execute(new BaseResponseCallback<ResponseBean<UserPushInfo>>(args) {

                    @Override
                    public void onSuccess(Response<ResponseBean<UserPushInfo>> response) {
                        ResponseBean<UserPushInfo> bean = response.body();
                        if (bean.isSuccess()) {
                            // The first entry carries the user's global push switch
                            if (bean.data.pushInfos != null && bean.data.pushInfos.size() > 0) {
                                // When pushInfos is null or empty, this is skipped and the stored
                                // preference keeps its old value.
                                UserPushInfo.UserPushInfoBean info = bean.data.pushInfos.get(0);
                                // Any non-zero pushFlag counts as on: 0 stores false, while 1 or 2
                                // store true.
                                AppPrefs.getInstance().setPush(info.pushFlag != 0);
                            }
                            callback.onSuccess(bean.data);
                        } else {
                            callback.onFailure(bean.getResultCode(), bean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<UserPushInfo>> res) {
                        super.onError(res);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Switches pushes for one thing by POSTing a JSON body with gradeType "2". pushFlag is sent as
     * the string "1" or "0", but pushType stays a JSON number, so true with 3 gives
     * "pushFlag":"1","pushType":3.
     */
    public void setThingPushFlag(String thingId, boolean pushFlag, int pushType, final ResultCallback<Object> callback) {
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("pushFlag", pushFlag ? "1" : "0");
        args.put("gradeType", "2");
        args.put("thingId", thingId);
        args.put("pushType", pushType);

        // The same serialized body goes both to upJson and to the callback constructor.
        String json = args.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.modifyThingPushInfoUrl)
                .upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(json) {

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> bean = response.body();
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            // A rejected change reports -1 instead of the server's result code, so
                            // callers can tell such failures apart only by resultDesc.
                            callback.onFailure(-1, bean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> res) {
                        super.onError(res);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Works like setThingPushFlag but is keyed by productType, sends gradeType "4" and posts to
     * modifyThingTypePushInfoUrl.
     */
    public void setProductPushFlag(String productType, boolean pushFlag, int pushType, final ResultCallback<Object> callback) {
        JSONObject args = new JSONObject();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("pushFlag", pushFlag ? "1" : "0");
        args.put("gradeType", "4");
        args.put("productType", productType);
        args.put("pushType", pushType);

        String json = args.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.modifyThingTypePushInfoUrl)
                .upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(json) {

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
                    public void onError(Response<ResponseBean<Object>> res) {
                        super.onError(res);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Sets the user-wide switch with gradeType "1" and no thing or product key. Unlike
     * loadUserPushInfo it does not write AppPrefs, so the stored flag changes only on the next
     * load.
     */
    public void setAllPushFlag(boolean pushFlag, final ResultCallback<Object> callback) {
        HashMap<String, String> args = new HashMap<>();
        args.put("uid", AppPrefs.getInstance().getUserId());
        args.put("pushFlag", pushFlag ? "1" : "0");
        args.put("gradeType", "1");

        // The string map becomes a JSONObject, so every value, pushFlag included, is serialized as
        // a JSON string, for example "pushFlag":"0","gradeType":"1".
        String json = ((JSONObject) JSON.toJSON(args)).toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.modifyUserPushInfoUrl)
                .upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(json) {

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
                    public void onError(Response<ResponseBean<Object>> res) {
                        super.onError(res);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }
}
