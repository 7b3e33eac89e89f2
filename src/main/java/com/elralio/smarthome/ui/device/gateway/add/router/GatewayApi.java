/*
 * Process-wide singleton adapter with no state of its own. setHost sets ZTGatewayHelper's domain,
 * and each call delegates to that helper. It turns CommonApiListener's onSuccess and onFail into
 * ResultCallback's onSuccess and onFailure with the same code and message.
 */
package com.elralio.smarthome.ui.device.gateway.add.router;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.api.ResultCallback;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayHelper;
import com.elralio.smarthome.ui.device.gateway.add.helper.ZTGatewayInfoBean;

import java.util.ArrayList;

/**
 * The gateway's local HTTP API (see ZTGatewayHelper), reached on the gateway's own Wi-Fi at the
 * DHCP gateway address.
 */
public class GatewayApi {
    private static GatewayApi instance;

    public static synchronized GatewayApi getInstance() {
        if (instance == null) {
            instance = new GatewayApi();
        }
        return instance;
    }

    public void setHost(String host) {
        ZTGatewayHelper.getInstance().setDomain(host);
    }

    public void checkInit(final ResultCallback<GatewayInfo> callback) {
        ZTGatewayHelper.getInstance().getVersionInfo(new CommonApiListener<ZTGatewayInfoBean>() {
            @Override
            public void onSuccess(ZTGatewayInfoBean info) {
                GatewayInfo gatewayInfo = new GatewayInfo();
                // isinit and sn are copied unchanged into status and address.
                gatewayInfo.status = info.isinit;
                gatewayInfo.address = info.sn;
                callback.onSuccess(gatewayInfo);
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {
                callback.onFailure(errorCode, errorInfo);
            }
        });
    }

    public void setupWizard(final ResultCallback<Object> callback) {
        // The data string of the init reply reaches callback untouched.
        ZTGatewayHelper.getInstance().setGatewayInitConfig(new CommonApiListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {
                callback.onFailure(errorCode, errorInfo);
            }
        });
    }

    public void getWdsList(final ResultCallback<ArrayList<WdsInfo>> callback) {
        // Posts to the same wifi/scan path as ZTGatewayHelper.getWifiList but parses each entry as
        // WdsInfo. Like every helper call, it carries the login token only if loginLocal succeeded
        // earlier.
        ZTGatewayHelper.getInstance().post("wifi/scan", new JSONObject(), new CommonApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(new ArrayList<>(JSON.parseArray(data, WdsInfo.class)));
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {
                callback.onFailure(errorCode, errorInfo);
            }
        });
    }
}
