/*
 * Wraps the account HTTP endpoints behind one lazily created singleton: terminal registration,
 * phone and verification-code login, third-party login and binding, registration, password reset,
 * logout and MQTT address lookup. Each request method builds a JSON body or a query map, sends it
 * through OkGo and reports through a CommonApiListener: onSuccess with the response data when
 * ResponseBean.isSuccess() holds, onFail otherwise, and onFail(-1, localized service-error text)
 * on transport errors. State is shared through AppPrefs (terminal id, token, user id, keys) and
 * OkGo's common headers, which carry W-TID and W-TOKEN on later requests. Login-type calls run
 * saveAccount and then onLoginSuccess, which marks the session logged in, opens the per-user MQTT
 * connection and refreshes the area and device caches.
 */
package com.elralio.smarthome.support.api;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.entity.LocalInfo;
import com.elralio.smarthome.lifecycle.AppLifecycleManager;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.sso.BindStateBean;
import com.elralio.smarthome.support.api.bean.sso.MqttInfoBean;
import com.elralio.smarthome.support.api.bean.sso.RegisterDeviceBean;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.support.api.bean.sso.ThirdPartyInfoBean;
import com.elralio.smarthome.support.api.bean.sso.TokenToMqttBean;
import com.elralio.smarthome.core.codec.DataCodec;
import com.elralio.smarthome.support.mqtt.MQTTCmdHelper;
import com.elralio.smarthome.support.mqtt.MQTTManager;
import com.elralio.smarthome.support.mqtt.Topic;
import com.elralio.smarthome.support.mqtt.parser.DataMessageParser;
import com.elralio.smarthome.support.mqtt.parser.NoticeMessageParser;
import com.elralio.smarthome.support.mqtt.parser.PushMessageParser;
import com.elralio.smarthome.support.mqtt.parser.StatusMessageParser;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.support.util.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every request method is asynchronous: it returns once OkGo has queued the request, and the
 * listener is called later from the callback, never before the method returns.
 */
public class SSOApiUnit {
    /**
     * The single shared instance, created on the first getInstance call and never replaced
     * afterwards.
     */
    private static SSOApiUnit instance;

