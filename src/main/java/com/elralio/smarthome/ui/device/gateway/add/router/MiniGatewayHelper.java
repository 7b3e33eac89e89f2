/*
 * Talks to a gateway over MQTT through one shared client. connect builds a new async client for a
 * host, using the topic as the user name; after the first connect and after each automatic
 * reconnect it subscribes to "gw/<appID>/config". Commands are JSON objects with cmd "330"
 * published to "gw/config". Replies come in through messageArrived, and handleMessage turns them
 * into WdsListEvent or SetAllLinkEvent. Connect, subscribe and disconnect results are posted as
 * ConnectStatusEvent with type 1, 2 or 0 and code 0 or -1. connect must come first, because
 * publish returns false while no client exists.
 */
package com.elralio.smarthome.ui.device.gateway.add.router;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;

public class MiniGatewayHelper {
    private final static String TAG = "MiniGatewayHelper";
    /**
     * Created lazily by getInstance; every caller shares this one object and its client.
     */
    private static MiniGatewayHelper instance;
    /**
     * Replaced on each real connect and set to null by disconnect; null means there is no client,
     * and publish returns false.
     */
    private MqttAsyncClient mqttClient;
    /**
     * Kept across connects: automatic reconnect and clean session are set once in the constructor,
     * and the user name and password are overwritten by each connect.
     */
    private MqttConnectOptions connectOptions;
    private String host;
    private String topic;
    private String password;
    /**
     * Put in front of the host to form the server URI; configureSsl runs only when this starts
     * with "ssl".
     */
    private String protocol = "tcp://";
    /**
     * Runs on the main looper; in this class it is only used by disconnect to drop pending
     * callbacks.
     */
    private Handler handler;

    private MiniGatewayHelper(Context context) {
        handler = new Handler(Looper.getMainLooper());
        connectOptions = new MqttConnectOptions();
        connectOptions.setAutomaticReconnect(true);
        connectOptions.setCleanSession(true);
    }

