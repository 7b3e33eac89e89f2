/*
 * Wraps one Paho MqttAsyncClient kept in static fields, so every MQTTManager instance shares the
 * same client, credentials, scheme, connect options and topic-to-parser map. A caller constructs
 * the manager, which rebuilds the options, may then set a will, and then calls connect with the
 * topics to subscribe. connect tears down any earlier client and builds a new one. It subscribes
 * all topics once the first connection succeeds and again after each reconnect. Incoming messages
 * are decoded as UTF-8 and handed to the parser registered for their exact topic string. publish
 * sends strings with QoS 1 by default and reports only whether the send was handed to the client.
 */
package com.elralio.smarthome.support.mqtt;

import android.text.TextUtils;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.support.mqtt.parser.IMQTTMessageParser;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;

import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTManager {
    private static final String TAG = "MQTTManager";
    /**
     * Last user, password and host passed to connect, compared on the next call to skip rebuilding
     * a connection that has not changed.
     */
    private static String mUserName, mPassword, mServerUrl;
    private static String mScheme = "ssl://";
    /**
     * Null until a constructor runs, and setWill and connect dereference it, so an MQTTManager
     * must be constructed first; each new instance also discards any will or socket factory set
     * through an earlier one.
     */
    private static MqttConnectOptions options = null;
    private static MqttAsyncClient client;
    /**
     * Keyed by subscribed topic string; filled by subscribeAll, trimmed when a subscribe fails,
     * read by messageArrived, and never cleared by connect, so entries from earlier connections
     * stay.
     */
    private static HashMap<String, IMQTTMessageParser> parserMap = new HashMap<>();

    public MQTTManager() {
        options = new MqttConnectOptions();
        // Automatic reconnect is what later drives connectComplete with reconnect set to true.
        options.setAutomaticReconnect(true);

        options.setCleanSession(false); // 保留会话
    }

    public MqttAsyncClient getClient(){
        return client;
    }

    /**
     * Only stored in the shared options, so it takes effect at the next connect call; the payload
     * is encoded with the platform default charset.
     */
    public MQTTManager setWill(String topic, String payload, int qos, boolean retained) {
        options.setWill(topic, payload.getBytes(), qos, retained);
        return this;
    }

    /**
     * 连接服务器
     * @param scheme    可以传null, 默认为 "ssl://"
     */
    public void connect(String userName, String password, String serverUrl, String scheme, final Collection<Topic> topics) {
        // The scheme is not part of this comparison, so changing only the scheme on a live
        // connection does not rebuild it.
        if (TextUtils.equals(userName, mUserName)
                && TextUtils.equals(password, mPassword)
                && TextUtils.equals(serverUrl, mServerUrl)
                && isConnected()) {
            return;
        }

        // A null or empty host returns before the old client is touched, leaving the current
        // connection as it is.
        if(TextUtils.isEmpty(serverUrl)){
            return;
        }

        // disconnect clears the old client's callback first, so its connectionLost cannot call
        // reconnect while the replacement is built.
        if (client != null) {
            disconnect();
            if (!client.isConnected()) {
                // A client that is not connected is closed, which also ends its reconnect cycle.
                try {
                    client.close();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            mUserName = userName;
            mPassword = password;
            if (!TextUtils.isEmpty(scheme)) {
                mScheme = scheme;
            }
            mServerUrl = serverUrl;

            // 客户端id,需要一个唯一值
            String clientId = MainApplication.getInstance().getLocalInfo().appID + System.currentTimeMillis();

            client = new MqttAsyncClient(mScheme + mServerUrl, clientId, null,
                    new AlarmPingSender(MainApplication.getInstance()));
            // The callback captures this call's topics, so a later resubscription uses this list,
            // not whatever parserMap holds by then.
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    Logger2.infoWithTag(TAG, "connectComplete  reconnect:"+reconnect);
                    // The first connection is subscribed from the connect listener's onSuccess,
                    // and only reconnections are subscribed here, so each connection subscribes
                    // from one place.
                    if (reconnect) {
                        Logger2.infoWithTag(TAG, "Reconnected to : " + serverURI);
                        // Re-subscribe after reconnecting
                        subscribeAll(topics);
                    } else {
                        Logger2.infoWithTag(TAG, "Connected to: " + serverURI);
                    }
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    Logger2.error(TAG, "connectionLost ");
                    // Asks for a reconnect at once, in addition to the automatic reconnect enabled
                    // in the constructor.
                    reconnect();
                }

                @Override
                public void messageArrived(final String topic, MqttMessage mqttMessage) throws Exception {
                    // Null or empty payloads are dropped without logging.
                    if (mqttMessage.getPayload() != null && mqttMessage.getPayload().length > 0) {
                        String payload = new String(mqttMessage.getPayload(), "utf-8");
                        // The arriving topic string is looked up as is against the keys stored by
                        // subscribeAll; without a match the message is only logged.
                        IMQTTMessageParser parser = parserMap.get(topic);
                        if (parser != null) {
                            Logger2.infoWithTag(TAG, "messageArrived: " + topic + " : " + payload);
                            parser.parseMessage(topic, payload);
                        } else {
                            Logger2.infoWithTag(TAG, "miss parse messageArrived: " + topic + " : " + payload);
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                    Logger2.infoWithTag(TAG, "deliveryComplete: " + iMqttDeliveryToken.getMessageId());
                }
            });

            // Credentials are written into the shared options on every connect, and the password
            // must be non-null because toCharArray is called on it.
            options.setUserName(mUserName);
            options.setPassword(mPassword.toCharArray());
            // Only an ssl scheme installs the TLS socket factory; any other scheme keeps whatever
            // factory these options already hold.
            if(mScheme.startsWith("ssl")){
                setupSSL(options);
            }

            // Connecting is asynchronous: this method returns before the outcome is known, and
            // subscription waits for onSuccess.
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Logger2.infoWithTag(TAG, "connect Success ");
                    subscribeAll(topics);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Logger2.error(TAG, "connect Failure : " + throwable.toString());
                    // A failed attempt calls reconnect, which reuses this client and its options.
                    reconnect();
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * False until connect has built a client, for example when every call so far passed an empty
     * serverUrl.
     */
    public boolean isConnected(){
        if (client != null) {
            return client.isConnected();
        }
        return false;
    }

    /**
     * Does nothing before the first client exists; a MqttException is printed and swallowed, so
     * callers never see a failed request.
     */
    public void reconnect(){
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
     * Clearing the callback first means no connectionLost, resubscription or message dispatch runs
     * for this client afterwards. A connected client is disconnected asynchronously with listeners
     * that ignore the result.
     */
    public void disconnect() {
        Logger2.infoWithTag(TAG, "disconnect ");
        if (client != null) {
            client.setCallback(null);
            if (client.isConnected()) {
                try {
                    client.disconnect(null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {}

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {}
                    });
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Ends a connect or reconnect attempt in progress, so the client can be closed.
                    client.disconnectForcibly(0, 0, false);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each parser is registered before its subscribe request, so a message arriving right after
     * the broker acknowledges already finds it. A topic string given twice keeps the later parser.
     * Each Topic object is passed as the user context. An exception from one subscribe ends the
     * loop, leaving the later topics neither registered nor subscribed. With no client nothing
     * happens.
     */
    public void subscribeAll(Collection<Topic> topics) {
        if (client != null) {
            try {
                for (Topic topic : topics) {
                    parserMap.put(topic.topic, topic.parser);
                    client.subscribe(topic.topic, topic.qos, topic, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            if (iMqttToken != null && iMqttToken.getTopics() != null) {
                                String[] subscribedTopics = iMqttToken.getTopics();
                                for (String t : subscribedTopics) {
                                    Logger2.infoWithTag(TAG, "subscribe success : " + t);
                                }
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            // A rejected subscription removes the parser for each topic named by
                            // the token.
                            if (iMqttToken != null && iMqttToken.getTopics() != null) {
                                String[] subscribedTopics = iMqttToken.getTopics();
                                for (String t : subscribedTopics) {
                                    parserMap.remove(t);
                                    Logger2.error(TAG, "subscribe fail : " + t);
                                }
                            }
                        }
                    });
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean publish(String topic, String payload) {
        // QoS 1 with the default logging listener.
        return publish(topic, payload, 1, null);
    }

    public boolean publish(String topic, String payload, IMqttActionListener listener) {
        return publish(topic, payload, 1, listener);
    }

    /**
     * When disconnected, a reconnect is requested but the publish is still attempted at once
     * without waiting for it. True means the message was handed to the client, not that it was
     * delivered. False on a null client or a MqttException.
     */
    public boolean publish(String topic, String payload, int qos, IMqttActionListener listener) {
        if (client != null) {
            if (!client.isConnected()) {
                reconnect();
            }
            try {
                MqttMessage mqttMessage = new MqttMessage();
                mqttMessage.setQos(qos);
                mqttMessage.setRetained(false);
                // Encoded with the platform default charset.
                mqttMessage.setPayload(payload.getBytes());

                if (listener == null) {
                    // Both log lines can print the payload because it is passed as the user
                    // context to client.publish below.
                    listener = new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Logger2.infoWithTag(TAG, "publish success : topic:" + iMqttToken.getTopics()[0]+" payload:" + iMqttToken.getUserContext());
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Logger2.infoWithTag(TAG, "publish fail : topic:" + iMqttToken.getTopics()[0]+" payload:" + iMqttToken.getUserContext());
                        }
                    };
                }
                client.publish(topic, mqttMessage, payload, listener);
                return true;
            } catch (MqttException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private void setupSSL(MqttConnectOptions options) {
        // 获取TLS类型的SSLContext实例；
        SSLContext sslContext = null;
        try {
            // Passing null to init makes the context use the platform's default key managers,
            // trust managers and random source, so the broker certificate is checked against the
            // device's default trust store.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        options.setSocketFactory(sslContext.getSocketFactory());
    }
}
