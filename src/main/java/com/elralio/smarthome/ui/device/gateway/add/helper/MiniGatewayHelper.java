/*
 * Drives an MQTT session with a mini gateway during setup and turns its replies into EventBus
 * events. connect builds a fresh MqttAsyncClient and, once connected, subscribes to
 * gw/<appID>/config. Commands such as getWifiList and setAllLinkInfo are published as JSON to
 * gw/config. Replies on the subscribed topic pass through parseMessage, which posts
 * MiniGatewayWifiListEvent or MiniGatewayConfigEvent. Connection, subscription and disconnection
 * outcomes are posted as MiniGatewayConnectEvent. Every call shares the singleton's one client and
 * options, so a command gets an answer only after connect and the subscription have succeeded.
 */
package com.elralio.smarthome.ui.device.gateway.add.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

public class MiniGatewayHelper {
    private static final String TAG = "MiniGatewayHelper";
    /**
     * Commands go out on this shared topic, while replies come back on the per-app topic built in
     * subscribeTopics.
     */
    private static final String CONFIG_TOPIC = "gw/config";
    private Handler handler;
    /**
     * Replaced on each connect that gets past its early returns, and set to null by disconnect.
     */
    private MqttAsyncClient client;// mqtt插件
    private MqttConnectOptions options;// mqtt连接参数配置类
    /**
     * These three fields hold the last values given to connect, which compares against them to
     * skip an identical reconnect.
     */
    private String mUserName;// 用户名
    private String mPassword;// 密码
    private String mServerUrl;// 服务器地址
    /**
     * Forms the broker URI with mServerUrl, and connect applies setupSSL only when this starts
     * with ssl.
     */
    private String mScheme = "tcp://";// 通讯协议类型 tcp、ssl、等


    private static MiniGatewayHelper instance;
    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * create only one instance.
     */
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
     * With a clean session the broker keeps no subscriptions across connections, which is why
     * connectComplete subscribes again after an automatic reconnect.
     */
    private MiniGatewayHelper(Context context) {
        handler = new Handler(Looper.getMainLooper());
        options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
    }

