/*
 * Handles the app's account and session calls: sending and checking verification codes, password
 * and code login, registration, password reset, third-party binding, terminal registration and
 * logout. Every request goes through OkGo, as a JSON body or as query params, and every response
 * is unwrapped the same way. A successful ResponseBean hands its data to the caller's
 * ResultCallback, a server-reported failure passes on its result code and description, and a
 * transport error reports -1 with the Service_Error string. Calls that return a RegisterPhoneBean
 * first save the login state into AppPrefs and OkGo's common headers, then call onSessionReady,
 * which reads those saved values to build the MQTT topics and will message, so that order must
 * hold. The singleton shares state only through AppPrefs, the OkGo common headers and
 * MainApplication.
 */
package com.elralio.smarthome.api;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.core.codec.DataCodec;
import com.elralio.smarthome.command.MqttCommands;
import com.elralio.smarthome.command.MqttManager;
import com.elralio.smarthome.command.MqttSubscription;
import com.elralio.smarthome.mqtt.dispatch.MqttDataDispatcher;
import com.elralio.smarthome.mqtt.dispatch.MqttNoticeListener;
import com.elralio.smarthome.mqtt.dispatch.MqttPushListener;
import com.elralio.smarthome.mqtt.dispatch.MqttStatusListener;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.Md5;
import com.elralio.smarthome.entity.LocalInfo;
import com.elralio.smarthome.lifecycle.ModuleLauncher;
import com.elralio.smarthome.support.api.bean.ResponseBean;
import com.elralio.smarthome.support.api.bean.sso.BindStateBean;
import com.elralio.smarthome.support.api.bean.sso.MqttInfoBean;
import com.elralio.smarthome.support.api.bean.sso.RegisterDeviceBean;
import com.elralio.smarthome.support.api.bean.sso.RegisterPhoneBean;
import com.elralio.smarthome.support.api.bean.sso.ThirdPartyInfoBean;
import com.elralio.smarthome.support.api.bean.sso.TokenToMqttBean;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-user fields of its own; the token, user id, terminal id and keys all live in
 * AppPrefs, so any method reads whatever the latest successful login or registration stored there.
 */
public class LoginManager {
    /**
     * Created lazily by getInstance and null until its first call.
     */
    private static LoginManager instance;
    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private LoginManager() {}

    /**
     * Gives the client returned by getAppService a will message and four topic subscriptions under
     * a path built from the stored user id, then connects with the broker credentials from
     * mqttInfoBean. The topics and will payload are read from AppPrefs, so saveLoginState must
     * already have stored the user id and token when this runs.
     */
    private void connectMqtt(MqttInfoBean mqttInfoBean) {
        // A null bean, such as a login response without mqttInfo, leaves MQTT untouched while the
        // rest of onSessionReady still runs.
        if (mqttInfoBean != null) {
            MqttManager mqttManager = MainApplication.getInstance().getAppService();
            // The will payload is the current app token wrapped by MqttCommands.tokenCommand and
            // encoded by DataCodec. It is set before connect, because in MQTT a will only takes
            // effect when it is given at connect time.
            String willMsg = DataCodec.encode(MqttCommands.tokenCommand(AppPrefs.getInstance().getAppToken()));
            // The will is sent with QoS 1 and is not retained, on the user path ending in /will.
            mqttManager.setWill("biz/user/example_app/"+AppPrefs.getInstance().getUserId()+"/will", willMsg, 1, false);

            // Each subscription pairs a topic with the listener that receives its messages, and
            // the whole list is handed to connect at once.
            ArrayList<MqttSubscription> subscriptions = new ArrayList<>();
            // For user id 42 the data topic is biz/user/example_app/42/data; the status and push
            // topics differ only in the last segment.
            MqttSubscription dataSubscription = new MqttSubscription("biz/user/example_app/"+AppPrefs.getInstance().getUserId()+"/data", new MqttDataDispatcher());
            subscriptions.add(dataSubscription);
            MqttSubscription statusSubscription = new MqttSubscription("biz/user/example_app/"+AppPrefs.getInstance().getUserId()+"/status", new MqttStatusListener());
            subscriptions.add(statusSubscription);
            MqttSubscription pushSubscription = new MqttSubscription("biz/user/example_app/"+AppPrefs.getInstance().getUserId()+"/push", new MqttPushListener());
            subscriptions.add(pushSubscription);
            // Unlike the other three, the notice topic adds the appID from LocalInfo as an extra
            // segment: user 42 with appID A1 gives biz/user/example_app/42/A1/notice.
            MqttSubscription noticeSubscription = new MqttSubscription("biz/user/example_app/"+AppPrefs.getInstance().getUserId()+"/"+MainApplication.getInstance().getLocalInfo().appID+"/notice", new MqttNoticeListener());
            subscriptions.add(noticeSubscription);
            // The server address is host and port joined by a colon, so host h and port 1883 give
            // h:1883. The protocal value is passed through unchanged.
            mqttManager.connect(mqttInfoBean.user, mqttInfoBean.passwd, mqttInfoBean.host+":"+mqttInfoBean.port, mqttInfoBean.protocal, subscriptions);
        }
    }

