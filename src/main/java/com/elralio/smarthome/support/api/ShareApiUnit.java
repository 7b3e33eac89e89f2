/*
 * Singleton client for the sharing endpoints of things (thingId) and scenes (sceneId). It reads
 * who a thing or scene is shared with, lists the user's devices with their share info, and grants
 * or revokes a grantee's access. Each method builds its request fields with the current user id
 * from AppPrefs. It hands those same fields to a WApiCallback, so onStart signs exactly what is
 * sent, and then enqueues the call through OkGo. Lookups go out as GET query parameters and share
 * or unshare calls as a POST JSON body. Results reach the CommonApiListener as
 * onSuccess(res.data), as onFail with a code, or as onFail(-1, Service_Error) when the request
 * errors.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.DeviceShareInfoListBean;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.ShareUserBean;
import com.elralio.smarthome.support.api.bean.ShareUserListBean;
import com.elralio.smarthome.prefs.AppPrefs;

import java.util.HashMap;
import java.util.List;

public class ShareApiUnit {

    /**
     * Created lazily by getInstance and then kept for the life of the process; every caller shares
     * this one object, which holds no other state.
     */
    private static ShareApiUnit instance;

    /**
     * Returns the shared instance and builds it on first use; the second null check inside the
     * class lock stops two threads that both saw null from each creating an instance.
     */
    public static ShareApiUnit getInstance() {
        if (instance == null) {
            synchronized (ShareApiUnit.class) {
                if (instance == null)
                    instance = new ShareApiUnit();
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ShareApiUnit() {
    }

    /**
     * query the share user of thing.
     */
    public void getShareUserInfo(String thingId, final CommonApiListener<ShareUserBean> listener) {
        // This map is both the GET query string and the input that WApiCallback signs in onStart,
        // so it should be complete before the request is built and run.
        HashMap<String, String> params = new HashMap<>();
        // The uid is read from AppPrefs on every call, so it reflects whichever user is signed in
        // when the method runs.
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);

        WApiCallback<ResponseBean<ShareUserBean>> callback = new WApiCallback<ResponseBean<ShareUserBean>>(params) {

            @Override
            public void onSuccess(Response<ResponseBean<ShareUserBean>> response) {
                ResponseBean<ShareUserBean> res = response.body();
                // A body that parsed but reports failure gives the listener the mapped resultDesc
                // with the code flattened to -1, so callers cannot tell server codes apart here.
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    listener.onFail(-1, res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ShareUserBean>> response) {
                super.onError(response);
                // When OkGo reports an error instead of a parsed body, the base handling runs
                // first and the listener then gets -1 with the localized Service_Error text.
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        // execute enqueues the call and returns at once; the listener is called later from the
        // callback.
        OkGo.<ResponseBean<ShareUserBean>>get(ApiConstant.url_get_share_user_info).params(params).execute(callback);
    }


    /**
     * query all share user of thing.
     */
    public void getShareUsers(String thingId, final CommonApiListener<ShareUserListBean> listener) {
        // Sends the same uid and thingId keys as getShareUserInfo; only the endpoint and the
        // ShareUserListBean result type differ.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);

        WApiCallback<ResponseBean<ShareUserListBean>> callback = new WApiCallback<ResponseBean<ShareUserListBean>>(params) {

            @Override
            public void onSuccess(Response<ResponseBean<ShareUserListBean>> response) {
                ResponseBean<ShareUserListBean> res = response.body();
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    listener.onFail(-1, res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ShareUserListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        // The result is a list bean rather than a single ShareUserBean, and convertResponse
        // resolves it from the anonymous callback's type argument.
        OkGo.<ResponseBean<ShareUserListBean>>get(ApiConstant.url_get_share_users).params(params).execute(callback);
    }


    /**
     * device share.
     */
    public void shareDevice(String thingId, String granteeId, final CommonApiListener<Object> listener) {
        // Grants the grantee access to one thing; all three fields are strings, so a plain HashMap
        // is enough to build the JSON body.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);
        params.put("granteeId", granteeId);

        // Serializing once and giving the same string to the callback and to upJson keeps the
        // signed text identical to the text that is sent.
        String body = JSON.toJSON(params).toString();

        WApiCallback<ResponseBean<Object>> callback = new WApiCallback<ResponseBean<Object>>(body) {

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> res = response.body();
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    // Unlike most methods here, this one passes the server's own result code
                    // through, so callers can react to specific share failures.
                    listener.onFail(res.getResultCode(), res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        // POST with a JSON body; because the callback was built with the body string, onStart
        // signs it with signWithKey rather than signWithParams.
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_share_thing).upJson(body).execute(callback);
    }


    /**
     * batch device share.
     */
    public void shareDeviceBatch(List<String> thingIds, String granteeId, final CommonApiListener<Object> listener) {
        // A JSONObject is used because thingIds is a list, which a HashMap<String, String> could
        // not hold; two ids a and b serialize as "thingIds":["a","b"] beside uid and granteeId.
        JSONObject params = new JSONObject();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingIds", thingIds);
        params.put("granteeId", granteeId);

        String body = params.toJSONString();

        WApiCallback<ResponseBean<Object>> callback = new WApiCallback<ResponseBean<Object>>(body) {

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> res = response.body();
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    // Failure here also reports -1, whatever the server's result code was.
                    listener.onFail(-1, res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        // Batch sharing has its own endpoint; the single signed body carries the whole id list in
        // one request.
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_batch_share_thing).upJson(body).execute(callback);
    }


    /**
     * stop device share.
     */
    public void stopShareDevice(String thingId, String granteeId, final CommonApiListener<Object> listener) {
        // Takes the same three fields as shareDevice; the only difference on the wire is the
        // unshare endpoint.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("thingId", thingId);
        params.put("granteeId", granteeId);

        String body = JSON.toJSON(params).toString();

        WApiCallback<ResponseBean<Object>> callback = new WApiCallback<ResponseBean<Object>>(body) {

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> res = response.body();
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    // Failures report -1 here, although shareDevice forwards the server code.
                    listener.onFail(-1, res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        OkGo.<ResponseBean<Object>>post(ApiConstant.url_unshare_thing).upJson(body).execute(callback);
    }

    /**
     * query all thing with share info.
     */
    public void getDevicesWithShareInfo(final CommonApiListener<DeviceShareInfoListBean> listener) {
        // No thing or scene id is sent; the request is scoped by uid alone.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());

        WApiCallback<ResponseBean<DeviceShareInfoListBean>> callback = new WApiCallback<ResponseBean<DeviceShareInfoListBean>>(params) {

            @Override
            public void onSuccess(Response<ResponseBean<DeviceShareInfoListBean>> response) {
                ResponseBean<DeviceShareInfoListBean> res = response.body();
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    listener.onFail(-1, res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<DeviceShareInfoListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        OkGo.<ResponseBean<DeviceShareInfoListBean>>get(ApiConstant.url_get_all_devices_with_share_info).params(params).execute(callback);
    }


    /**
     * query the share user of scene.
     */
    public void getShareSceneUserInfo(String sceneId, final CommonApiListener<ShareUserBean> listener) {
        // Scene lookups mirror the thing lookups, with the key sceneId in place of thingId and the
        // same response beans.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("sceneId", sceneId);

        WApiCallback<ResponseBean<ShareUserBean>> callback = new WApiCallback<ResponseBean<ShareUserBean>>(params) {

            @Override
            public void onSuccess(Response<ResponseBean<ShareUserBean>> response) {
                ResponseBean<ShareUserBean> res = response.body();
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    listener.onFail(-1, res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ShareUserBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        OkGo.<ResponseBean<ShareUserBean>>get(ApiConstant.url_get_share_scene_user_info).params(params).execute(callback);
    }

    /**
     * query all share user of scene.
     */
    public void getShareSceneUsers(String sceneId, final CommonApiListener<ShareUserListBean> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("sceneId", sceneId);

        WApiCallback<ResponseBean<ShareUserListBean>> callback = new WApiCallback<ResponseBean<ShareUserListBean>>(params) {

            @Override
            public void onSuccess(Response<ResponseBean<ShareUserListBean>> response) {
                ResponseBean<ShareUserListBean> res = response.body();
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    listener.onFail(-1, res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<ShareUserListBean>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        // Returns the scene's share users as a ShareUserListBean, the same bean the thing variant
        // uses.
        OkGo.<ResponseBean<ShareUserListBean>>get(ApiConstant.url_get_share_scene_users).params(params).execute(callback);
    }

    /**
     * scene share.
     */
    public void shareScene(String sceneId, String granteeId, final CommonApiListener<Object> listener) {
        // Mirrors shareDevice for a scene and posts sceneId and granteeId together with uid as one
        // signed JSON body.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("sceneId", sceneId);
        params.put("granteeId", granteeId);

        String body = JSON.toJSON(params).toString();

        WApiCallback<ResponseBean<Object>> callback = new WApiCallback<ResponseBean<Object>>(body) {

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> res = response.body();
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    // As in shareDevice, the server result code reaches the listener unchanged.
                    listener.onFail(res.getResultCode(), res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        OkGo.<ResponseBean<Object>>post(ApiConstant.url_share_scene).upJson(body).execute(callback);
    }

    /**
     * scene stop share.
     */
    public void stopShareScene(String sceneId, String granteeId, final CommonApiListener<Object> listener) {
        // Same body shape as shareScene; only the unshare endpoint differs.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", AppPrefs.getInstance().getUserId());
        params.put("sceneId", sceneId);
        params.put("granteeId", granteeId);

        String body = JSON.toJSON(params).toString();

        WApiCallback<ResponseBean<Object>> callback = new WApiCallback<ResponseBean<Object>>(body) {

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> res = response.body();
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    // Failure codes are flattened to -1 here.
                    listener.onFail(-1, res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        OkGo.<ResponseBean<Object>>post(ApiConstant.url_unshare_scene).upJson(body).execute(callback);
    }

}
