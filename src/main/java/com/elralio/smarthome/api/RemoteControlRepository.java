/*
 * Queries the server for remote-control data: brands for a device type, remote ids for a brand,
 * and the device record that matches a chosen remote id and channel. Each call builds its JSON
 * body only from its arguments, POSTs it, and maps the ResponseBean onto the given ResultCallback,
 * so the singleton keeps no state between calls. Every failure, whether from the server or the
 * transport, reports code -1.
 */
package com.elralio.smarthome.api;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.BrandListBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.RCDeviceBean;
import com.elralio.smarthome.support.api.bean.remotecontrol.RidListBean;
import com.xinqihome.smarthome.R;

public class RemoteControlRepository {
    private static RemoteControlRepository instance = null;

    private RemoteControlRepository() {

    }

    /**
     * Creates the instance lazily with double-checked locking; the inner null test keeps racing
     * threads from each creating one.
     */
    public static RemoteControlRepository getInstance() {
        if (instance == null) {
            synchronized (RemoteControlRepository.class) {
                if (instance == null) {
                    instance = new RemoteControlRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The body holds only deviceType. callback is used without a null check, so it must be
     * non-null.
     */
    public void getBrands(String deviceType, ResultCallback<BrandListBean> callback) {
        JSONObject args = new JSONObject();
        args.put("deviceType", deviceType);
        String json = args.toJSONString();

        OkGo.<ResponseBean<BrandListBean>>post(ApiUrls.ridBrandUrl)
                .upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<BrandListBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<BrandListBean>> response) {
                        ResponseBean<BrandListBean> bean = response.body();
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            callback.onFailure(-1, bean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<BrandListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });


    }

    /**
     * brandId goes out as a JSON number under the lowercase key "brandid", alongside deviceType.
     */
    public void getRemoteIds(int brandId, String deviceType, ResultCallback<RidListBean> callback) {
        JSONObject args = new JSONObject();
        args.put("brandid", brandId);
        args.put("deviceType", deviceType);
        String json = args.toJSONString();
        OkGo.<ResponseBean<RidListBean>>post(ApiUrls.ridUrl)
                .upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<RidListBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RidListBean>> response) {
                        ResponseBean<RidListBean> bean = response.body();
                        if (bean.isSuccess()) {
                            callback.onSuccess(bean.data);
                        } else {
                            callback.onFailure(-1, bean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RidListBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Argument names differ from the wire keys: remoteId is sent as "deviceId", channel as "rId",
     * and brandId again as "brandid".
     */
    public void matchRemoteDevice(int brandId, String deviceType, String remoteId, int channel, ResultCallback<RCDeviceBean> callback) {
        JSONObject args = new JSONObject();
        args.put("brandid", brandId);
        args.put("deviceType", deviceType);
        args.put("deviceId", remoteId);
        args.put("rId", channel);
        String json = args.toJSONString();
        OkGo.<ResponseBean<RCDeviceBean>>post(ApiUrls.ridDeviceIdUrl)
                .upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<RCDeviceBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RCDeviceBean>> response) {
                        ResponseBean<RCDeviceBean> bean = response.body();
                        // A successful response without a device id counts as a failure
                        if (bean.isSuccess() && bean.data.deviceId != null) {
                            callback.onSuccess(bean.data);
                        } else {
                            // This branch also handles a response the server marked successful but
                            // that has a null deviceId, in which case onFailure receives that
                            // response's resultDesc.
                            callback.onFailure(-1, bean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RCDeviceBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });

    }
}