    /**
     * Uses double-checked locking: the outer null test avoids taking the class lock once the
     * instance exists, and the inner test inside the lock stops two racing threads from both
     * constructing one.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null)
                    instance = new LoginManager();
            }
        }
        return instance;
    }

    /**
     * Persists the session from a successful login-style response and makes every later OkGo
     * request carry it. Each login path calls this before onSessionReady, because connectMqtt and
     * the will message read the token and user id saved here.
     */
    private void saveLoginState(RegisterPhoneBean registerPhoneBean) {
        // Reuses the existing common headers when there are any, so entries already set, such as
        // W-TID from registerDevice, are kept alongside the new ones. A null result starts a fresh
        // set.
        HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
        if (headers == null) {
            headers = new HttpHeaders();
        }
        headers.put("W-TID", AppPrefs.getInstance().getTerminalId());
        // W-TOKEN carries the session token from the response, while W-TID repeats the terminal id
        // stored by registerDevice.
        headers.put("W-TOKEN", registerPhoneBean.token);
        OkGo.getInstance().addCommonHeaders(headers);

        // The token, user id and secret key are stored exactly as the response gives them, before
        // the AES key is derived.
        AppPrefs.getInstance().setAppToken(registerPhoneBean.token);
        AppPrefs.getInstance().setUserId(registerPhoneBean.uId);
        AppPrefs.getInstance().setCloudSecretKey(registerPhoneBean.secretKey);
        // The Md5 of the user id supplies the second half of the AES key material.
        String md5Str = Md5.md5(registerPhoneBean.uId);
        // With an empty user id, setCloudAesKey is not called at all in this login.
        if (!TextUtils.isEmpty(registerPhoneBean.uId)) {
            // The key string is secretKey, then the last 16 characters of the Md5 string, then a
            // fixed == padding. For example, a 6-character secretKey gives 6 + 16 + 2 = 24 Base64
            // characters, which decode to 16 bytes.
            String aesStr = registerPhoneBean.secretKey + md5Str.substring(md5Str.length() - 16, md5Str.length()) + "==";
            // Decoded with NO_WRAP; setCloudAesKey stores the decoded bytes, not the string.
            byte[] aesKey = Base64.decode(aesStr, Base64.NO_WRAP);
            AppPrefs.getInstance().setCloudAesKey(aesKey);
        }
    }

