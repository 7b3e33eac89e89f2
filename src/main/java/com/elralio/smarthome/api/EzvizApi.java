package com.elralio.smarthome.api;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.ezviz.EzvizAccessTokenBean;
import com.elralio.smarthome.support.api.bean.ezviz.EzvizDeviceCommonStatusBean;
import com.xinqihome.smarthome.R;

import java.util.HashMap;

/**
 * Singleton for camera-platform requests. Only getAccessToken sends anything; the device methods
 * below do nothing and never invoke their callbacks.
 */
public class EzvizApi {
    private static EzvizApi instance;

    private EzvizApi() {

    }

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
    public void getAccessToken(final ApiCallback<EzvizAccessTokenBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // Fixed identifier sent with every token request; there is no caller-supplied value.
        params.put("tppId","ys7");

        b.c.a.l.a_2 request = (b.c.a.l.a_2) b.c.a.a_2.b(ApiUrls.accessTokenUrl)
                .x(params);

        // BaseResponseCallback is given the parameter map and already delivers a parsed
        // ResponseBean, so no manual parsing is done here.
        request.g(new BaseResponseCallback<ResponseBean<EzvizAccessTokenBean>>(params) {
            @Override
            public void onSuccess(b.c.a.k.e_2<ResponseBean<EzvizAccessTokenBean>> response) {
                ResponseBean<EzvizAccessTokenBean> bean = response.a();
                if (bean.isSuccess()) {
                    callback.onSuccess(bean.data);
                } else {
                    callback.onFailure(bean.getResultCode(), bean.resultDesc);
                }
            }

            @Override
            public void onError(b.c.a.k.e_2<ResponseBean<EzvizAccessTokenBean>> response) {
                super.onError(response);
                // A -1 code marks transport errors, separate from server result codes.
                callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }

    /**
     * These bodies are empty, so a caller waiting on the callback will never be answered.
     */
    public void getDeviceStatus(String deviceSerial, final ApiCallback<EzvizDeviceCommonStatusBean> callback) {

    }

    public void getDeviceInfo(String deviceSerial, final ApiCallback<EzvizDeviceCommonStatusBean> callback) {

    }

    public void getDeviceState(String deviceSerial, final ApiCallback<EzvizDeviceCommonStatusBean> callback) {

    }

    public void getDeviceStatusList(String deviceSerial, final ApiCallback<EzvizDeviceCommonStatusBean> callback) {

    }

    public void controlDeviceSwitch(String deviceSerial, int value, final ApiCallback<Object> callback) {

    }

    public void setDeviceLevel(String deviceSerial, int value, final ApiCallback<Object> callback) {

    }

    public void setDeviceMode(String deviceSerial, int value, final ApiCallback<Object> callback) {

    }

    public void setDeviceValue(String deviceSerial, int value, final ApiCallback<Object> callback) {

    }

    public void setDeviceRange(String deviceSerial, int from , int to, final ApiCallback<Object> callback) {

    }

    public void setDeviceParam(String deviceSerial, int value, final ApiCallback<Object> callback) {

    }
}
