/*
 * Wraps a cloud open API for an Android app: one shared instance owns an OkHttpClient, and each
 * request method posts a signed JSON body to BASE_URL plus an endpoint name, then hands the
 * decoded ResultBean to a LorrenoApiListener. Mutable fields carry state between calls. init fills
 * accessToken, either from preferences or from a fresh token request, and then starts the device
 * SDK. createSubAccount or getOpenIdByAccount fill openid, which addPolicy and subAccountToken
 * send. subAccountToken fills subAccessToken, which only subAccountDeviceInfo sends, so init must
 * finish first and the sub-account steps must follow that order.
 */
package com.lorreno.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import com.lorreno.api.entity.AccessTokenBean;
import com.lorreno.api.entity.DeviceAddInfoBean;
import com.lorreno.api.entity.DeviceEnableStatusBean;
import com.lorreno.api.entity.DeviceInfoBean;
import com.lorreno.api.entity.DeviceListBean;
import com.lorreno.api.entity.DeviceOnlineBean;
import com.lorreno.api.entity.FrameReverseStatusBean;
import com.lorreno.api.entity.SubAccountBean;
import com.lorreno.api.entity.base.ResultBean;
import com.lorreno.api.preference.Preference;
import com.lorreno.api.sign.SignatureUtil;
import com.lorreno.opensdk.api.InitParams;
import com.lorreno.opensdk.api.LCOpenSDK_Api;
import com.lorreno.opensdk.device.LCOpenSDK_DeviceInit;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class LorrenoBusiness {

    /**
     * Each endpoint name is appended directly to this prefix. For example, accessToken posts to
     * the HOST from AppConfig followed by /openapi/accessToken.
     */
    public static String BASE_URL = "https://" + AppConfig.HOST + "/openapi/";
    /**
     * Every transport-level failure reports this message to the listener, paired with an empty
     * code.
     */
    private static final String Service_Error = "service error";
    /**
     * Every request passes this client to its PostRequest, so the timeouts, cookie jar and trust
     * setup built in the constructor apply to all calls made here.
     */
    private final OkHttpClient client;
    /**
     * Filled lazily by getInstance; stays null until the first call.
     */
    private static LorrenoBusiness instance;
    /**
     * Only initSDK sets this, after the SDK starts without throwing. init then returns success at
     * once on every later call, and a failed start leaves it false so the next init tries again.
     */
    public boolean hasInit = false;

    /**
     * Main-account token, sent as the token field by every request except accessToken and
     * subAccountDeviceInfo. It is null until init assigns it, either from preferences or from a
     * fresh accessToken response.
     */
    public String accessToken;
    /**
     * Sub-account id, written by createSubAccount and getOpenIdByAccount on success and read by
     * addPolicy and subAccountToken. Whichever of the two writers succeeded last decides which
     * account those calls target.
     */
    public String openid;
    /**
     * Sub-account token, written only by subAccountToken on success and sent only by
     * subAccountDeviceInfo.
     */
    public String subAccessToken;

    /**
     * Private so that getInstance is the only way to obtain the object and its single configured
     * client.
     */
    private LorrenoBusiness() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Read, write and connect timeouts are each one minute, so a stalled request can take that
        // long before onError fires.
        client.readTimeout(1, TimeUnit.MINUTES);
        client.writeTimeout(1, TimeUnit.MINUTES);
        client.connectTimeout(1, TimeUnit.MINUTES);
        // cookie管理器.
        client.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        // HTTPS证书验证相关处理.
        HttpsUtils.SSLParams sslConfig = HttpsUtils.getSslSocketFactory(systemTrustManager());
        // The socket factory is built around the platform default trust manager from
        // systemTrustManager, so server certificates are checked against the device's trust store.
        client.sslSocketFactory(sslConfig.sSLSocketFactory, sslConfig.trustManager);
        // Built once per instance and never rebuilt, so cookies in the in-memory store persist
        // across requests only while this instance lives.
        this.client = client.build();

    }

    /**
     * Finds the platform's default X.509 trust manager. Setup errors become an
     * IllegalStateException, which would make the constructor, and therefore getInstance, throw.
     */
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system default trust store
            // instead of a custom one.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager found and skips any other kind of TrustManager.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // The checked security exception is wrapped as the cause of an unchecked one, so
            // callers of the constructor need no throws clause.
            throw new IllegalStateException(e);
        }
        // Reached only when the factory offers no X509TrustManager at all.
        throw new IllegalStateException("no X509TrustManager");
    }

    /**
     * The outer null test skips the class lock once the instance exists. The inner test stops two
     * threads that both saw null from each building a client.
     */
    public static LorrenoBusiness getInstance() {
        if (instance == null) {
            synchronized (LorrenoBusiness.class) {
                if (instance == null) {
                    instance = new LorrenoBusiness();
                }
            }
        }
        return instance;
    }


    // 获取授权令牌
    public void accessToken(final LorrenoApiListener<AccessTokenBean> listener) {
        // The token request sends no fields of its own, only what SignatureUtil.createBody builds
        // from this empty object.
        JSONObject args = new JSONObject();
        // Every request in this class passes its arguments through SignatureUtil.createBody, and
        // the resulting JSON string becomes the posted body.
        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "accessToken")
                .upJson(createBody))
                .client(client);
        // The request runs asynchronously, so the listener fires from these callbacks after this
        // method has already returned.
        postRequest.execute(new ApiCallback<ResultBean<AccessTokenBean>>() {
            @Override
            public void onError(Response<ResultBean<AccessTokenBean>> response) {
                // ApiCallback's own onError runs first. The listener then always gets an empty
                // code and the fixed service-error text, whatever the cause.
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<AccessTokenBean>> accessTokenResp) {
                ResultBean<AccessTokenBean> result = accessTokenResp.body();
                // The token is only passed on to the listener here and is not stored. init is what
                // saves it and assigns the accessToken field.
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }

        });
    }

    // 添加权限
    public void addPolicy(String deviceId, final LorrenoApiListener<Object> listener) {
        JSONObject args = new JSONObject();
        // Relies on init having set accessToken; otherwise a null token is sent.
        args.put("token", accessToken);

        // openid comes from an earlier createSubAccount or getOpenIdByAccount success.
        args.put("openid", openid);

        // The body built below has the form policy.statement = [{permission: DevControl, resource:
        // [dev:<deviceId>]}], which grants one control permission on one device.
        JSONObject policy = new JSONObject();

        JSONArray statements = new JSONArray();
        JSONObject statement = new JSONObject();
        statement.put("permission", "DevControl");
        JSONArray resource = new JSONArray();
        // The device id gets a dev: prefix, so ABC123 becomes the single resource entry
        // dev:ABC123.
        resource.add("dev:" + deviceId);
        statement.put("resource", resource);

        statements.add(statement);

        policy.put("statement", statements);

        args.put("policy", policy);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "addPolicy")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<Object>>() {
            @Override
            public void onError(Response<ResultBean<Object>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<Object>> response) {
                ResultBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    // 设备绑定
    public void bindDevice(String deviceId, String code, final LorrenoApiListener<Object> listener) {
        // Binds with the main token; code is passed through unchanged with the device id.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);
        args.put("code", code);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "bindDevice")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<Object>>() {
            @Override
            public void onError(Response<ResultBean<Object>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<Object>> response) {
                ResultBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    // 控制设备连接WiFi
    public void controlDeviceWifi(String deviceId, String ssid, String bssid, boolean linkEnable, String password, final LorrenoApiListener<Object> listener) {
        // linkEnable goes into the JSON as a boolean, and the WiFi credentials go in as given. The
        // device id identifies which device is told to join the network.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);
        args.put("ssid", ssid);
        args.put("bssid", bssid);
        args.put("linkEnable", linkEnable);
        args.put("password", password);


        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "controlDeviceWifi")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<Object>>() {
            @Override
            public void onError(Response<ResultBean<Object>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<Object>> response) {
                ResultBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    // 云台移动控制
    public void controlMovePTZ(String deviceId, String channelId, String operation, long duration, final LorrenoApiListener<Object> listener) {
        // duration is a long and is serialised as a JSON number. operation and channelId are
        // strings passed through unchanged.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);
        args.put("channelId", channelId);
        args.put("operation", operation);
        args.put("duration", duration);


        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "controlMovePTZ")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<Object>>() {
            @Override
            public void onError(Response<ResultBean<Object>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<Object>> response) {
                ResultBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }


    // 创建子账号
    public void createSubAccount(String account, final LorrenoApiListener<SubAccountBean> listener) {
        // Creates the sub-account under the main token and records its openid for the policy and
        // sub-token calls that follow.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("account", account);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "createSubAccount")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<SubAccountBean>>() {
            @Override
            public void onError(Response<ResultBean<SubAccountBean>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<SubAccountBean>> response) {
                ResultBean<SubAccountBean> result = response.body();
                if (result.isSuccess()) {
                    // The openid is stored before the listener runs, so code inside onSuccess can
                    // already call addPolicy or subAccountToken.
                    openid = result.data.openid;
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }

            }
        });
    }

    // 获取设备在线状态
    public void deviceOnline(String deviceId, final LorrenoApiListener<DeviceOnlineBean> listener) {
        // Asks for the online state of one device with the main token and hands back the decoded
        // DeviceOnlineBean unchanged.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "deviceOnline")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<DeviceOnlineBean>>() {
            @Override
            public void onError(Response<ResultBean<DeviceOnlineBean>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<DeviceOnlineBean>> response) {
                ResultBean<DeviceOnlineBean> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    // 获取设备图像翻转状态
    public void frameReverseStatus(String deviceId, String channelId, final LorrenoApiListener<FrameReverseStatusBean> listener) {
        // Reads the image flip state of one channel of one device. The result type is
        // FrameReverseStatusBean.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);
        args.put("channelId", channelId);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "frameReverseStatus")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<FrameReverseStatusBean>>() {
            @Override
            public void onError(Response<ResultBean<FrameReverseStatusBean>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<FrameReverseStatusBean>> response) {
                ResultBean<FrameReverseStatusBean> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    // 获取摄像头视频、声音开启状态
    public void getDeviceCameraStatus(String deviceId, String channelId, String enableType, final LorrenoApiListener<DeviceEnableStatusBean> listener) {
        // enableType selects which camera switch is queried, and the same value names it again in
        // setDeviceCameraStatus.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);
        args.put("channelId", channelId);
        args.put("enableType", enableType);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "getDeviceCameraStatus")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<DeviceEnableStatusBean>>() {
            @Override
            public void onError(Response<ResultBean<DeviceEnableStatusBean>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<DeviceEnableStatusBean>> response) {
                ResultBean<DeviceEnableStatusBean> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }


    // 根据账号获取openID
    public void getOpenIdByAccount(String account, final LorrenoApiListener<SubAccountBean> listener) {
        // Looks up an existing account's openid instead of creating one. On success it overwrites
        // openid just as createSubAccount does.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("account", account);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "getOpenIdByAccount")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<SubAccountBean>>() {
            @Override
            public void onError(Response<ResultBean<SubAccountBean>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<SubAccountBean>> response) {
                ResultBean<SubAccountBean> result = response.body();
                if (result.isSuccess()) {
                    // Like createSubAccount, the stored openid is set before the listener is
                    // called.
                    openid = result.data.openid;
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    /**
     * Returns the cached token only while it is still within its lifetime; otherwise returns null,
     * which makes init request a new one.
     */
    public String getValidAccessToken(Context context) {
        AccessTokenBean accessToken = Preference.getPreferences(context).getAccessToken();
        // An empty or null stored token counts as no token at all.
        if (TextUtils.isEmpty(accessToken.accessToken)) {
            return null;
        }
        // savedTime is in milliseconds and expireTime in seconds, and the 1000L factor keeps the
        // product in long arithmetic. For example, savedTime 1,000,000 with expireTime 3600 stays
        // valid while the current time is below 4,600,000.
        if (accessToken.savedTime + accessToken.expireTime * 1000L > System.currentTimeMillis()) {
            return accessToken.accessToken;
        }
        return null;
    }

    /**
     * Result of init: onSuccess once the SDK is started, or onFailed with a text reason.
     */
    public interface InitListener {
        void onSuccess();
        void onFailed(String message);
    }

    /**
     * Prepares the main token and starts the SDK. It must complete before any other request here,
     * since those requests read the accessToken field it sets.
     */
    public void init(final Context context, final InitListener listener) {
        // After a successful start, repeated calls report success at once without touching
        // preferences or the network.
        if (hasInit) {
            listener.onSuccess();
            return;
        }
        // The field is assigned from preferences first, so a valid saved token skips the network
        // request entirely.
        accessToken = getValidAccessToken(context);
        if(TextUtils.isEmpty(accessToken)) {
            // No usable saved token, so a new one is requested. The SDK is started only inside the
            // callback, after the token arrives.
            accessToken(new LorrenoApiListener<AccessTokenBean>() {
                @Override
                public void onSuccess(AccessTokenBean bean) {
                    // The receipt time is stamped before saving so that getValidAccessToken
                    // measures the expiry from this moment.
                    bean.savedTime = System.currentTimeMillis();
                    Preference.getPreferences(context).saveAccessToken(bean);
                    accessToken = bean.accessToken;
                    // The new token is saved and assigned to the field before initSDK, so a failed
                    // SDK start still leaves the token cached for the next attempt.
                    if (initSDK(context, accessToken)) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed("initSDK failed");
                    }
                }

                @Override
                public void onFail(String code, String message) {
                    // The server's message is forwarded, and the code is dropped because
                    // InitListener carries only text.
                    listener.onFailed(message);
                }
            });
        } else {
            // The cached-token path uses a different failure text from the fresh-token path.
            if (initSDK(context, accessToken)) {
                listener.onSuccess();
            } else {
                listener.onFailed("init lorreno SDK failed");
            }
        }
    }

    /**
     * Passes the host and token to the SDK and reports whether both SDK calls returned without
     * throwing.
     */
    private boolean initSDK(Context context, String accessToken) {
        try {
            LCOpenSDK_Api.initOpenApi(new InitParams(context,
                    AppConfig.HOST.replace("https://", ""), accessToken));
            // Obtaining the device-init instance is part of the guarded block, so a failure there
            // also leaves hasInit false.
            LCOpenSDK_DeviceInit.getInstance();
            hasInit = true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        return true;
    }

    // 设置告警通知开关
    public void modifyDeviceAlarmStatus(String deviceId, String channelId, boolean enable, final LorrenoApiListener<Object> listener) {
        // Turns alarm notifications for one channel on or off. enable is sent as a JSON boolean.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);
        args.put("channelId", channelId);
        args.put("enable", enable);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "modifyDeviceAlarmStatus")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<Object>>() {
            @Override
            public void onError(Response<ResultBean<Object>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<Object>> response) {
                ResultBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    // 设置设备图像翻转状态
    public void modifyFrameReverseStatus(String deviceId, String channelId, String direction, final LorrenoApiListener<Object> listener) {
        // direction is passed through as a string. Its accepted values are whatever the server
        // defines for the flip state read by frameReverseStatus.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);
        args.put("channelId", channelId);
        args.put("direction", direction);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "modifyFrameReverseStatus")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<Object>>() {
            @Override
            public void onError(Response<ResultBean<Object>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<Object>> response) {
                ResultBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    // 设置摄像头视频、声音开启状态
    public void setDeviceCameraStatus(String deviceId, String channelId, String enableType, boolean enable, final LorrenoApiListener<Object> listener) {
        // Writes the switch that getDeviceCameraStatus reads: enableType selects video or sound
        // handling, and enable gives the new state.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);
        args.put("channelId", channelId);
        args.put("enableType", enableType);
        args.put("enable", enable);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "setDeviceCameraStatus")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<Object>>() {
            @Override
            public void onError(Response<ResultBean<Object>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<Object>> response) {
                ResultBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    // 查看设备通道详情-子账号
    public void subAccountDeviceInfo(String deviceId, final LorrenoApiListener<DeviceInfoBean> listener) {
        // Uses subAccessToken rather than accessToken, so subAccountToken must have succeeded
        // first.
        JSONObject args = new JSONObject();
        args.put("token", subAccessToken);

        JSONArray deviceList = new JSONArray();
        JSONObject deviceWithChannels = new JSONObject();
        deviceWithChannels.put("deviceId", deviceId);
        // An empty channelList string is sent for the single requested device.
        deviceWithChannels.put("channelList", "");
        deviceList.add(deviceWithChannels);
        args.put("deviceList", deviceList);


        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "subAccountDeviceInfo")
                .upJson(createBody))
                .client(client);
        // The response is decoded as a device list even though the listener expects a single
        // DeviceInfoBean.
        postRequest.execute(new ApiCallback<ResultBean<DeviceListBean>>() {
            @Override
            public void onError(Response<ResultBean<DeviceListBean>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<DeviceListBean>> response) {
                ResultBean<DeviceListBean> result = response.body();

                if (result.isSuccess()) {
                    // A successful reply with a missing or empty list is reported as a failure
                    // with an empty code.
                    if(result.data.deviceList == null || result.data.deviceList.isEmpty()) {
                        listener.onFail("", "no such device");
                    } else {
                        // Only the first entry is returned, which matches the one device placed in
                        // the request.
                        listener.onSuccess(result.data.deviceList.get(0));
                    }
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    // 获取子账号授权令牌
    public void subAccountToken(final LorrenoApiListener<AccessTokenBean> listener) {
        // Exchanges the main token and the stored openid for a sub-account token. Both must
        // already be set by init and by createSubAccount or getOpenIdByAccount.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);
        args.put("openid", openid);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "subAccountToken")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<AccessTokenBean>>() {
            @Override
            public void onError(Response<ResultBean<AccessTokenBean>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<AccessTokenBean>> response) {
                ResultBean<AccessTokenBean> result = response.body();
                if (result.isSuccess()) {
                    // Stored before the listener runs, so subAccountDeviceInfo can be called from
                    // inside onSuccess.
                    subAccessToken = result.data.accessToken;
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }

            }
        });
    }

    // 解绑设备
    public void unBindDevice(String deviceId, final LorrenoApiListener<Object> listener) {
        // Unbinds with the main token and passes any returned payload through as a plain Object.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "unBindDevice")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<Object>>() {
            @Override
            public void onError(Response<ResultBean<Object>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<Object>> response) {
                ResultBean<Object> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }

    // 获取未绑定设备的添加信息
    public void unBindDeviceInfo(String deviceId, String deviceCodeModel, String deviceModelName, String ncCode, final LorrenoApiListener<DeviceAddInfoBean> listener) {
        // Fetches add information for a device that is not yet bound. All four identifying strings
        // are sent with the main token.
        JSONObject args = new JSONObject();
        args.put("token", accessToken);

        args.put("deviceId", deviceId);
        args.put("deviceCodeModel", deviceCodeModel);
        args.put("deviceModelName", deviceModelName);
        args.put("ncCode", ncCode);

        String createBody = SignatureUtil.createBody(args).toJSONString();
        PostRequest postRequest = (PostRequest) ((PostRequest) OkGo.post(BASE_URL + "unBindDeviceInfo")
                .upJson(createBody))
                .client(client);
        postRequest.execute(new ApiCallback<ResultBean<DeviceAddInfoBean>>() {
            @Override
            public void onError(Response<ResultBean<DeviceAddInfoBean>> response) {
                super.onError(response);
                listener.onFail("", Service_Error);
            }

            @Override
            public void onSuccess(Response<ResultBean<DeviceAddInfoBean>> response) {
                ResultBean<DeviceAddInfoBean> result = response.body();
                if (result.isSuccess()) {
                    listener.onSuccess(result.data);
                } else {
                    listener.onFail(result.getCode(), result.msg);
                }
            }
        });
    }


}