    /**
     * Returns at once if the same user, password and server are already connected. Results arrive
     * later as MiniGatewayConnectEvent, and an MqttException raised while building or starting the
     * client is only logged.
     */
    public void connect(String userName, String password, String serverUrl) {
        if (TextUtils.equals(userName, mUserName) && TextUtils.equals(password, mPassword) && TextUtils.equals(serverUrl, mServerUrl) && isConnected()) {
            return;
        }

        // An empty or null server URL acts as a request to tear down the session.
        if (TextUtils.isEmpty(serverUrl)) {// null根据业务判断断开与否
            disconnect();
            return;
        }
        if (client != null) {// 连接前检查是否已其他连接，有断开连接，
            disconnect();
        }
        try {
            mUserName = userName;
            mPassword = password;
            mServerUrl = serverUrl;
            // Appending a random UUID gives each connect a distinct client ID.
            String clientId = MainApplication.getInstance().getLocalInfo().appID + UUID.randomUUID();
            client = new MqttAsyncClient(mScheme + mServerUrl, clientId, null);
            client.setCallback(new MqttCallbackExtended() {// 设置mqtt收发消息的回调
                // The first connect subscribes in the connect listener below, but automatic
                // reconnects do not run that listener, so topics are subscribed again here.
                public void connectComplete(boolean reconnect, String serverURI) {
                    Logger2.infoWithTag(TAG, "connectComplete  reconnect:" + reconnect);
                    if (reconnect) {// 判断是否为断线重连
                        Logger2.infoWithTag(TAG, "Reconnected to : " + serverURI);
                        subscribeTopics();
                    } else {
                        Logger2.infoWithTag(TAG, "Connected to: " + serverURI);
                    }
                }

                // disconnect clears this callback first, so a deliberate teardown does not trigger
                // this reconnect.
                public void connectionLost(Throwable cause) {
                    Logger2.error(TAG, "connectionLost");
                    cause.printStackTrace();
                    reconnect();
                }

                // Empty payloads are dropped, and the others are decoded as UTF-8 and passed to
                // parseMessage whatever their topic.
                public void messageArrived(final String topic, MqttMessage message) throws Exception {
                    if (message.getPayload() != null && message.getPayload().length > 0) {
                        String msg = new String(message.getPayload(), "utf-8");
                        Logger2.infoWithTag(TAG, "messageArrived:" + topic + " : " + msg);
                        parseMessage(topic, msg);
                    }
                }

                public void deliveryComplete(IMqttDeliveryToken token) {
                    Logger2.infoWithTag(TAG, "deliveryComplete:" + token.getMessageId());
                }
            });

            // The shared options are overwritten on each call, so a later connect replaces the
            // earlier credentials.
            options.setUserName(mUserName);
            options.setPassword(mPassword.toCharArray());

            if (mScheme.startsWith("ssl")) {
                setupSSL(options);
            }

            // On failure it posts -1 and does not retry, and on success it posts 0 and then
            // subscribes.
            client.connect(options, null, new IMqttActionListener() {
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger2.infoWithTag(TAG, "connect Success ");
                    EventBus.getDefault().post(new MiniGatewayConnectEvent(MiniGatewayConnectEvent.ACTION_CONNECT, 0));
                    subscribeTopics();
                }

                public void onFailure(IMqttToken asyncActionToken, Throwable cause) {
                    Logger2.error(TAG, "connect Failure : " + cause.toString());
                    EventBus.getDefault().post(new MiniGatewayConnectEvent(MiniGatewayConnectEvent.ACTION_CONNECT, -1));
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅主题
     */
    private void subscribeTopics() {
        // Subscribes at QoS 1 and reports the outcome as ACTION_SUBSCRIBE with 0 or -1, while an
        // exception from subscribe is only logged and posts no event.
        try {
            String appId = MainApplication.getInstance().getLocalInfo().appID;
            String topic = "gw/" + appId + "/config";
            client.subscribe(topic, 1, null, new IMqttActionListener() {// 订阅配置主题
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger2.infoWithTag(TAG, "subscribe onSuccess: ");
                    EventBus.getDefault().post(new MiniGatewayConnectEvent(MiniGatewayConnectEvent.ACTION_SUBSCRIBE, 0));
                }

                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger2.error(TAG, "subscribe onFail: ");
                    EventBus.getDefault().post(new MiniGatewayConnectEvent(MiniGatewayConnectEvent.ACTION_SUBSCRIBE, -1));
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * getWifiList turns body.cell into beans, setAlllinkInfo forwards the integer result, and
     * other operType values are ignored. Any parse problem is caught and logged without posting an
     * event, including a missing operType, which makes the string switch throw
     * NullPointerException.
     */
    private void parseMessage(String topic, String msg) {
        try {
            com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(msg);
            String operType = responseObj.getString("operType");
            switch (operType) {
                case "getWifiList":
                    com.alibaba.fastjson.JSONObject body = responseObj.getJSONObject("body");
                    com.alibaba.fastjson.JSONArray cellArray = body.getJSONArray("cell");
                    // The cell array is serialized again and then mapped onto the bean's public
                    // fields by JSON key, such as essid or encryption.
                    List<MiniGatewayWifiBean> wifiBeanList = JSON.parseArray(cellArray.toJSONString(), MiniGatewayWifiBean.class);
                    MiniGatewayWifiListEvent event = new MiniGatewayWifiListEvent(wifiBeanList);
                    EventBus.getDefault().post(event);
                    break;
                case "setAlllinkInfo":
                    int result = responseObj.getInteger("result");
                    EventBus.getDefault().post(new MiniGatewayConfigEvent(result));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A connected client is disconnected asynchronously and reports ACTION_DISCONNECT later. An
     * unconnected client is forcibly stopped and closed with no event. In both cases the reference
     * is cleared in finally, even when an exception is thrown.
     */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        if (client != null) {
            // Removing the callback first keeps connectionLost, which calls reconnect, from firing
            // during the teardown.
            client.setCallback(null);
            if (client.isConnected()) {
                try {
                    client.disconnect(null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Logger2.infoWithTag(TAG, "disconnect success");
                            EventBus.getDefault().post(new MiniGatewayConnectEvent(MiniGatewayConnectEvent.ACTION_DISCONNECT, 0));
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Logger2.infoWithTag(TAG, "disconnect Failure");
                            EventBus.getDefault().post(new MiniGatewayConnectEvent(MiniGatewayConnectEvent.ACTION_DISCONNECT, -1));
                        }
                    });
                } catch (MqttException e) {
                    e.printStackTrace();
                } finally {
                    client = null;
                }
            } else {
                try {
                    client.disconnectForcibly(0, 0, false);
                    client.close();
                } catch (MqttException e) {
                    e.printStackTrace();
                } finally {
                    client = null;
                }
            }
        }
    }

    /**
     * The success listener logs each removed topic, and failures are ignored.
     */
    public void unsubscribe(String topicFilter) {
        unsubscribe(topicFilter, new IMqttActionListener() {
            public void onSuccess(IMqttToken asyncActionToken) {
                if (asyncActionToken != null && asyncActionToken.getTopics() != null) {
                    String[] topicArr = asyncActionToken.getTopics();
                    for (String s : topicArr) {
                        Logger2.infoWithTag(TAG, "unsubscribe success : " + s);
                    }
                }
            }

            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            }
        });
    }

    /**
     * Uses the current client directly, so it needs a prior connect, and an MqttException is only
     * logged.
     */
    public void unsubscribe(String topicFilter, IMqttActionListener iMqttActionListener) {
        try {
            client.unsubscribe(topicFilter, null, iMqttActionListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public boolean publish(String topic, String payload) {
        return publish(topic, payload, 1, null);
    }

    public boolean publish(String topic, String payload, IMqttActionListener listener) {
        return publish(topic, payload, 1, listener);
    }

    /**
     * Returns false when there is no client or when publish throws. A true result only means the
     * message was handed to the client, and delivery is reported to the listener. reconnect is
     * asynchronous, so a publish on a disconnected client may still fail here.
     */
    public boolean publish(String topic, String payload, int qos, final IMqttActionListener listener) {
        if (client != null) {
            if (!client.isConnected()) {
                reconnect();
            }
            try {
                MqttMessage mqttMessage = new MqttMessage();//发送数据载体
                mqttMessage.setQos(qos);
                mqttMessage.setRetained(false);//不保留服务端的最后一条消息
                // getBytes uses the platform default charset, while incoming messages are decoded
                // as UTF-8.
                mqttMessage.setPayload(payload.getBytes());
                IMqttActionListener mActionListener = listener;
                if (mActionListener == null) {
                    mActionListener = new IMqttActionListener() {//发送消息监听
                        public void onSuccess(IMqttToken iMqttToken) {
                            Logger2.infoWithTag(TAG, "publish success : topic:" + iMqttToken.getTopics()[0]);
                        }

                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Logger2.infoWithTag(TAG, "publish fail : topic:" + iMqttToken.getTopics()[0]);
                        }
                    };
                }
                client.publish(topic, mqttMessage, payload, mActionListener);
                return true;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isConnected() {
        if (client != null) {
            return client.isConnected();
        }

        return false;
    }

    public void reconnect() {
        Logger2.infoWithTag(TAG, "reconnect");
        if (client != null) {
            try {
                client.reconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a TLS socket factory with the platform default key and trust managers.
     */
    private void setupSSL(MqttConnectOptions options) {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);// 使用系统默认的证书校验
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        options.setSocketFactory(sc.getSocketFactory());
    }

    /**
     * The answer comes later as a MiniGatewayWifiListEvent, and it arrives only while the
     * subscription to gw/<appID>/config is active.
     */
    public boolean getWifiList() {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("cmd", "330");
        jsonObject.put("appID", MainApplication.getInstance().getLocalInfo().appID);
        jsonObject.put("operType", "getWifiList");
        jsonObject.put("msgid", "1");

        return publish(CONFIG_TOPIC, jsonObject.toJSONString());
    }

    /**
     * wifiBean should come from the getWifiList reply, since its ssid, channel, address and
     * encryption text are copied into config0. The gateway answers with a MiniGatewayConfigEvent.
     */
    public boolean setAllLinkInfo(MiniGatewayWifiBean wifiBean, String password, String configSsid, String configPassword) {
        int intEncryption = getIntEncryption(wifiBean.encryption);

        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("cmd", "330");
        jsonObject.put("appID", MainApplication.getInstance().getLocalInfo().appID);
        jsonObject.put("operType", "setAlllinkInfo");
        jsonObject.put("msgid", "2");

        com.alibaba.fastjson.JSONObject config0 = new com.alibaba.fastjson.JSONObject();
        config0.put("ssid", wifiBean.essid);
        config0.put("key", password);
        config0.put("encryption", intEncryption);
        config0.put("channel", wifiBean.channel);
        config0.put("address", wifiBean.address);
        config0.put("security_type", "aes");
        // Only WEP networks (code 4) get a WEP_INFO object, and every other code sends an empty
        // string in that field.
        if(intEncryption == 4){
            com.alibaba.fastjson.JSONObject wep_info = new com.alibaba.fastjson.JSONObject();
            wep_info.put("apcli_encryption", "open");
            wep_info.put("apcli_index", "1234");
            config0.put("WEP_INFO", wep_info);
        } else {
            config0.put("WEP_INFO", "");
        }

        com.alibaba.fastjson.JSONObject config1 = new com.alibaba.fastjson.JSONObject();
        config1.put("ssid", configSsid);
        config1.put("key", configPassword);
        // config1 reuses the encryption code and channel of the selected network.
        config1.put("encryption", intEncryption);
        config1.put("channel", wifiBean.channel);

        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        body.put("config0", config0);
        body.put("config1", config1);
        body.put("customflag", 0);

        jsonObject.put("body", body);
        return publish(CONFIG_TOPIC, jsonObject.toString());
    }

    /**
     * Checks prefixes in order: WPA P gives 1, WPA2 P gives 2, mixed gives 3, any text containing
     * WEP gives 4, and anything else gives 0. For example, WPA2 PSK fails the WPA P test because
     * its fourth character is 2, so it gets 2. A null string throws NullPointerException.
     */
    public static int getIntEncryption(String encryption) {
        int intEncryption = 0;
        if (encryption.startsWith("WPA P"))
            intEncryption = 1;
        else if (encryption.startsWith("WPA2 P"))
            intEncryption = 2;
        else if (encryption.startsWith("mixed"))
            intEncryption = 3;
        else if (encryption.contains("WEP"))
            intEncryption = 4;
        return intEncryption;
    }
}
