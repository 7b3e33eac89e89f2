/*
 * Sends a QR code plus the stored user id to the server and reports the outcome through a
 * ResultCallback. BaseResponseCallback signs and parses the request, and it receives the same map
 * that is sent as query parameters, so the signature covers exactly those parameters.
 */
package com.elralio.smarthome.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.xinqihome.smarthome.R;

import java.util.HashMap;

public class DeviceBindApi {
    private static DeviceBindApi instance;

    private DeviceBindApi() {
    }

    /**
     * Lazily created singleton; the second check inside the class-level lock keeps concurrent
     * first calls from building two instances.
     */
    public static DeviceBindApi getInstance() {
        if (instance == null) {
            synchronized (DeviceBindApi.class) {
                if (instance == null)
                    instance = new DeviceBindApi();
            }
        }
        return instance;
    }

    public void bindDeviceByQrCode(String qrCode, final ResultCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("qrCode", qrCode);
        map.put("uid", AppPrefs.getInstance().getUserId());

        OkGo.<ResponseBean<Object>>get(ApiUrls.loginByQrCodePadUrl)
                .params(map)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(map) {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        // Transport errors and exceptions thrown by convertResponse arrive here.
                        // They are reported with code -1 and a generic localized message.
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            // A parsed reply whose isSuccess is false also reports -1, with the
                            // description already rewritten by ResultCodeMessages.
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }
                });
    }
}
