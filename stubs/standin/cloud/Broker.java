// Stand-in for the cloud's MQTT side: a Moquette broker on loopback. It hands the app's command
// publishes (biz/user/<app>/<uid>/req) to the cloud, which answers as the devices would.
package standin.cloud;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Broker {
    private final CloudServer cloud;
    private Server server;
    public int port;
    /** Topic filters by connected client id. */
    private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();

    public Broker(CloudServer cloud) {
        this.cloud = cloud;
    }

    public void start(int port) throws IOException {
        this.port = port;
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        server = new Server();
        server.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "cloud";
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                try {
                    String payload = msg.getPayload().toString(StandardCharsets.UTF_8);
                    cloud.onDevicePublish(msg.getTopicName(), payload);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        msg.getPayload().release();
                    } catch (RuntimeException ignored) {
                    }
                }
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscriptions.computeIfAbsent(msg.getClientID(), k -> ConcurrentHashMap.newKeySet()).add(msg.getTopicFilter());
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
                subscriptions.getOrDefault(msg.getClientID(), ConcurrentHashMap.newKeySet()).remove(msg.getTopicFilter());
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage msg) {
                subscriptions.remove(msg.getClientID());
            }

            @Override
            public void onConnectionLost(InterceptConnectionLostMessage msg) {
                subscriptions.remove(msg.getClientID());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }));
    }

    /** Whether a connected client has subscribed to the topic filter. */
    public boolean isSubscribed(String topic) {
        // The filter strings are compared exactly, so unlike MQTT topic matching, a client that
        // subscribed with a + or # wildcard filter does not count as subscribed to a concrete
        // topic the filter would match.
        for (Set<String> topics : subscriptions.values()) {
            if (topics.contains(topic)) {
                return true;
            }
        }
        return false;
    }

    public void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8)))
                .build(), "cloud");
    }

    public void stop() {
        if (server != null) {
            server.stopServer();
        }
    }
}
