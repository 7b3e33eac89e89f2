/*
 * Looks up remote-control data on the server: the brands for a device type, the rids for a brand,
 * and a device id for a given brand and rid under a parent device. Each call builds a small
 * JSONObject directly, POSTs it as the body and answers through a CommonApiListener. None of these
 * requests include the user id. Every failure is reported with code -1, along with either the
 * server's resultDesc or the localized Service_Error text.
 */
package com.elralio.smarthome.support.api;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.BrandListBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.RCDeviceBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.RidListBean;

public class RemoteControlApiUnit {
    private static RemoteControlApiUnit instance;
    /**
     * Lazily creates the single instance and checks for null again under the class lock so that
     * only one is ever built.
     */
    public static RemoteControlApiUnit getInstance(){
        if(instance == null){
            synchronized(RemoteControlApiUnit.class){
                if(instance==null){
                    instance = new RemoteControlApiUnit();
                }
            }
        }
        return instance;
    }

    private RemoteControlApiUnit(){
    }

    /**
     * Sends a body whose only key is deviceType, and on success hands the parsed BrandListBean to
     * the listener. The listener must be non-null.
     */
    public void getBrand(String deviceType,final CommonApiListener<BrandListBean> listener){
        JSONObject object = new JSONObject();
        object.put("deviceType",deviceType);
        final String json = object.toJSONString();
        OkGo.<ResponseBean<BrandListBean>>post(ApiConstant.url_remote_control_get_brand)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<BrandListBean>>(json){
                    @Override
                    public void onSuccess(Response<ResponseBean<BrandListBean>> response) {
                        ResponseBean<BrandListBean> responseBean = response.body();
                        if(responseBean.isSuccess()){
                            listener.onSuccess(responseBean.data);
                        }else {
                            listener.onFail(-1,responseBean.resultDesc);
                        }
                    }
                    @Override
                    public void onError(Response<ResponseBean<BrandListBean>> response) {
                        super.onError(response);
                        listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }
    /**
     * brandid is sent as a JSON number and deviceType as a string, under the key spellings brandid
     * and deviceType.
     */
    public void getRids(int brandid, String deviceType, final CommonApiListener<RidListBean> listener){
        JSONObject object = new JSONObject();
        object.put("brandid",brandid);
        object.put("deviceType",deviceType);
        final String json = object.toJSONString();
        OkGo.<ResponseBean<RidListBean>>post(ApiConstant.url_remote_control_get_rids)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<RidListBean>>(json){
                    @Override
                    public void onSuccess(Response<ResponseBean<RidListBean>> response) {
                        ResponseBean<RidListBean> responseBean = response.body();
                        if(responseBean.isSuccess()){
                            listener.onSuccess(responseBean.data);
                        }else {
                            listener.onFail(-1,responseBean.resultDesc);
                        }
                    }
                    @Override
                    public void onError(Response<ResponseBean<RidListBean>> response) {
                        super.onError(response);
                        listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * parentDeviceId is sent under the key deviceId, and brandid and rId are sent as JSON numbers.
     */
    public void getRemoteControlDeviceId(int brandid, String deviceType, String parentDeviceId, int rId,
                                         final CommonApiListener<RCDeviceBean> listener){
        JSONObject object = new JSONObject();
        object.put("brandid",brandid);
        object.put("deviceType",deviceType);
        object.put("deviceId",parentDeviceId);
        object.put("rId",rId);
        final String json = object.toJSONString();
        OkGo.<ResponseBean<RCDeviceBean>>post(ApiConstant.url_remote_control_get_device_id)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<RCDeviceBean>>(json){
                    @Override
                    public void onSuccess(Response<ResponseBean<RCDeviceBean>> response) {
                        ResponseBean<RCDeviceBean> responseBean = response.body();
                        if(responseBean.isSuccess()){
                            // A reply that reports success but has no data or no deviceId is still
                            // passed to onFail(-1, resultDesc). As a result, onSuccess always
                            // receives a non-null deviceId.
                            if(responseBean.data!=null && responseBean.data.deviceId!=null){
                                listener.onSuccess(responseBean.data);
                            }else {
                                listener.onFail(-1,responseBean.resultDesc);
                            }
                        }else {
                            listener.onFail(-1,responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RCDeviceBean>> response) {
                        super.onError(response);
                        listener.onFail(-1,MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }
}
