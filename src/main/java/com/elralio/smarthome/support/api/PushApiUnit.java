/*
 * Reads and writes push-notification settings on the server at three levels: for the whole user,
 * for one device, and for one product type. Every call takes the user id from AppPrefs, adds its
 * other inputs and answers asynchronously through a CommonApiListener, with onSuccess carrying the
 * response data or onFail carrying a code and a message. Reads send their parameters as a GET
 * query, while writes turn their parameter map into a JSON body and POST it. Only the user-level
 * read writes anything back locally, by caching the push flag in AppPrefs.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.UserPushInfo;
import com.elralio.smarthome.prefs.AppPrefs;

import java.util.HashMap;

/**
 * Keeps no per-request state: each method builds its own parameter map and callback, so separate
 * calls do not share data through this object.
 */
public class PushApiUnit {
    private static PushApiUnit instance;
    /**
     * Creates the instance lazily on the first call. The second null check, made inside the class
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static PushApiUnit getInstance(){
        if(instance == null){
            synchronized(PushApiUnit.class){
                if(instance==null){
                    instance = new PushApiUnit();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private PushApiUnit(){
    }

    /**
     * Fetches the user-level push setting. The callback calls the listener without a null check,
     * so the listener must be non-null.
     */
    public void getUserPushInfo(final CommonApiListener<UserPushInfo> listener){
        HashMap<String,String> params = new HashMap<>();
        final String userId = AppPrefs.getInstance().getUserId();
        params.put("uid",userId);
        // The uid travels as a query parameter, and the same map is handed to the callback's
        // constructor.
        OkGo.<ResponseBean<UserPushInfo>>get(ApiConstant.url_user_get_push_info)
                .params(params)
                .execute(new WApiCallback<ResponseBean<UserPushInfo>>(params){
                    @Override
                    public void onSuccess(Response<ResponseBean<UserPushInfo>> response) {
                        ResponseBean<UserPushInfo> responseBean = response.body();
                        if(responseBean.isSuccess()){
                            // Only the first entry is read. A null or empty list leaves the cached
                            // flag in AppPrefs as it was, but the listener below still gets
                            // onSuccess.
                            if(responseBean.data.pushInfos!=null&&responseBean.data.pushInfos.size()>0){
                                UserPushInfo.UserPushInfoBean pushInfoBean = responseBean.data.pushInfos.get(0);
                                // Any non-zero pushFlag counts as on: 1 gives true, 0 gives false,
                                // and 2 would also give true.
                                boolean isPush = pushInfoBean.pushFlag!=0;
                                AppPrefs.getInstance().setPush(isPush);
                            }
                            listener.onSuccess(responseBean.data);
                        }else {
                            // A rejection from the server passes the response's own result code
                            // through, unlike the setters in this class, which report -1.
                            listener.onFail(responseBean.getResultCode(),responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<UserPushInfo>> response) {
                        super.onError(response);
                        // A failed request reports -1 together with the localized Service_Error
                        // string instead of any server text.
                        listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Turns the user-level push on or off with the fixed gradeType "1". For example, push=false
     * sends uid, pushFlag "0" and gradeType "1". AppPrefs is not updated here, so the cached flag
     * changes only on the next getUserPushInfo.
     */
    public void setUserPushInfo(boolean push,final CommonApiListener<Object> listener){
        HashMap<String,String> params = new HashMap<>();
        final String userId = AppPrefs.getInstance().getUserId();
        params.put("uid",userId);
        params.put("pushFlag",push?"1":"0");
        params.put("gradeType", "1");
        // fastjson converts the map to a JSONObject so it can be sent as a JSON string. The same
        // string is also given to the callback.
        JSONObject object = (JSONObject) JSON.toJSON(params);
        final String json = object.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_user_set_push_info)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json){
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if(responseBean.isSuccess()){
                            listener.onSuccess(responseBean.data);
                        }else {
                            // A rejection is reported with -1 rather than the response's result
                            // code, and resultDesc carries the server's message.
                            listener.onFail(-1,responseBean.resultDesc);
                        }
                    }
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }


    /**
     * Reads the push setting for one device and one push type. pushType is turned into a string
     * because the query map holds only strings, so 3 is sent as pushType=3. Unlike the user-level
     * read, nothing is cached.
     */
    public void getDevicePushInfo(String deviceId,int pushType,final CommonApiListener<UserPushInfo> listener){
        HashMap<String,String> params = new HashMap<>();
        final String userId = AppPrefs.getInstance().getUserId();
        params.put("uid",userId);
        params.put("thingId",deviceId);
        params.put("pushType",String.valueOf(pushType));
        OkGo.<ResponseBean<UserPushInfo>>get(ApiConstant.url_device_get_push_info)
                .params(params)
                .execute(new WApiCallback<ResponseBean<UserPushInfo>>(params){
                    @Override
                    public void onSuccess(Response<ResponseBean<UserPushInfo>> response) {
                        ResponseBean<UserPushInfo> responseBean = response.body();
                        if(responseBean.isSuccess()){
                            listener.onSuccess(responseBean.data);
                        }else {
                            listener.onFail(responseBean.getResultCode(),responseBean.resultDesc);
                        }
                    }
                    @Override
                    public void onError(Response<ResponseBean<UserPushInfo>> response) {
                        super.onError(response);
                        listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Writes the device-level flag with gradeType "2". The map holds Object values, so pushType is
     * serialized as a JSON number while pushFlag and gradeType stay strings. For example,
     * push=true with pushType 3 sends pushFlag "1" and pushType 3.
     */
    public void setDevicePushInfo(String deviceId,boolean push, int pushType,
                                  final CommonApiListener<Object> listener){
        HashMap<String,Object> params = new HashMap<>();
        final String userId = AppPrefs.getInstance().getUserId();
        params.put("uid",userId);
        params.put("pushFlag",push?"1":"0");
        params.put("gradeType", "2");
        params.put("thingId",deviceId);
        params.put("pushType",pushType);

        JSONObject object = (JSONObject) JSON.toJSON(params);
        final String json = object.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_device_set_push_info)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json){
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if(responseBean.isSuccess()){
                            listener.onSuccess(responseBean.data);
                        }else {
                            listener.onFail(-1,responseBean.resultDesc);
                        }
                    }
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }


    /**
     * Works like getDevicePushInfo but without a thingId, so only uid and pushType go to a
     * separate endpoint. A rejection passes the server's result code through.
     */
    public void getTypePushInfo(int pushType,final CommonApiListener<UserPushInfo> listener){
        HashMap<String,String> params = new HashMap<>();
        final String userId = AppPrefs.getInstance().getUserId();
        params.put("uid",userId);
        params.put("pushType",String.valueOf(pushType));
        OkGo.<ResponseBean<UserPushInfo>>get(ApiConstant.url_get_type_push_info)
                .params(params)
                .execute(new WApiCallback<ResponseBean<UserPushInfo>>(params){
                    @Override
                    public void onSuccess(Response<ResponseBean<UserPushInfo>> response) {
                        ResponseBean<UserPushInfo> responseBean = response.body();
                        if(responseBean.isSuccess()){
                            listener.onSuccess(responseBean.data);
                        }else {
                            listener.onFail(responseBean.getResultCode(),responseBean.resultDesc);
                        }
                    }
                    @Override
                    public void onError(Response<ResponseBean<UserPushInfo>> response) {
                        super.onError(response);
                        listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Writes a per-product-type flag with gradeType "4". productType is sent as given and pushType
     * as a JSON number. As with the other setters, every failure reports -1.
     */
    public void setTypePushInfo(String productType,boolean push, int pushType,
                                final CommonApiListener<Object> listener){
        HashMap<String,Object> params = new HashMap<>();
        final String userId = AppPrefs.getInstance().getUserId();
        params.put("uid",userId);
        params.put("pushFlag",push?"1":"0");
        params.put("gradeType", "4");
        params.put("productType",productType);
        params.put("pushType",pushType);

        JSONObject object = (JSONObject) JSON.toJSON(params);
        final String json = object.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_set_type_push_info)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json){
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if(responseBean.isSuccess()){
                            listener.onSuccess(responseBean.data);
                        }else {
                            listener.onFail(-1,responseBean.resultDesc);
                        }
                    }
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }
}
