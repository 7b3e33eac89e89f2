package com.elralio.smarthome.ui.device.gateway.add.router;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.api.ResultCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * The gateway's local HTTP API, reached on the gateway's own Wi-Fi at the DHCP gateway address.
 * Replies are JSON {code, msg, data}; code 0 is success.
 */
public class GatewayApi {
    private static GatewayApi instance;
    private String host;

    public static synchronized GatewayApi getInstance() {
        if (instance == null) {
            instance = new GatewayApi();
        }
        return instance;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void checkInit(final ResultCallback<GatewayInfo> callback) {
        post("version", new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject info = JSON.parseObject(data);
                GatewayInfo gatewayInfo = new GatewayInfo();
                gatewayInfo.status = info.getIntValue("isinit");
                gatewayInfo.address = info.getString("sn");
                callback.onSuccess(gatewayInfo);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                callback.onFailure(errorCode, errorInfo);
            }
        });
    }

    public void setupWizard(ResultCallback<Object> callback) {
        post("init", callback);
    }

    public void getWdsList(final ResultCallback<ArrayList<WdsInfo>> callback) {
        post("wifi/scan", new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(new ArrayList<>(JSON.parseArray(data, WdsInfo.class)));
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                callback.onFailure(errorCode, errorInfo);
            }
        });
    }

    private void post(String path, final ResultCallback<? super String> callback) {
        OkGo.<String>post("http://" + host + "/api/" + path).upJson("{}").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject reply;
                try {
                    reply = JSON.parseObject(response.body());
                } catch (Exception e) {
                    callback.onFailure(-1, "Service_Error");
                    return;
                }
                if (reply.getIntValue("code") == 0) {
                    callback.onSuccess(reply.getString("data"));
                } else {
                    callback.onFailure(reply.getIntValue("code"), reply.getString("msg"));
                }
            }

            @Override
            public void onError(Response<String> response) {
                callback.onFailure(-1, "Service_Error");
            }
        });
    }
}
