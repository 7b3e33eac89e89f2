package com.elralio.smarthome.ui.device.gateway.add.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.support.api.CommonApiListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;

/**
 * Talks to the gateway's local HTTP API while the phone is on the gateway's own Wi-Fi: log in,
 * read its version, scan Wi-Fi, and send the wired, relay or hotspot settings. Replies are JSON
 * {code, msg, data}; code 0 is success.
 */
public class ZTGatewayHelper {
    /**
     * Used as both user name and password for the local login.
     */
    private static final String USER = "admin";
    private static ZTGatewayHelper instance;
    private String domain;
    /**
     * Set by a successful loginLocal and added to every later request body; setDomain does not
     * clear it.
     */
    private String token;

    public static synchronized ZTGatewayHelper getInstance() {
        if (instance == null) {
            instance = new ZTGatewayHelper();
        }
        return instance;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void loginLocal(final CommonApiListener<Object> listener) {
        JSONObject body = new JSONObject();
        body.put("username", USER);
        body.put("password", USER);
        post("login", body, new CommonApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                // If the login data has no token field, this stores null and later requests go
                // without a token.
                token = JSON.parseObject(data).getString("token");
                listener.onSuccess(data);
            }

            @Override
            public void onFail(int resultCode, String resultDesc) {
                listener.onFail(resultCode, resultDesc);
            }
        });
    }

    public void getVersionInfo(final CommonApiListener<ZTGatewayInfoBean> listener) {
        post("version", new JSONObject(), new CommonApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                listener.onSuccess(JSON.parseObject(data, ZTGatewayInfoBean.class));
            }

            @Override
            public void onFail(int resultCode, String resultDesc) {
                listener.onFail(resultCode, resultDesc);
            }
        });
    }

    public void getWifiList(final CommonApiListener<ArrayList<ZTGatewayWifiBean>> listener) {
        post("wifi/scan", new JSONObject(), new CommonApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Parsed with fastjson and wrapped in an ArrayList to match the listener's type.
                listener.onSuccess(new ArrayList<>(JSON.parseArray(data, ZTGatewayWifiBean.class)));
            }

            @Override
            public void onFail(int resultCode, String resultDesc) {
                listener.onFail(resultCode, resultDesc);
            }
        });
    }

    public void setGatewayInitConfig(CommonApiListener<Object> listener) {
        JSONObject body = new JSONObject();
        body.put("isinit", 1);
        // The reply's data string is passed to the listener unparsed.
        post("init", body, listener);
    }

    public void setWireSettingInfo(CommonApiListener<Object> listener) {
        JSONObject body = new JSONObject();
        body.put("mode", "dhcp");
        // Asks for DHCP on the wired port; no address fields are sent.
        post("network/wire", body, listener);
    }

    /**
     * Sends the BSSID and encryption of a scan result along with the typed password, so wifiBean
     * is expected to come from getWifiList.
     */
    public void setWifiRelaySettingInfo(ZTGatewayWifiBean wifiBean, String password, CommonApiListener<Object> listener) {
        JSONObject body = new JSONObject();
        body.put("ssid", wifiBean.ssid);
        body.put("bssid", wifiBean.bssid);
        body.put("encryption", wifiBean.encryption);
        body.put("password", password);
        post("network/relay", body, listener);
    }

    public void setWifiSettingInfo(String ssid, String password, CommonApiListener<Object> listener) {
        JSONObject body = new JSONObject();
        body.put("ssid", ssid);
        body.put("password", password);
        post("wifi/ap", body, listener);
    }

    /**
     * Adds token to the caller's own body object. Success needs both a successful transport call
     * and a code of 0. Since getIntValue returns 0 for a missing key, a reply without code also
     * counts as success. data is passed on as that field's raw string, or null when absent.
     */
    public <T> void post(String path, JSONObject body, final CommonApiListener<T> listener) {
        if (token != null) {
            body.put("token", token);
        }
        OkGo.<String>post("http://" + domain + "/api/" + path).upJson(body.toJSONString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject reply;
                try {
                    // A body that is not JSON, such as an HTML error page, fails with -1 and the
                    // generic service-error text.
                    reply = JSON.parseObject(response.body());
                } catch (Exception e) {
                    listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    return;
                }
                if (reply.getIntValue("code") == 0) {
                    listener.onSuccess((T) reply.getString("data"));
                } else {
                    listener.onFail(reply.getIntValue("code"), reply.getString("msg"));
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport failures map to the same -1 failure as an unparsable reply.
                listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
            }
        });
    }
}
