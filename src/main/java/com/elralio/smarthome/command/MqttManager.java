/*
 * Holds one process-wide Paho asynchronous MQTT client, its connect options and the
 * topic-to-listener map in static fields, so every MqttManager instance shares the same
 * connection. connect builds a client from host and credentials and connects without blocking.
 * After the first success, or after an automatic reconnect, it calls subscribeAll, which records
 * each topic's listener and subscribes. Incoming payloads are decoded as UTF-8 and routed by exact
 * topic to that listener. The publish methods send non-retained messages and first ask for a
 * reconnect if the link is down. Because the constructor replaces the shared options, setWill must
 * follow the last construction and precede connect.
 */
package com.elralio.smarthome.command;

import android.text.TextUtils;

import com.elralio.smarthome.base.MainApplication;
import com.elralio.smarthome.logging.Logger2;
import com.elralio.smarthome.mqtt.dispatch.MqttMessageListener;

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
import java.util.Collection;
import java.util.HashMap;

import javax.net.ssl.SSLContext;

public class MqttManager {

    /**
     * This prefix is prepended to host to form the broker URI. connect replaces it only when given
     * a non-empty serverUri, and the value persists for later calls; only a prefix starting with
     * ssl makes connect install a TLS socket factory.
     */
    private static String serverUri = "ssl://";

    private static String userName;
    private static String password;
    private static String host;
    private static MqttAsyncClient client;

    private static MqttConnectOptions options;

    /**
     * Filled by subscribeAll and pruned when a subscription fails. messageArrived looks up the
     * arriving topic as is, so a listener is found only when its subscribed topic string equals
     * that topic.
     */
    private static HashMap<String, MqttMessageListener> handlers = new HashMap<>();


    /**
     * Automatic reconnect is on, and sessions are not clean, so the broker may keep subscriptions
     * and queued QoS 1 and 2 messages for the same client ID. connectComplete still resubscribes
     * after a reconnect.
     */
    public MqttManager() {
        options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(false);
    }

    /**
     * SSL 连接，使用系统默认的证书校验
     */
    private void configureSsl(MqttConnectOptions options) {
        // Passing null key managers, trust managers and random source makes init use the platform
        // defaults, so the server certificate is checked against the system trust store.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        options.setSocketFactory(sslContext.getSocketFactory());
    }

    //连接mqtt
    public void connect(String userName, String password, String host, String serverUri, Collection<MqttSubscription> subscriptions) {
        // Returns early when the same user, password and host are already connected; serverUri is
        // not part of this check, and TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(userName, MqttManager.userName) && TextUtils.equals(password, MqttManager.password) && TextUtils.equals(host, MqttManager.host) && isConnected()) {
            return;
        }
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // The earlier client is torn down and its callback cleared first, so the old connection
        // stops feeding messages into handlers.
        if (client != null) {
            disconnect();
        }