    /**
     * Posts the stored user id together with the third-party code, openId and unionId to the bind
     * endpoint, and on success hands back the raw data object. The saved session is not changed.
     */
    public void queryThirdPartyBinding(String thirdCode, String openId, String unionId, ResultCallback<Object> callback) {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("uid", AppPrefs.getInstance().getUserId());
        actionArgs.put("thirdCode", thirdCode);
        actionArgs.put("openId", openId);
        actionArgs.put("unionId", unionId);
        String json = actionArgs.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.openUserBindUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        // isSuccess chooses between the two callback paths; a failure reported by
                        // the server arrives here rather than in onError, since the HTTP exchange
                        // itself worked.
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        // super.onError runs the base callback's own handling first. The caller
                        // then gets code -1 and the localized Service_Error text, whatever the
                        // transport failure was.
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * check third bind state
     */
    public void queryBindState(String phone, String thirdCode, ResultCallback<BindStateBean> callback) {
        // Sends the phone exactly as given, with the fixed app id and the fixed country code 86
        // rather than any value taken from input.
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("appId", "example_app");
        actionArgs.put("phone", phone);
        actionArgs.put("countryCode", "86");
        actionArgs.put("thirdCode", thirdCode);
        String json = actionArgs.toJSONString();
        OkGo.<ResponseBean<BindStateBean>>post(ApiUrls.checkPhoneUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<BindStateBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<BindStateBean>> response) {
                        ResponseBean<BindStateBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<BindStateBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Checks bind state from the third-party identifiers alone; unlike queryThirdPartyBinding it
     * reads nothing from AppPrefs.
     */
    public void queryBindStateByOpenId(String openId, String unionId, ResultCallback<BindStateBean> callback) {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("openId", openId);
        actionArgs.put("unionId", unionId);
        String json = actionArgs.toJSONString();
        OkGo.<ResponseBean<BindStateBean>>post(ApiUrls.checkOpenIdUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<BindStateBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<BindStateBean>> response) {
                        ResponseBean<BindStateBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<BindStateBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Binds a phone, checked by its code, to a third-party identity and logs in with the result.
     * Success therefore runs the same saveLoginState, onSessionReady and callback sequence as the
     * plain login calls.
     */
    public void bindPhoneToThirdParty(String phone, String code, ThirdPartyInfoBean thirdPartyInfoBean, ResultCallback<RegisterPhoneBean> callback) {

        // Starts from the bean's own fields as converted by fastjson. The phone, code, terminal
        // and partner keys put afterwards replace any keys of the same name that came from the
        // bean.
        JSONObject actionArgs = (JSONObject) JSON.toJSON(thirdPartyInfoBean);
        actionArgs.put("phone", phone);
        actionArgs.put("phoneCountryCode", "86");
        actionArgs.put("code", code);
        actionArgs.put("terminalId", AppPrefs.getInstance().getTerminalId());
        actionArgs.put("partnerId", "example_app");
        String json = actionArgs.toJSONString();
        OkGo.<ResponseBean<RegisterPhoneBean>>post(ApiUrls.thirdBindByCodeUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<RegisterPhoneBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            // Saving comes first because onSessionReady reads the token and user
                            // id from AppPrefs. The caller is told of success only after the MQTT
                            // connect and the data sync have been started.
                            saveLoginState(responseBean.data);
                            onSessionReady(responseBean.data.mqttInfo);
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Checks a registration code with a GET, where phone, country code and authCode travel as
     * query parameters. Nothing is stored whatever the result.
     */
    public void verifyAuthCode(String phone, String code, ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCountryCode", "86");
        params.put("authCode", code);
        OkGo.<ResponseBean<Object>>get(ApiUrls.regCheckCodeUrl).params(params)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * verify reset code
     */
    public void verifyResetCode(String phone, String code, ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCountryCode", "86");
        params.put("authCode", code);
        // Same request shape as verifyAuthCode, but sent to the password-reset check endpoint
        // instead.
        OkGo.<ResponseBean<Object>>get(ApiUrls.updatePassCheckCodeUrl).params(params)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });

    }

    /**
     * On this password login the password is hashed with Md5 on the device, and only the hash goes
     * into the JSON body.
     */
    public void loginWithPassword(String phone, String password, ResultCallback<RegisterPhoneBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCountryCode", "86");
        params.put("password", Md5.md5(password));
        // The string map is converted to a fastjson JSONObject so it can be serialized as the
        // request body.
        String json = ((JSONObject) JSON.toJSON(params)).toJSONString();
        OkGo.<ResponseBean<RegisterPhoneBean>>post(ApiUrls.loginByPhoneUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<RegisterPhoneBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            saveLoginState(responseBean.data);
                            onSessionReady(responseBean.data.mqttInfo);
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Code login sends the phone and authCode as query parameters on a GET. On success it sets up
     * the session exactly as loginWithPassword does.
     */
    public void loginWithAuthCode(String phone, String code, ResultCallback<RegisterPhoneBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCountryCode", "86");
        params.put("authCode", code);
        OkGo.<ResponseBean<RegisterPhoneBean>>get(ApiUrls.loginPhoneEmailUrl).params(params)
                .execute(new BaseResponseCallback<ResponseBean<RegisterPhoneBean>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            saveLoginState(responseBean.data);
                            onSessionReady(responseBean.data.mqttInfo);
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Logs in with the third-party identity alone, adding the stored terminal id and the fixed
     * partner id to the bean's fields.
     */
    public void loginThirdParty(ThirdPartyInfoBean thirdPartyInfoBean, ResultCallback<RegisterPhoneBean> callback) {
        JSONObject actionArgs = (JSONObject) JSON.toJSON(thirdPartyInfoBean);
        actionArgs.put("terminalId", AppPrefs.getInstance().getTerminalId());
        actionArgs.put("partnerId", "example_app");
        String json = actionArgs.toJSONString();
        OkGo.<ResponseBean<RegisterPhoneBean>>post(ApiUrls.loginByThirdUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<RegisterPhoneBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            saveLoginState(responseBean.data);
                            onSessionReady(responseBean.data.mqttInfo);
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Registration sends the phone, the Md5-hashed password and the code. A success is handled as
     * a login: the returned RegisterPhoneBean is saved and the session is started.
     */
    public void registerWithPassword(String phone, String password, String code, ResultCallback<RegisterPhoneBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCountryCode", "86");
        params.put("password", Md5.md5(password));
        params.put("authCode", code);
        String json = ((JSONObject) JSON.toJSON(params)).toJSONString();
        OkGo.<ResponseBean<RegisterPhoneBean>>post(ApiUrls.regByPhoneUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<RegisterPhoneBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            saveLoginState(responseBean.data);
                            onSessionReady(responseBean.data.mqttInfo);
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Registers this terminal using the device details in LocalInfo and keeps the terminalId the
     * server assigns. It reads no token or user id, and saveLoginState, loginThirdParty and the
     * bind calls later read the terminal id it stores.
     */
    public void registerDevice(ResultCallback<RegisterDeviceBean> callback) {
        LocalInfo localInfo = MainApplication.getInstance().getLocalInfo();
        Map<String, String> params = new HashMap<>();
        // The server keys and the LocalInfo fields do not match one to one: deviceId carries
        // LocalInfo.appID, while imei carries LocalInfo.deviceId.
        params.put("deviceId", localInfo.appID);
        params.put("appLang", localInfo.appLang);
        params.put("appVersion", localInfo.appVersion);
        params.put("imei", localInfo.deviceId);
        params.put("osType", localInfo.os);
        params.put("osVersion", localInfo.osVersion);
        params.put("market", localInfo.market);
        String json = ((JSONObject) JSON.toJSON(params)).toJSONString();
        OkGo.<ResponseBean<RegisterDeviceBean>>post(ApiUrls.terminalRegUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<RegisterDeviceBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterDeviceBean>> response) {
                        ResponseBean<RegisterDeviceBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            // The terminal id is stored first and then read back from AppPrefs for
                            // the W-TID header, so the header and the stored value agree.
                            AppPrefs.getInstance().setTerminalId(responseBean.data.terminalId);
                            HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
                            if (headers == null) {
                                headers = new HttpHeaders();
                            }
                            headers.put("W-TID", AppPrefs.getInstance().getTerminalId());
                            OkGo.getInstance().addCommonHeaders(headers);
                            callback.onSuccess(responseBean.data);
                        } else {
                            // Unlike the other calls, a server-reported failure here is passed on
                            // with code -1 and the server's description, not with the response's
                            // result code.
                            callback.onFailure(-1, responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterDeviceBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Exchanges the stored app token for MQTT details through a GET. The result is only handed to
     * the callback; nothing here connects or stores it.
     */
    public void fetchMqttToken(ResultCallback<TokenToMqttBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefs.getInstance().getAppToken());
        OkGo.<ResponseBean<TokenToMqttBean>>get(ApiUrls.mqttTokenUrl).params(params)
            .execute(new BaseResponseCallback<ResponseBean<TokenToMqttBean>>(params) {
                @Override
                public void onSuccess(Response<ResponseBean<TokenToMqttBean>> response) {
                    ResponseBean<TokenToMqttBean> responseBean = response.body();
                    if (responseBean.isSuccess()) {
                        callback.onSuccess(responseBean.data);
                    } else {
                        callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                    }
                }

                @Override
                public void onError(Response<ResponseBean<TokenToMqttBean>> response) {
                    super.onError(response);
                    callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                }
            });
    }

    /**
     * Asks the server to send a code to the phone. sendAuthCode, sendResetCode and sendVerifyCode
     * build the same parameters and differ only in the endpoint they call.
     */
    public void sendAuthCode(String phone, ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCountryCode", "86");
        OkGo.<ResponseBean<Object>>get(ApiUrls.phoneEmailSendCodeUrl).params(params)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Same parameters as sendAuthCode, sent to regPhoneCodeUrl.
     */
    public void sendResetCode(String phone, ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCountryCode", "86");
        OkGo.<ResponseBean<Object>>get(ApiUrls.regPhoneCodeUrl).params(params)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Same parameters again, sent to updatePassPhoneCodeUrl.
     */
    public void sendVerifyCode(String phone, ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCountryCode", "86");
        OkGo.<ResponseBean<Object>>get(ApiUrls.updatePassPhoneCodeUrl).params(params)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Sends the phone and the third-party identity as query parameters, along with the stored
     * terminal id and the fixed partner id. Unlike bindPhoneToThirdParty, it stores no session and
     * returns the raw data.
     */
    public void bindThirdPartyAccount(String phone, ThirdPartyInfoBean thirdPartyInfoBean, ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCountryCode", "86");
        params.put("terminalId", AppPrefs.getInstance().getTerminalId());
        params.put("partnerId", "example_app");
        params.put("openId", thirdPartyInfoBean.openId);
        params.put("unionId", thirdPartyInfoBean.unionId);
        // String.valueOf turns thirdType into its text form, so 2 becomes "2", because the params
        // map holds only strings.
        params.put("thirdType", String.valueOf(thirdPartyInfoBean.thirdType));
        OkGo.<ResponseBean<Object>>get(ApiUrls.loginPhoneCodeThirdUrl).params(params)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(params) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Sends the stored token to the logout endpoint. Only when the server confirms is
     * MainApplication.logout(true) called, so a failed or unreachable request leaves the local
     * session in place.
     */
    public void logout(ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AppPrefs.getInstance().getAppToken());
        String json = ((JSONObject) JSON.toJSON(params)).toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.logoutUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            // The local logout comes before callback.onSuccess, so the caller's
                            // handler runs after MainApplication.logout(true) has returned.
                            MainApplication.getInstance().logout(true);
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Runs the post-login steps in a fixed order: mark the user logged in, connect MQTT, start the
     * area and device fetches with no callback, stop the modules and finally raise
     * MainApplication.sessionReady. Callers outside this class must already have the token and
     * user id in AppPrefs, because connectMqtt reads them.
     */
    public void onSessionReady(MqttInfoBean mqttInfoBean) {
        // The login flag is set even when mqttInfoBean is null and the MQTT step is skipped.
        AppPrefs.getInstance().setLogin(true);

        connectMqtt(mqttInfoBean);

        //同步区域数据
        AreaApi.getInstance().syncAreas(null);

        //获取设备列表
        DeviceRepository.getInstance().fetchAllDevices(null);

        //停止模块
        ModuleLauncher.stopModules();

        // Set last, once every earlier step has been started, so it never turns true before the
        // MQTT setup and fetch calls above have been made.
        MainApplication.sessionReady = true;
    }

    /**
     * Resets the password with a code and logs straight in with the returned session, so a success
     * needs no separate login call.
     */
    public void resetPassword(String phone, String password, String code, ResultCallback<RegisterPhoneBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("phoneCountryCode", "86");
        params.put("password", Md5.md5(password));
        params.put("authCode", code);
        String json = ((JSONObject) JSON.toJSON(params)).toJSONString();
        OkGo.<ResponseBean<RegisterPhoneBean>>post(ApiUrls.updatePassAndLoginUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<RegisterPhoneBean>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<RegisterPhoneBean>> response) {
                        ResponseBean<RegisterPhoneBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            saveLoginState(responseBean.data);
                            onSessionReady(responseBean.data.mqttInfo);
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<RegisterPhoneBean>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }

    /**
     * Removes the binding for thirdCode from the stored user id, and the local session is left
     * unchanged.
     */
    public void unbindThirdParty(String thirdCode, ResultCallback<Object> callback) {
        JSONObject actionArgs = new JSONObject();
        actionArgs.put("uid", AppPrefs.getInstance().getUserId());
        actionArgs.put("thirdCode", thirdCode);
        String json = actionArgs.toJSONString();
        OkGo.<ResponseBean<Object>>post(ApiUrls.openUserUnbindUrl).upJson(json)
                .execute(new BaseResponseCallback<ResponseBean<Object>>(json) {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.data);
                        } else {
                            callback.onFailure(responseBean.getResultCode(), responseBean.resultDesc);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFailure(-1, MainApplication.getInstance().getString(R.string.Service_Error));
                    }
                });
    }
}