    /**
     * The first null check skips the lock once the instance exists; the second, inside the class
     * lock, stops a thread that waited on the lock from building a second object.
     */
    public static SSOApiUnit getInstance() {
        if (instance == null) {
            synchronized (SSOApiUnit.class) {
                if (instance == null) {
                    instance = new SSOApiUnit();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so instances can come only from getInstance.
     */
    private SSOApiUnit() {

    }

    //注册用户设备信息
    public void doRegisterDevice(final CommonApiListener<RegisterDeviceBean> listener) {
        // Reports this install to the server; note the mapping: LocalInfo.appID is sent under
        // deviceId, and LocalInfo.deviceId is sent under imei.
        LocalInfo localInfo = MainApplication.getInstance().getLocalInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", localInfo.appID);
        map.put("appLang", localInfo.appLang);
        map.put("appVersion", localInfo.appVersion);
        map.put("imei", localInfo.deviceId);
        map.put("osType", localInfo.os);
        map.put("osVersion", localInfo.osVersion);
        map.put("market", localInfo.market);

        // fastjson turns the map into a JSONObject, whose string form is both the POST body and
        // the argument handed to WApiCallback.
        String json = ((JSONObject) JSON.toJSON(map)).toJSONString();
        OkGo.<ResponseBean<RegisterDeviceBean>>post(ApiConstant.url_terminal)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<RegisterDeviceBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterDeviceBean>> response) {
                        // response.body() is the parsed ResponseBean; isSuccess decides between
                        // storing the terminal id and reporting the server's resultDesc.
                        ResponseBean<RegisterDeviceBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            // The terminal id is saved before it goes into the headers, and
                            // saveAccount and the third-party calls read it back from AppPrefs, so
                            // they see whatever this call stored last.
                            AppPrefs.getInstance().setTerminalId(responseBean.data.terminalId);
                            // getCommonHeaders can be null before any header is registered, so a
                            // new HttpHeaders is made; putting W-TID and adding the set back makes
                            // every later OkGo request carry the terminal id.
                            HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
                            if (headers == null) {
                                headers = new HttpHeaders();
                            }
                            headers.put("W-TID", AppPrefs.getInstance().getTerminalId());
                            OkGo.getInstance().addCommonHeaders(headers);
                            // The listener is told only after the header is in place, so a request
                            // started from its onSuccess already carries W-TID.
                            listener.onSuccess(responseBean.data);
                        } else {
                            // Here a server-side rejection is reported with code -1, not the
                            // response's result code, so by code alone it looks the same as a
                            // transport error.
                            listener.onFail(-1, responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterDeviceBean>> response) {
                        // super.onError runs first; the listener then gets -1 and the localized
                        // Service_Error text, and the same pair is used for transport errors in
                        // every method below.
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //手机号登录
    public void doLoginByPhone(String phone, String password, final CommonApiListener<RegisterPhoneBean> listener) {
        // Password login: the password goes through MD5Util before it is put in the map, so the
        // plain text never enters the JSON body; the country code is fixed at 86.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCountryCode", "86");
        map.put("password", MD5Util.encrypt(password));

        String json = ((JSONObject) JSON.toJSON(map)).toJSONString();
        OkGo.<ResponseBean<RegisterPhoneBean>>post(ApiConstant.url_login_by_phone)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<RegisterPhoneBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        // saveAccount must run before onLoginSuccess: it stores the token and user
                        // id in AppPrefs, which connectMQTT then reads for the will payload and
                        // topic names, and it puts W-TOKEN into OkGo's common headers first.
                        if (responseBean.isSuccess()) {
                            saveAccount(responseBean.data);
                            onLoginSuccess(responseBean.data.mqttInfo);
                            listener.onSuccess(responseBean.data);
                        } else {
                            // Server-side failures pass through the response's own result code, so
                            // the caller can react to specific codes.
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //手机号登录，验证码登录
    public void doLoginByVerifyCode(String phone, String verifyCode, final CommonApiListener<RegisterPhoneBean> listener) {
        // A String map is used because the values go out as GET query parameters through params,
        // not as a JSON body; the verification code is sent under authCode.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCountryCode", "86");
        map.put("authCode", verifyCode);

        OkGo.<ResponseBean<RegisterPhoneBean>>get(ApiConstant.url_login_by_verifycode)
                .params(map)
                .execute(new WApiCallback<ResponseBean<RegisterPhoneBean>>(map) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        // Same success path as password login: store the account, start the
                        // logged-in session, then notify the listener.
                        if (responseBean.isSuccess()) {
                            saveAccount(responseBean.data);
                            onLoginSuccess(responseBean.data.mqttInfo);
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //进行第三方登录
    public void doLoginThirdParty(ThirdPartyInfoBean thirdPartyInfoBean, final CommonApiListener<RegisterPhoneBean> listener) {
        // fastjson copies the bean's fields into a JSONObject; the put calls then add the stored
        // terminal id and the fixed partner id, and each replaces any same-named key taken from
        // the bean.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(thirdPartyInfoBean);
        jsonObject.put("terminalId", AppPrefs.getInstance().getTerminalId());
        jsonObject.put("partnerId", "xinqiHome_app");

        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<RegisterPhoneBean>>post(ApiConstant.url_login_third_party)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<RegisterPhoneBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        // Because headers.put replaces by name, a successful third-party login
                        // overwrites any W-TOKEN left from an earlier session.
                        if (responseBean.isSuccess()) {
                            saveAccount(responseBean.data);
                            onLoginSuccess(responseBean.data.mqttInfo);
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //发验证码，登录用
    public void getVerifyCodeForLogin(String phone, final CommonApiListener listener) {
        // Only asks the server to send a code; nothing is stored locally, and the listener
        // receives the response's untyped data field as it is.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCountryCode", "86");
        OkGo.<ResponseBean<Object>>get(ApiConstant.url_login_send_verifycode)
                .params(map)
                .execute(new WApiCallback<ResponseBean<Object>>(map) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //获取第三方登录时的验证码
    public void getVerifyCodeForThirdParty(String phone, ThirdPartyInfoBean thirdPartyInfoBean, final CommonApiListener listener) {
        // Query parameters come from the bean's openId and unionId plus the stored terminal id;
        // thirdType goes through String.valueOf because the map holds only strings, so a value of
        // 2 is sent as "2".
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", phone);
        paramMap.put("phoneCountryCode", "86");
        paramMap.put("terminalId", AppPrefs.getInstance().getTerminalId());
        paramMap.put("partnerId", "xinqiHome_app");
        paramMap.put("openId", thirdPartyInfoBean.openId);
        paramMap.put("unionId", thirdPartyInfoBean.unionId);
        paramMap.put("thirdType", String.valueOf(thirdPartyInfoBean.thirdType));

        OkGo.<ResponseBean<Object>>get(ApiConstant.url_get_phone_code_third_party)
                .params(paramMap)
                .execute(new WApiCallback<ResponseBean<Object>>(paramMap) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //检查第三方登录时的绑定验证码
    public void checkVerifyCodeBindThirdParty(
            String phone, String code, ThirdPartyInfoBean thirdPartyInfoBean, final CommonApiListener<RegisterPhoneBean> listener) {
        // Binds a phone to the third-party identity by posting the bean's fields plus phone, code,
        // terminal id and partner id; a successful bind logs the user in exactly as the login
        // calls do.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(thirdPartyInfoBean);
        jsonObject.put("phone", phone);
        jsonObject.put("phoneCountryCode", "86");
        jsonObject.put("code", code);
        jsonObject.put("terminalId", AppPrefs.getInstance().getTerminalId());
        jsonObject.put("partnerId", "xinqiHome_app");

        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<RegisterPhoneBean>>post(ApiConstant.url_bind_phone_third_party)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<RegisterPhoneBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            saveAccount(responseBean.data);
                            onLoginSuccess(responseBean.data.mqttInfo);
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //查询手机号是否绑定第三方账号
    public void checkPhoneBindThirdParty(String phone, String thirdCode, final CommonApiListener<BindStateBean> listener) {
        // Asks whether the phone is bound for the given thirdCode; this body names its keys appId
        // and countryCode, not partnerId and phoneCountryCode as the other calls do.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appId", "xinqiHome_app");
        jsonObject.put("phone", phone);
        jsonObject.put("countryCode", "86");
        jsonObject.put("thirdCode", thirdCode);

        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<BindStateBean>>post(ApiConstant.url_third_party_check_phone)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<BindStateBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<BindStateBean>> response) {
                        ResponseBean<BindStateBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<BindStateBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //查询第三方账号是否绑定手机号
    public void checkThirdPartyBindPhone(String openId, String unionId, final CommonApiListener<BindStateBean> listener) {
        // Looks up a binding by openId and unionId alone, with no terminal id or country code in
        // the body; the answer comes back as a BindStateBean.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("openId", openId);
        jsonObject.put("unionId", unionId);

        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<BindStateBean>>post(ApiConstant.url_third_party_check_openId)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<BindStateBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<BindStateBean>> response) {
                        ResponseBean<BindStateBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<BindStateBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //绑定第三方信息（已登录状态）
    public void bindThirdParty(String thirdCode, String openId, String unionId, final CommonApiListener<Object> listener) {
        // Meant for a logged-in user: uid is read from AppPrefs, which saveAccount fills, and the
        // W-TOKEN header set there goes out with this request.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppPrefs.getInstance().getUserId());
        jsonObject.put("thirdCode", thirdCode);
        jsonObject.put("openId", openId);
        jsonObject.put("unionId", unionId);

        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_bind_third_party)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //解绑第三方信息（已登录状态）
    public void unbindThirdParty(String thirdCode, final CommonApiListener<Object> listener) {
        // Removes the binding for thirdCode on the stored user id; nothing local is changed,
        // whatever the outcome.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", AppPrefs.getInstance().getUserId());
        jsonObject.put("thirdCode", thirdCode);

        String json = jsonObject.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_unbind_third_party)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //用token获取mqtt地址
    public void doTokenToMqtt(final CommonApiListener<TokenToMqttBean> listener) {
        // Sends the stored app token as a query parameter and only hands the TokenToMqttBean to
        // the listener; it opens no MQTT connection itself.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppPrefs.getInstance().getAppToken());
        OkGo.<ResponseBean<TokenToMqttBean>>get(ApiConstant.url_mqtt_by_token)
                .params(map)
                .execute(new WApiCallback<ResponseBean<TokenToMqttBean>>(map) {
                    @Override
                    public void onSuccess(Response<ResponseBean<TokenToMqttBean>> response) {
                        ResponseBean<TokenToMqttBean> requestBean = response.body();
                        if (requestBean.isSuccess()) {
                            listener.onSuccess(requestBean.data);
                        } else {
                            listener.onFail(requestBean.getResultCode(), requestBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<TokenToMqttBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //退出登录用
    public void logout(final CommonApiListener listener) {
        // MainApplication.logout(true) is called only when the server accepts, and before the
        // listener, so a rejected or unreachable logout changes nothing here.
        Map<String, Object> map = new HashMap<>();
        map.put("token", AppPrefs.getInstance().getAppToken());
        String json = ((JSONObject) JSON.toJSON(map)).toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiConstant.url_logout)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            MainApplication.getInstance().logout(true);
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //手机号注册
    public void doRegisterByPhone(
            String phone, String password, String verifyCode, final CommonApiListener<RegisterPhoneBean> listener) {
        // Registration sends the hashed password and the verification code together; a successful
        // reply is treated as a login, storing the account and opening MQTT.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCountryCode", "86");
        map.put("password", MD5Util.encrypt(password));
        map.put("authCode", verifyCode);

        String json = ((JSONObject) JSON.toJSON(map)).toJSONString();
        OkGo.<ResponseBean<RegisterPhoneBean>>post(ApiConstant.url_reg_by_phone)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<RegisterPhoneBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            saveAccount(responseBean.data);
                            onLoginSuccess(responseBean.data.mqttInfo);
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //获取注册时的验证码
    public void getVerifyCodeForRegister(String phone, final CommonApiListener listener) {
        // Same query shape as the login code request (phone and country code 86 only); only the
        // endpoint tells the two apart.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCountryCode", "86");
        OkGo.<ResponseBean<Object>>get(ApiConstant.url_reg_send_verifycode)
                .params(map)
                .execute(new WApiCallback<ResponseBean<Object>>(map) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //检查注册时的验证码
    public void checkVerifyCodeForRegister(String phone, String verifyCode, final CommonApiListener listener) {
        // Checks a code without registering; doRegisterByPhone sends the code again, so a check
        // here does not replace that step.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCountryCode", "86");
        map.put("authCode", verifyCode);

        OkGo.<ResponseBean<Object>>get(ApiConstant.url_reg_check_verifycode)
                .params(map)
                .execute(new WApiCallback<ResponseBean<Object>>(map) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //重置密码
    public void resetPassword(
            String phone, String password, String verifyCode, final CommonApiListener<RegisterPhoneBean> listener) {
        // A successful reset returns a RegisterPhoneBean and signs the user in with it, so no
        // separate login call is needed afterwards.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCountryCode", "86");
        map.put("password", MD5Util.encrypt(password));
        map.put("authCode", verifyCode);

        String json = ((JSONObject) JSON.toJSON(map)).toJSONString();
        OkGo.<ResponseBean<RegisterPhoneBean>>post(ApiConstant.url_reset_password)
                .upJson(json)
                .execute(new WApiCallback<ResponseBean<RegisterPhoneBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            saveAccount(responseBean.data);
                            onLoginSuccess(responseBean.data.mqttInfo);
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //获取重置密码时的验证码
    public void getVerifyCodeForResetPassword(String phone, final CommonApiListener listener) {
        // Reset-password code request, with the same two parameters as the login and registration
        // variants.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCountryCode", "86");
        OkGo.<ResponseBean<Object>>get(ApiConstant.url_reset_password_send_verifycode)
                .params(map)
                .execute(new WApiCallback<ResponseBean<Object>>(map) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //检查重置密码时的验证码
    public void checkVerifyCodeForResetPassword(String phone, String verifyCode, final CommonApiListener listener) {
        // Validates the reset code only; resetPassword later sends the new password together with
        // the same code.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("phoneCountryCode", "86");
        map.put("authCode", verifyCode);

        OkGo.<ResponseBean<Object>>get(ApiConstant.url_reset_password_check_verifycode)
                .params(map)
                .execute(new WApiCallback<ResponseBean<Object>>(map) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            listener.onSuccess(responseBean.data);
                        } else {
                            listener.onFail(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        listener.onFail(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    //登录成功
    public void onLoginSuccess(MqttInfoBean mqttInfoBean) {
        // The login flag is set before the MQTT connect and the cache refreshes; a null mqttInfo
        // skips only the connect, and every other step still runs.
        AppPrefs.getInstance().setLogin(true);
        connectMQTT(mqttInfoBean);
        // Both cache refreshes are started with a null listener, so this method neither waits for
        // nor reports their results.
        AreaApiUnit.getInstance().refreshAreaCacheNet(null);
        DeviceApiUnit.getInstance().refreshDeviceCacheNet(null);
        AppLifecycleManager.onLoginSuccess();
        // The static loginSuccess flag is set last, after the lifecycle hook has run.
        MainApplication.loginSuccess = true;
    }

    private void connectMQTT(MqttInfoBean mqttInfo) {
        // A null mqttInfo skips the whole connection, including the will and the topic list.
        if (mqttInfo != null) {
            // A new MQTTManager is made on every call, and this method keeps no reference to it
            // once connect is called.
            MQTTManager mqttManager = new MQTTManager();
            //will
            String willText = MQTTCmdHelper.createCloudWill(AppPrefs.getInstance().getAppToken());
            String willBin = DataCodec.encode(willText);
            mqttManager.setWill("biz/user/xinqiHome_app/" + AppPrefs.getInstance().getUserId() + "/will", willBin, 1, false);
            //topic
            ArrayList<Topic> topics = new ArrayList<>();
            // The data, status and push topics are per user, and each has its own parser; the
            // notice topic also includes this install's appID, so it differs between installs of
            // the same user.
            topics.add(new Topic("biz/user/xinqiHome_app/" + AppPrefs.getInstance().getUserId() + "/data", new DataMessageParser()));
            topics.add(new Topic("biz/user/xinqiHome_app/" + AppPrefs.getInstance().getUserId() + "/status", new StatusMessageParser()));
            topics.add(new Topic("biz/user/xinqiHome_app/" + AppPrefs.getInstance().getUserId() + "/push", new PushMessageParser()));
            topics.add(new Topic("biz/user/xinqiHome_app/" + AppPrefs.getInstance().getUserId() + "/" + MainApplication.getInstance().getLocalInfo().appID + "/notice", new NoticeMessageParser()));
            //connect
            mqttManager.connect(mqttInfo.user, mqttInfo.passwd, mqttInfo.host + ":" + mqttInfo.port, mqttInfo.protocal, topics);
        }
    }

    private void saveAccount(RegisterPhoneBean registerPhoneBean) {
        // Same null guard as doRegisterDevice; W-TID and W-TOKEN are both put, so every later OkGo
        // request carries the terminal id and the new token.
        HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
        if (headers == null) {
            headers = new HttpHeaders();
        }
        headers.put("W-TID", AppPrefs.getInstance().getTerminalId());
        headers.put("W-TOKEN", registerPhoneBean.token);
        OkGo.getInstance().addCommonHeaders(headers);
        // The token, user id and secret key are persisted so that connectMQTT, logout and the bind
        // calls can read them back from AppPrefs.
        AppPrefs.getInstance().setAppToken(registerPhoneBean.token);
        AppPrefs.getInstance().setUserId(registerPhoneBean.uId);
        AppPrefs.getInstance().setCloudSecretKey(registerPhoneBean.secretKey);
        // 生成AES-KEY
        String aesKey1 = MD5Util.encrypt(registerPhoneBean.uId);
        // With an empty or null uId no AES key is written, so any key stored earlier stays in
        // AppPrefs.
        if (!TextUtils.isEmpty(registerPhoneBean.uId)) {
            // The key string is secretKey, then the last 16 characters of the hash, then "==",
            // Base64-decoded. With a 32-character hex hash, those are characters 16 to 31. With a
            // 6-character secretKey the string has 6+16+2 = 24 characters and decodes to 16 bytes.
            // Base64.decode throws IllegalArgumentException if the joined string is not valid
            // Base64.
            byte[] aesKey = Base64.decode(
                    registerPhoneBean.secretKey
                            + aesKey1.substring(aesKey1.length() - 16, aesKey1.length()) + "==",
                    Base64.NO_WRAP);
            AppPrefs.getInstance().setCloudAesKey(aesKey);
        }
    }
}