    public static MiniGatewayHelper getInstance() {
        // The null check is repeated inside the lock so two threads cannot both create an
        // instance.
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
        // With the same topic, password and host and a live connection, nothing is done; any
        // change, or a dropped connection, builds a new client.
        if (TextUtils.equals(topicIn, topic) && TextUtils.equals(passwordIn, password)
                && TextUtils.equals(hostIn, host) && isConnected()) {    // 已经连接
            return;
        }
        // An empty or null host tears down any current client and leaves none.
        if (TextUtils.isEmpty(hostIn)) { // 地址为空，无法连接
            disconnect();
            return;
        }
        // The old client is shut down before it is replaced, so only one client is in use at a
        // time.
        if (mqttClient != null) {
            disconnect();
        }

        try {
            topic = topicIn;
            password = passwordIn;
            host = hostIn;
            // Appending a random UUID to the appID gives each connect its own client ID, so no two
            // connects share one.
            String clientId = MainApplication.getInstance().getLocalInfo().appID + UUID.randomUUID();
            mqttClient = new MqttAsyncClient(protocol + hostIn, clientId, null);
            mqttClient.setCallback(new MqttCallbackExtended() {

                @Override
                public void connectionLost(Throwable exception) {
                    // The exception is logged before reconnect is asked for, although automatic
                    // reconnect is also enabled in the options.
                    Logger2.error(TAG, "connectionLost");
                    exception.printStackTrace();
                    reconnect();
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws UnsupportedEncodingException {
                    // Empty payloads are ignored; the rest are decoded as UTF-8 before they are
                    // parsed.
                    if (message.getPayload() != null && message.getPayload().length > 0) {
                        String payload = new String(message.getPayload(), "utf-8");
                        Logger2.infoWithTag(TAG, "messageArrived:" + topic + " : " + payload);
                        handleMessage(topic, payload);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Logger2.infoWithTag(TAG, "deliveryComplete:" + token.getMessageId());
                }

                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    Logger2.infoWithTag(TAG, "connectComplete  reconnect:" + reconnect);
                    // With clean session set, the broker drops subscriptions when the connection
                    // ends, so the config topic is subscribed again after each automatic
                    // reconnect.
                    if (reconnect) {
                        Logger2.infoWithTag(TAG, "Reconnected to : " + serverURI);
                        subscribeConfigTopic();
                    } else {
                        Logger2.infoWithTag(TAG, "Connected to: " + serverURI);
                    }
                }
            });

            // The topic doubles as the MQTT user name.
            connectOptions.setUserName(topic);
            // password must not be null here; toCharArray would throw NullPointerException, which
            // the MqttException catch does not cover.
            connectOptions.setPassword(password.toCharArray());
            if (protocol.startsWith("ssl")) {
                configureSsl(connectOptions);
            }

            mqttClient.connect(connectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger2.infoWithTag(TAG, "connect Success ");
                    // Type 1 with code 0 means the connection is up; the subscription follows and
                    // reports as type 2.
                    EventBus.getDefault().post(new ConnectStatusEvent(1, 0));
                    subscribeConfigTopic();
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    Logger2.error(TAG, "connect Failure : " + exception.toString());
                    // No retry here; a failed first connect reports type 1 with code -1.
                    EventBus.getDefault().post(new ConnectStatusEvent(1, -1));
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * ssl连接配置
     */
    private void configureSsl(MqttConnectOptions connectionOptions) {
        SSLContext ctx = null;
        try {
            // init with all nulls uses the platform's default key managers, trust managers and
            // random source.
            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        connectionOptions.setSocketFactory(ctx.getSocketFactory());
    }

    /**
     * 订阅网关配置主题
     */
    private void subscribeConfigTopic() {
        // Replies arrive on a topic tied to this app's appID, e.g. "gw/<appID>/config".
        String subTopic = "gw/" + MainApplication.getInstance().getLocalInfo().appID + "/config";
        try {
            // QoS 1 asks the broker to deliver each reply at least once.
            mqttClient.subscribe(subTopic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger2.infoWithTag(TAG, "subscribe onSuccess: ");
                    EventBus.getDefault().post(new ConnectStatusEvent(2, 0));
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    Logger2.error(TAG, "subscribe onFail: ");
                    EventBus.getDefault().post(new ConnectStatusEvent(2, -1));
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        // Drops any pending main-looper callbacks before the client goes away.
        handler.removeCallbacksAndMessages(null);
        if (mqttClient != null) {
            // A local copy lets the async callbacks close this client even after the field has
            // been cleared or replaced.
            final MqttAsyncClient client = mqttClient;
            // Removing the callback keeps connectionLost from calling reconnect while the client
            // is being torn down.
            mqttClient.setCallback(null);
            if (mqttClient.isConnected()) {
                try {
                    mqttClient.disconnect(null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Logger2.infoWithTag(TAG, "disconnect success");
                            closeClient(client);
                            EventBus.getDefault().post(new ConnectStatusEvent(0, 0));
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Logger2.infoWithTag(TAG, "disconnect Failure");
                            closeClient(client);
                            EventBus.getDefault().post(new ConnectStatusEvent(0, -1));
                        }
                    });
                } catch (MqttException e) {
                    e.printStackTrace();
                } finally {
                    // The field is cleared at once, whatever the outcome; the result arrives later
                    // through the listener.
                    mqttClient = null;
                }
            } else {
                try {
                    // Waits for nothing and sends no DISCONNECT packet, since the client is not
                    // connected.
                    client.disconnectForcibly(0, 0, false);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                // This branch closes the client but posts no ConnectStatusEvent.
                closeClient(client);
                mqttClient = null;
            }
        }
    }

    private void closeClient(MqttAsyncClient client) {
        try {
            client.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses QoS 1 and a listener that only logs the outcome.
     */
    public boolean publish(String topic, String payload) {
        return publish(topic, payload, 1, null);
    }

    public boolean publish(String topic, String payload, int qos, IMqttActionListener listener) {
        if (mqttClient != null) {
            if (!mqttClient.isConnected()) { // 已断连，先连接
                // reconnect is started but not awaited; if the client is still not connected,
                // publish can throw and the method returns false.
                reconnect();
            }
            try {
                MqttMessage mqttMessage = new MqttMessage();
                mqttMessage.setQos(qos);
                mqttMessage.setRetained(false);
                // String.getBytes uses the default charset, which is UTF-8 on Android.
                mqttMessage.setPayload(payload.getBytes());
                if (listener == null) {
                    listener = new IMqttActionListener() {

                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Logger2.infoWithTag(TAG, "publish success : topic:" + asyncActionToken.getTopics()[0]);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Logger2.infoWithTag(TAG, "publish fail : topic:" + asyncActionToken.getTopics()[0]);
                        }
                    };
                }
                // The payload string is passed as the user context of the token.
                mqttClient.publish(topic, mqttMessage, payload, listener);
                // true only means the client accepted the message, not that it was delivered.
                return true;
            } catch (MqttException e) {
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
                // Any exception is only logged, so the caller gets no failure signal.
                mqttClient.reconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isConnected() {
        if (mqttClient != null) {
            return mqttClient.isConnected();
        }
        return false;
    }

    /**
     * 发送查询WIFI列表请求
     */
    public boolean sendWifiListRequest() {
        JSONObject action = new JSONObject();
        // Command "330" with operType "getWifiList"; the reply comes back as a WdsListEvent
        // through handleMessage.
        action.put("cmd", "330");
        action.put("appID", MainApplication.getInstance().getLocalInfo().appID);
        action.put("operType", "getWifiList");
        action.put("msgid", "1");
        String topic = "gw/config";
        return publish(topic, action.toJSONString());
    }

    /**
     * 设置网关连接的路由器和热点信息
     */
    public boolean setAllLinkInfo(WdsInfo wdsInfo, String wdsPassword,
                                  String apSsid, String apPassword) {
        // The gateway wants a number rather than the text, e.g. "WPA2 PSK" becomes 2.
        int encryption = encryptionCode(wdsInfo.encryption);
        JSONObject action = new JSONObject();
        action.put("cmd", "330");
        action.put("appID", MainApplication.getInstance().getLocalInfo().appID);
        action.put("operType", "setAlllinkInfo");
        action.put("msgid", "2");
        JSONObject body = new JSONObject();
        JSONObject config0 = new JSONObject();
        config0.put("ssid", wdsInfo.ssid);
        config0.put("key", wdsPassword);
        config0.put("encryption", encryption);
        config0.put("channel", wdsInfo.channel);
        config0.put("address", wdsInfo.address);
        config0.put("security_type", "aes");
        // WEP_INFO is an empty string unless the code is 4, and then it is an object with fixed
        // values.
        Object wepInfoValue = "";
        if (encryption == 4) {
            JSONObject wepInfo = new JSONObject();
            wepInfoValue = wepInfo;
            wepInfo.put("apcli_encryption", "open");
            wepInfo.put("apcli_index", "1234");
        }
        config0.put("WEP_INFO", wepInfoValue);
        // config1 holds the gateway hotspot: its own SSID and key, with the router's encryption
        // code and channel.
        JSONObject config1 = new JSONObject();
        config1.put("ssid", apSsid);
        config1.put("key", apPassword);
        config1.put("encryption", encryption);
        config1.put("channel", wdsInfo.channel);
        body.put("config0", config0);
        body.put("config1", config1);
        // customflag is always sent as 0.
        body.put("customflag", 0);
        action.put("body", body);
        String topic = "gw/config";
        return publish(topic, action.toString());
    }

    /**
     * Checks run in order and need a non-null string: "WPA PSK" gives 1, "WPA2 PSK" gives 2
     * because its fourth character is "2", not a space, "mixed WPA/WPA2" gives 3 before the WEP
     * test, any text containing "WEP" gives 4, and anything else gives 0.
     */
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
            // A parse error, a missing field or a missing operType ends in the catch, and an
            // unknown operType matches no case, so nothing is posted.
            JSONObject args = JSON.parseObject(message);
            String operType = args.getString("operType");
            switch (operType) {
                case "getWifiList":
                    // The "cell" array under "body" is turned back into JSON text and parsed into
                    // WdsInfo entries.
                    List<WdsInfo> wdsInfoList = JSON.parseArray(args.getJSONObject("body").getJSONArray("cell").toJSONString(), WdsInfo.class);
                    WdsListEvent wdsListEvent = new WdsListEvent(wdsInfoList);
                    EventBus.getDefault().post(wdsListEvent);
                    break;
                case "setAlllinkInfo":
                    // A missing "result" fails when the value is unboxed, so no event is posted.
                    int result = args.getInteger("result");
                    SetAllLinkEvent setAllLinkEvent = new SetAllLinkEvent(result);
                    EventBus.getDefault().post(setAllLinkEvent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
