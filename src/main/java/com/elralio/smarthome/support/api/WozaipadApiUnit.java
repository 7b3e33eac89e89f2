/*
 * Singleton client for a single signed GET request. It sends a scanned QR code string with the
 * current user id to the QR login authorization endpoint and reports the result to a
 * CommonApiListener.
 */
package com.elralio.smarthome.support.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.prefs.AppPrefs;

import java.util.HashMap;

public class WozaipadApiUnit {

    private static WozaipadApiUnit instance;

    public static WozaipadApiUnit getInstance() {
        if (instance == null) {
            synchronized (WozaipadApiUnit.class) {
                if (instance == null)
                    instance = new WozaipadApiUnit();
            }
        }
        return instance;
    }

    private WozaipadApiUnit() {
    }


    /**
     * authorize wozaipad login by QR code.
     */
    public void authLoginByQRCode(String qrCode, final CommonApiListener listener) {
        // The same map feeds both the query string and the signature computed in onStart.
        HashMap<String, String> params = new HashMap<>();
        params.put("qrCode", qrCode);
        params.put("uid", AppPrefs.getInstance().getUserId());

        WApiCallback<ResponseBean<Object>> callback = new WApiCallback<ResponseBean<Object>>(params) {

            @Override
            public void onSuccess(Response<ResponseBean<Object>> response) {
                ResponseBean<Object> res = response.body();
                if (res.isSuccess()) {
                    listener.onSuccess(res.data);
                } else {
                    // Any server failure reaches the listener as -1 with the mapped resultDesc;
                    // the server's own code is not passed on.
                    listener.onFail(-1, res.resultDesc);
                }
            }

            @Override
            public void onError(Response<ResponseBean<Object>> response) {
                super.onError(response);
                // Request errors give the localized Service_Error text instead of a server
                // message.
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        };

        OkGo.<ResponseBean<Object>>get(ApiConstant.url_auth_login_by_qrcode).params(params).execute(callback);
    }
}
