/*
 * Singleton client for the camera platform's access token. getAccessToken sends a GET to
 * ApiUrls.accessTokenUrl with a fixed tppId parameter. BaseResponseCallback converts the body into
 * a ResponseBean before onSuccess runs, and the ResultCallback then receives the token bean, the
 * server's code and description, or -1 with the Service_Error text.
 */
package com.elralio.smarthome.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.ezviz.EzvizAccessTokenBean;
import com.elralio.smarthome.support.api.bean.ezviz.EzvizDeviceCommonStatusBean;
import com.xinqihome.smarthome.R;

import java.util.HashMap;

public class EzvizApi {
    private static EzvizApi instance;

    private EzvizApi() {

    }

    /**
     * Lazily creates the shared instance; the class lock and second null check keep concurrent
     * first calls from building two.
     */
    public static EzvizApi getInstance() {
        if (instance == null) {
            synchronized (EzvizApi.class) {
                if (instance == null) {
                    instance = new EzvizApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取accessToken
     */
    public void getAccessToken(final ResultCallback<EzvizAccessTokenBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The only parameter is a fixed provider id; the request carries nothing from the caller.
        params.put("tppId","ys7");

        // OkGo adds each map entry to the GET URL as a query parameter.
        GetRequest request = (GetRequest) OkGo.get(ApiUrls.accessTokenUrl)
                .params(params);

        // The type argument tells BaseResponseCallback what to convert the body into, so unlike
        // AccountApi no manual fastjson parsing is needed here.
        request.execute(new BaseResponseCallback<ResponseBean<EzvizAccessTokenBean>>(params) {
            @Override
            public void onSuccess(Response<ResponseBean<EzvizAccessTokenBean>> response) {
                ResponseBean<EzvizAccessTokenBean> bean = response.body();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    // Server rejection: its own result code and description are passed on.
                    callback.onFailure(bean.getResultCode(), bean.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<EzvizAccessTokenBean>> response) {
                super.onError(response);
                // Request failure, reported with -1 and the localized generic service error after
                // the base class's handling has run.
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    public void getDeviceStatus(String deviceSerial, final ResultCallback<EzvizDeviceCommonStatusBean> callback) {

    }

    public void getDeviceInfo(String deviceSerial, final ResultCallback<EzvizDeviceCommonStatusBean> callback) {

    }

    public void getDeviceState(String deviceSerial, final ResultCallback<EzvizDeviceCommonStatusBean> callback) {

    }

    public void getDeviceStatusList(String deviceSerial, final ResultCallback<EzvizDeviceCommonStatusBean> callback) {

    }

    public void controlDeviceSwitch(String deviceSerial, int value, final ResultCallback<Object> callback) {

    }

    public void setDeviceLevel(String deviceSerial, int value, final ResultCallback<Object> callback) {

    }

    public void setDeviceMode(String deviceSerial, int value, final ResultCallback<Object> callback) {

    }

    public void setDeviceValue(String deviceSerial, int value, final ResultCallback<Object> callback) {

    }

    public void setDeviceRange(String deviceSerial, int from , int to, final ResultCallback<Object> callback) {

    }

    public void setDeviceParam(String deviceSerial, int value, final ResultCallback<Object> callback) {

    }
}