        try {
            MqttManager.userName = userName;
            MqttManager.password = password;
            if (!TextUtils.isEmpty(serverUri)) {
                MqttManager.serverUri = serverUri;
            }
            MqttManager.host = host;

            // Appending the current time in milliseconds gives each new client its own ID. Under
            // MQTT a new ID has no stored session, so earlier broker-side state for a previous ID
            // is not resumed.
            String clientId = MainApplication.getInstance().getLocalInfo().appID + System.currentTimeMillis();
            client = new MqttAsyncClient(MqttManager.serverUri + MqttManager.host, clientId, null, new PingSender(MainApplication.getInstance()));

            //接收回调
            client.setCallback(new MqttCallbackExtended() {
                //切断连接
                @Override
                public void connectionLost(Throwable throwable) {
                    Logger2.error("MQTTManager", "connectionLost ");
                    // Asks the same client to reconnect, reusing the options it last connected
                    // with.
                    reconnect();
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws UnsupportedEncodingException {
                    // Null or empty payloads are dropped silently. Others reach the listener on
                    // Paho's callback thread, so a slow listener delays later messages.
                    if (message.getPayload() != null && message.getPayload().length > 0) {
                        String msg = new String(message.getPayload(), "utf-8");
                        MqttMessageListener handler = handlers.get(topic);
                        if (handler != null) {
                            Logger2.infoWithTag("MQTTManager", "messageArrived: " + topic + " : " + msg);
                            handler.onMessage(topic, msg);
                        } else {
                            Logger2.infoWithTag("MQTTManager", "miss parse messageArrived: " + topic + " : " + msg);
                        }

                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken c) {
                    Logger2.infoWithTag("MQTTManager", "deliveryComplete: " + c.getMessageId());
                }

                @Override
                public void connectComplete(boolean b, String s) {
                    Logger2.infoWithTag("MQTTManager", "connectComplete  reconnect:" + b);
                    // b is true only for reconnects, where subscriptions are re-sent from the
                    // collection captured by connect. A first connection subscribes from onSuccess
                    // below instead, so each path subscribes once.
                    if (b) {
                        Logger2.infoWithTag("MQTTManager", "Reconnected to : " + s);
                        subscribeAll(subscriptions);
                    } else {
                        Logger2.infoWithTag("MQTTManager", "Connected to: " + s);
                    }
                }
            });

            options.setUserName(MqttManager.userName);
            // A null password is not passed on to the options.
            if (MqttManager.password != null) {
                options.setPassword(MqttManager.password.toCharArray());
            }
            // Only URIs whose prefix starts with ssl get the TLS socket factory; others use Paho's
            // default transport for the scheme.
            if (MqttManager.serverUri.startsWith("ssl")) {
                configureSsl(options);
            }
            //非阻塞连接
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Logger2.infoWithTag("MQTTManager", "connect Success ");
                    // The captured subscriptions are sent only after the first successful connect;
                    // a failed attempt goes to reconnect instead.
                    subscribeAll(subscriptions);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Logger2.error("MQTTManager", "connect Failure : " + throwable.toString());
                    reconnect();
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a client; any exception from Paho is only printed.
     */
    public void reconnect() {
        Logger2.infoWithTag("MQTTManager", "reconnect");
        if (client != null) {
            try {
                client.reconnect();
            } catch (MqttException mqttException) {
                mqttException.printStackTrace();
            }
        }
    }

    /**
     * Clears the callback first, so no message or lost-connection event reaches handlers during
     * teardown. A connected client is disconnected asynchronously with empty listeners, and the
     * field keeps its reference. A client that is not connected is force-disconnected, closed and
     * set to null.
     */
    public void disconnect() {
        Logger2.infoWithTag("MQTTManager", "disconnect ");
        if (client != null) {
            client.setCallback(null);
            if (client.isConnected()) {
                try {
                    client.disconnect(null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

                        }
                    });
                } catch (MqttException mqttException) {
                    mqttException.printStackTrace();
                }
            } else {
                try {
                    // The false argument skips sending a DISCONNECT packet to the broker.
                    client.disconnectForcibly(0, 0, false);
                    client.close();
                    client = null;
                } catch (MqttException mqttException) {
                    mqttException.printStackTrace();
                }
            }
        }
    }

    public boolean isConnected() {
        if (client != null) {
            return client.isConnected();
        }
        return false;
    }

    public MqttAsyncClient getClient() {
        return client;
    }


    /**
     * Sends at QoS 1 with the default logging listener.
     */
    public boolean publish(String topic, String msg) {
        return publishWithOptions(topic, msg, 1, null);
    }

    /**
     * Returns false only when there is no client or publish throws. true means the message was
     * handed to Paho, not that it was delivered; delivery is reported later through the listener.
     * When disconnected, it requests a reconnect but still publishes at once, so Paho may throw
     * and the result is false.
     */
    public boolean publishWithOptions(String topic, String message, int qos, IMqttActionListener listener) {
        if (client != null) {
            if (!client.isConnected()) {
                reconnect();
            }

            try {
                MqttMessage mqttMessage = new MqttMessage();
                mqttMessage.setQos(qos);
                mqttMessage.setRetained(false);
                // getBytes uses the platform default charset, which is UTF-8 on Android, matching
                // the UTF-8 decoding in messageArrived.
                mqttMessage.setPayload(message.getBytes());
                if (listener == null) {
                    listener = new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Logger2.infoWithTag("MQTTManager", "publish success : topic:" + iMqttToken.getTopics()[0] + " payload:" + iMqttToken.getUserContext());
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Logger2.infoWithTag("MQTTManager", "publish fail : topic:" + iMqttToken.getTopics()[0] + " payload:" + iMqttToken.getUserContext());
                        }
                    };
                }
                // The message string is passed as the user context, so the default listener can
                // log it as the payload.
                client.publish(topic, mqttMessage, message, listener);
                return true;
            } catch (MqttException mqttException2) {
                mqttException2.printStackTrace();
            }
            return false;

        }

        return false;
    }


    /**
     * Each listener is registered before its subscribe, so a message arriving right after the
     * broker acknowledges already finds a handler. On failure, the listener for each topic in the
     * token is removed. An exception ends the loop at that entry.
     */
    public void subscribeAll(Collection<MqttSubscription> subscriptions) {
        if (client != null) {
            try {
                for (MqttSubscription s : subscriptions) {
                    handlers.put(s.topic, s.handler);
                    // The subscription object itself becomes the token's user context.
                    client.subscribe(s.topic, s.qos, s, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken token) {
                            if (token != null && token.getTopics() != null) {
                                for (String topic : token.getTopics()) {
                                    Logger2.infoWithTag("MQTTManager", "subscribe success : " + topic);
                                }
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            if (iMqttToken != null && iMqttToken.getTopics() != null) {
                                for (String topic : iMqttToken.getTopics()) {
                                    handlers.remove(topic);
                                    Logger2.error("MQTTManager", "subscribe fail : " + topic);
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

    /**
     * Writes into the shared options, so it takes effect only on a later connect and is lost if
     * another MqttManager is constructed. Returns this for chaining.
     */
    public MqttManager setWill(String topic, String will, int qos, boolean retain) {
        options.setWill(topic, will.getBytes(), qos, retain);
        return this;
    }

}
