package com.elralio.smarthome.ui.device.gateway.add.router;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;

import e.a.a.a.a.a_2;
import e.a.a.a.a.c_2;
import e.a.a.a.a.e_2;
import e.a.a.a.a.f;
import e.a.a.a.a.h;
import e.a.a.a.a.j;
import e.a.a.a.a.l;
import e.a.a.a.a.m;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;

public class MiniGatewayHelper {
    private final static String TAG = "MiniGatewayHelper";
    private static MiniGatewayHelper instance;
    private f mqttClient;
    private j connectOptions;
    private String host;
    private String topic;
    private String password;
    private String protocol = "tcp://";
    private Handler handler;

    private MiniGatewayHelper(Context context) {
        handler = new Handler(Looper.getMainLooper());
        connectOptions = new j();
        connectOptions.p(true);
        connectOptions.q(true);
    }

    public static MiniGatewayHelper getInstance() {
        if (instance == null) {
            synchronized (MiniGatewayHelper.class) {
                if (instance == null) {
                    instance = new MiniGatewayHelper(MainApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * 连接MQTT服务器
     */
    public void connect(String topicIn, String passwordIn, String hostIn) {
        if (TextUtils.equals(topicIn, topic) && TextUtils.equals(passwordIn, password)
                && TextUtils.equals(hostIn, host) && isConnected()) {    // 已经连接
            return;
        }
        if (TextUtils.isEmpty(hostIn)) { // 地址为空，无法连接
            disconnect();
            return;
        }
        if (mqttClient != null) {
            disconnect();
        }

        try {
            topic = topicIn;
            password = passwordIn;
            host = hostIn;
            String clientId = MainApplication.getInstance().getLocalInfo().appID + UUID.randomUUID();
            mqttClient = new f(protocol + hostIn, clientId, null);
            mqttClient.z(new h() {

                @Override
                public void b(Throwable exception) {
                    Logger2.error(TAG, "connectionLost");
                    exception.printStackTrace();
                    reconnect();
                }

                @Override
                public void a(String topic, m message) throws UnsupportedEncodingException {
                    if (message.b() != null && message.b().length > 0) {
                        String payload = new String(message.b(), "utf-8");
                        Logger2.infoWithTag(TAG, "messageArrived:" + topic + " : " + payload);
                        handleMessage(topic, payload);
                    }
                }

                @Override
                public void c(c_2 token) {
                    Logger2.infoWithTag(TAG, "deliveryComplete:" + token.c());
                }

                @Override
                public void d(boolean reconnect, String serverURI) {
                    Logger2.infoWithTag(TAG, "connectComplete  reconnect:" + reconnect);
                    if (reconnect) {
                        Logger2.infoWithTag(TAG, "Reconnected to : " + serverURI);
                        subscribeConfigTopic();
                    } else {
                        Logger2.infoWithTag(TAG, "Connected to: " + serverURI);
                    }
                }
            });

            connectOptions.u(topic);
            connectOptions.s(password.toCharArray());
            if (protocol.startsWith("ssl")) {
                configureSsl(connectOptions);
            }

            mqttClient.p(connectOptions, null, new a_2() {
                @Override
                public void b(e_2 asyncActionToken) {
                    Logger2.infoWithTag(TAG, "connect Success ");
                    EventBus.getDefault().post(new ConnectStatusEvent(1, 0));
                    subscribeConfigTopic();
                }

                @Override
                public void a(e_2 token, Throwable exception) {
                    Logger2.error(TAG, "connect Failure : " + exception.toString());
                    EventBus.getDefault().post(new ConnectStatusEvent(1, -1));
                }
            });
        } catch (l e) {
            e.printStackTrace();
        }
    }

    /**
     * ssl连接配置
     */
    private void configureSsl(j connectionOptions) {
        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        connectionOptions.t(ctx.getSocketFactory());
    }

    /**
     * 订阅网关配置主题
     */
    private void subscribeConfigTopic() {
        String subTopic = "gw/" + MainApplication.getInstance().getLocalInfo().appID + "/config";
        try {
            mqttClient.C(subTopic, 1, null, new a_2() {
                @Override
                public void b(e_2 asyncActionToken) {
                    Logger2.infoWithTag(TAG, "subscribe onSuccess: ");
                    EventBus.getDefault().post(new ConnectStatusEvent(2, 0));
                }

                @Override
                public void a(e_2 token, Throwable exception) {
                    Logger2.error(TAG, "subscribe onFail: ");
                    EventBus.getDefault().post(new ConnectStatusEvent(2, -1));
                }
            });
        } catch (l e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        if (mqttClient != null) {
            mqttClient.z(null);
            if (mqttClient.w()) {
                try {
                    mqttClient.t(null, new a_2() {
                        @Override
                        public void b(e_2 asyncActionToken) {
                            Logger2.infoWithTag(TAG, "disconnect success");
                            EventBus.getDefault().post(new ConnectStatusEvent(0, 0));
                        }

                        @Override
                        public void a(e_2 asyncActionToken, Throwable exception) {
                            Logger2.infoWithTag(TAG, "disconnect Failure");
                            EventBus.getDefault().post(new ConnectStatusEvent(0, -1));
                        }
                    });
                } catch (l e) {
                    e.printStackTrace();
                } finally {
                    mqttClient = null;
                }
            }
        }
    }

    public boolean publish(String topic, String payload) {
        return publish(topic, payload, 1, null);
    }

    public boolean publish(String topic, String payload, int qos, a_2 listener) {
        if (mqttClient != null) {
            if (!mqttClient.w()) { // 已断连，先连接
                reconnect();
            }
            try {
                m mqttMessage = new m();
                mqttMessage.j(qos);
                mqttMessage.k(false);
                mqttMessage.i(payload.getBytes());
                if (listener == null) {
                    listener = new a_2() {

                        @Override
                        public void b(e_2 asyncActionToken) {
                            Logger2.infoWithTag(TAG, "publish success : topic:" + asyncActionToken.a()[0]);
                        }

                        @Override
                        public void a(e_2 asyncActionToken, Throwable exception) {
                            Logger2.infoWithTag(TAG, "publish fail : topic:" + asyncActionToken.a()[0]);
                        }
                    };
                }
                mqttClient.x(topic, mqttMessage, payload, listener);
                return true;
            } catch (l e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void reconnect() {
        Logger2.infoWithTag(TAG, "reconnect");
        if (mqttClient != null) {
            try {
                mqttClient.y();
            } catch (l e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isConnected() {
        if (mqttClient != null) {
            return mqttClient.w();
        }
        return false;
    }

    /**
     * 发送查询WIFI列表请求
     */
    public boolean sendWifiListRequest() {
        b.a.a.e_2 action = new b.a.a.e_2();
        action.put("cmd", "330");
        action.put("appID", MainApplication.getInstance().getLocalInfo().appID);
        action.put("operType", "getWifiList");
        action.put("msgid", "1");
        String topic = "gw/config";
        return publish(topic, action.a());
    }

    /**
     * 设置网关连接的路由器和热点信息
     */
    public boolean setAllLinkInfo(WdsInfo wdsInfo, String wdsPassword,
                                  String apSsid, String apPassword) {
        int encryption = encryptionCode(wdsInfo.encryption);
        b.a.a.e_2 action = new b.a.a.e_2();
        action.put("cmd", "330");
        action.put("appID", MainApplication.getInstance().getLocalInfo().appID);
        action.put("operType", "setAlllinkInfo");
        action.put("msgid", "2");
        b.a.a.e_2 body = new b.a.a.e_2();
        b.a.a.e_2 config0 = new b.a.a.e_2();
        config0.put("ssid", wdsInfo.ssid);
        config0.put("key", wdsPassword);
        config0.put("encryption", encryption);
        config0.put("channel", wdsInfo.channel);
        config0.put("address", wdsInfo.address);
        config0.put("security_type", "aes");
        Object wifoInfo = "";
        if (encryption == 4) {
            b.a.a.e_2 wepInfo = new b.a.a.e_2();
            wifoInfo = wepInfo;
            wepInfo.put("apcli_encryption", "open");
            wepInfo.put("apcli_index", "1234");
        }
        config0.put("WEP_INFO", wifoInfo);
        b.a.a.e_2 config1 = new b.a.a.e_2();
        config1.put("ssid", apSsid);
        config1.put("key", apPassword);
        config1.put("encryption", encryption);
        config1.put("channel", wdsInfo.channel);
        body.put("config0", config0);
        body.put("config1", config1);
        body.put("customflag", 0);
        action.put("body", body);
        String topic = "gw/config";
        return publish(topic, action.toString());
    }

    public static int encryptionCode(String encryption) {
        if (encryption.startsWith("WPA P")) {
            return 1;
        } else if (encryption.startsWith("WPA2 P")) {
            return 2;
        } else if (encryption.startsWith("mixed")) {
            return 3;
        } else if (encryption.contains("WEP")) {
            return 4;
        }
        return 0;
    }

    /**
     * 处理收到的消息
     */
    private void handleMessage(String topic, String message) {
        try {
            b.a.a.e_2 args = b.a.a.a_2.o(message);
            String operType = args.M("operType");
            switch (operType) {
                case "getWifiList":
                    List<WdsInfo> wdsInfoList = b.a.a.a_2.m(args.K("body").J("cell").a(), WdsInfo.class);
                    WdsListEvent wdsListEvent = new WdsListEvent(wdsInfoList);
                    EventBus.getDefault().post(wdsListEvent);
                    break;
                case "setAlllinkInfo":
                    int result = args.I("result");
                    SetAllLinkEvent setAllLinkEvent = new SetAllLinkEvent(result);
                    EventBus.getDefault().post(setAllLinkEvent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
