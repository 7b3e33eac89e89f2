/*
 * Wraps the sharing endpoints: lookups of share info and of the users a device or scene is shared
 * with, and calls that grant or change a grantee's access to one device, several devices or a
 * scene. Each method builds parameters that include the stored user id, sends them with OkGo, and
 * passes the parsed ResponseBean's data to callback.onSuccess or its description to
 * callback.onFailure. The query methods send GET parameters and sign that map. The grant and
 * update methods post a JSON body and sign that body string instead. Transport errors always
 * report -1. On a non-success reply, grantThingAccess and grantSceneAccess pass on the server's
 * result code, while the other methods report -1.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.DeviceShareInfoListBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.ShareUserBean;
import com.elralio.smarthome.support.api.bean.ShareUserListBean;
import com.xinqihome.smarthome.R;

import java.util.HashMap;
import java.util.List;

public class DeviceShareApi {

    private static DeviceShareApi instance;

    private DeviceShareApi() {
    }

    /**
     * Lazily created singleton, guarded by a second check inside the class-level lock.
     */
    public static DeviceShareApi getInstance() {
        if (instance == null) {
            synchronized (DeviceShareApi.class) {
                if (instance == null)
                    instance = new DeviceShareApi();
            }
        }
        return instance;
    }

    /**
     * Share info is requested for the current user only: the uid from AppPrefs is the sole query
     * parameter and the only signing input.
     */
    public void queryDeviceShareInfo(final ResultCallback<DeviceShareInfoListBean> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", AppPrefs.getInstance().getUserId());

        OkGo.<ResponseBean<DeviceShareInfoListBean>>get(ApiUrls.thingShareInfosUrl)
                .params(map)
                .execute(new BaseResponseCallback<ResponseBean<DeviceShareInfoListBean>>(map) {
                    @Override
                    public void onError(Response<ResponseBean<DeviceShareInfoListBean>> response) {
                        super.onError(response);
                        // Transport, HTTP and conversion errors all become -1 with the
                        // Service_Error string, because no server result code is available here.
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceShareInfoListBean>> response) {
                        ResponseBean<DeviceShareInfoListBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            // data is passed on unchanged, without a null check.
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Looks up a single share user for a scene. sceneId and uid are both sent as query parameters
     * and signed together.
     */
    public void queryShareUserByScene(String sceneId, final ResultCallback<ShareUserBean> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", AppPrefs.getInstance().getUserId());
        map.put("sceneId", sceneId);

        OkGo.<ResponseBean<ShareUserBean>>get(ApiUrls.sceneSharerInfoUrl)
                .params(map)
                .execute(new BaseResponseCallback<ResponseBean<ShareUserBean>>(map) {
                    @Override
                    public void onError(Response<ResponseBean<ShareUserBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<ShareUserBean>> response) {
                        ResponseBean<ShareUserBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Same request shape as queryShareUserByScene, but sent to ApiUrls.sceneShareUsersUrl and
     * parsed into a ShareUserListBean.
     */
    public void queryShareUserListByScene(String sceneId, final ResultCallback<ShareUserListBean> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", AppPrefs.getInstance().getUserId());
        map.put("sceneId", sceneId);

        OkGo.<ResponseBean<ShareUserListBean>>get(ApiUrls.sceneShareUsersUrl)
                .params(map)
                .execute(new BaseResponseCallback<ResponseBean<ShareUserListBean>>(map) {
                    @Override
                    public void onError(Response<ResponseBean<ShareUserListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<ShareUserListBean>> response) {
                        ResponseBean<ShareUserListBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Device counterpart of queryShareUserByScene: thingId replaces sceneId in both the query and
     * the signature.
     */
    public void queryShareUserByThing(String thingId, final ResultCallback<ShareUserBean> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", AppPrefs.getInstance().getUserId());
        map.put("thingId", thingId);

        OkGo.<ResponseBean<ShareUserBean>>get(ApiUrls.sharerInfoUrl)
                .params(map)
                .execute(new BaseResponseCallback<ResponseBean<ShareUserBean>>(map) {
                    @Override
                    public void onError(Response<ResponseBean<ShareUserBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<ShareUserBean>> response) {
                        ResponseBean<ShareUserBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Device counterpart of queryShareUserListByScene; the uid and thingId pair is sent to
     * ApiUrls.shareUsersUrl and signed.
     */
    public void queryShareUserListByThing(String thingId, final ResultCallback<ShareUserListBean> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", AppPrefs.getInstance().getUserId());
        map.put("thingId", thingId);

        OkGo.<ResponseBean<ShareUserListBean>>get(ApiUrls.shareUsersUrl)
                .params(map)
                .execute(new BaseResponseCallback<ResponseBean<ShareUserListBean>>(map) {
                    @Override
                    public void onError(Response<ResponseBean<ShareUserListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<ShareUserListBean>> response) {
                        ResponseBean<ShareUserListBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * For uid "u1", thingId "t1" and granteeId "g1", the posted body is a JSON object with those
     * three string fields.
     */
    public void grantThingAccess(String thingId, String granteeId, final ResultCallback<Object> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", AppPrefs.getInstance().getUserId());
        map.put("thingId", thingId);
        map.put("granteeId", granteeId);

        // JSON.toJSON turns a Map into a JSONObject, which is why this cast holds.
        JSONObject actionArgs = (JSONObject) JSON.toJSON(map);
        String argsStr = actionArgs.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.shareThingUrl)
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
                            // On a server-side failure the real result code is passed on, so the
                            // caller can tell failure reasons apart. Transport errors still use
                            // -1.
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Builds the JSONObject directly because thingIds is a list, which a String-to-String map
     * could not hold. The list is serialized as a JSON array inside the body.
     */
    public void grantThingsAccess(List<String> thingIds, String granteeId, final ResultCallback<Object> callback) {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("uid", AppPrefs.getInstance().getUserId());
        actionArgs.put("thingIds", thingIds);
        actionArgs.put("granteeId", granteeId);

        String argsStr = actionArgs.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.batchShareThingUrl)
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
                            // Unlike grantThingAccess, a failed batch grant reports -1 rather than
                            // the server's result code.
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Mirrors grantThingAccess with sceneId in place of thingId, including passing on the server's
     * result code on failure.
     */
    public void grantSceneAccess(String sceneId, String granteeId, final ResultCallback<Object> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", AppPrefs.getInstance().getUserId());
        map.put("sceneId", sceneId);
        map.put("granteeId", granteeId);

        JSONObject actionArgs = (JSONObject) JSON.toJSON(map);
        String argsStr = actionArgs.toJSONString();

        OkGo.<ResponseBean<Object>>post(ApiUrls.shareSceneUrl)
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
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Posts the same uid, thingId and granteeId fields as grantThingAccess, but to
     * ApiUrls.unshareThingUrl, and reports server-side failures as -1.
     */
    public void updateThingAccess(String thingId, String granteeId, final ResultCallback<Object> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", AppPrefs.getInstance().getUserId());
        map.put("thingId", thingId);
        map.put("granteeId", granteeId);

        JSONObject actionArgs = (JSONObject) JSON.toJSON(map);
        String argsStr = actionArgs.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.unshareThingUrl)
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
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }
                });
    }

    /**
     * Posts uid, sceneId and granteeId to ApiUrls.deleteShareSceneUrl. The body and signature are
     * built as in grantSceneAccess.
     */
    public void updateSceneAccess(String sceneId, String granteeId, final ResultCallback<Object> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", AppPrefs.getInstance().getUserId());
        map.put("sceneId", sceneId);
        map.put("granteeId", granteeId);

        JSONObject actionArgs = (JSONObject) JSON.toJSON(map);
        String argsStr = actionArgs.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.deleteShareSceneUrl)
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
                            // Server-side failures report -1 here, so the caller gets only the
                            // description.
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }
                });
    }
}
