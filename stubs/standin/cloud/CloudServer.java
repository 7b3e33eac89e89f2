// Stand-in for the smart-home cloud service (api/ApiUrls) and its device side: a plain HTTP
// server on 127.0.0.1 answering the app's endpoints in the ResponseBean envelope
// {resultCode, requestId, resultDesc, data}, checking W-TOKEN and W-SIGN, plus an MQTT broker
// over which it reports the devices' state. Routes live in <Part>Routes.register(CloudServer).
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CloudServer {
    /** The app segment of the MQTT topics the app subscribes to. */
    public static final String APP = "example_app";
    /** Route flag: no W-TOKEN needed. */
    public static final int OPEN = 1;
    /** Route flag: the app sends no W-SIGN (plain StringCallback requests). */
    public static final int UNSIGNED = 2;

    /** A route result sent as it is, outside the envelope (e.g. an H5 page). */
    public static class Raw {
        public final String contentType;
        public final byte[] body;

        public Raw(String contentType, String body) {
            this(contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    public interface PropertyListener {
        void onProperty(String thingId, JSONObject values);
    }

    public interface Command {
        void handle(CloudServer cloud, String uid, JSONObject thing, JSONObject command) throws Exception;
    }

    public final CloudStore store = new CloudStore();
    public final Broker broker = new Broker(this);
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Integer> flags = new ConcurrentHashMap<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final List<PropertyListener> propertyListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer http;

    public void route(String path, int routeFlags, Route route) {
        routes.put(path, route);
        flags.put(path, routeFlags);
    }

    /** A user endpoint: W-TOKEN required. path as in ApiUrls without the base, e.g. "app/user/getAllThings". */
    public void on(String path, Route route) {
        route(path, 0, route);
    }

    /** An endpoint reachable without login. */
    public void open(String path, Route route) {
        route(path, OPEN, route);
    }

    /** What a device does with an MQTT command of this identifier. */
    public void command(String identifier, Command command) {
        commands.put(identifier, command);
    }

    /** Called after each property report is published (e.g. to fire trigger automations). */
    public void onProperty(PropertyListener listener) {
        propertyListeners.add(listener);
    }

    public void start(int httpPort, int mqttPort) throws Exception {
        store.seed();
        CoreRoutes.register(this);
        AccountRoutes.register(this);
        MainRoutes.register(this);
        AddRoutes.register(this);
        DevaRoutes.register(this);
        DevbRoutes.register(this);
        AutoRoutes.register(this);
        AdminRoutes.register(this);
        broker.start(mqttPort);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void stop() {
        http.stop(0);
        broker.stop();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // region MQTT towards the app

    /** The broker address handed out in the token and login replies (MqttInfoBean). */
    public JSONObject mqttInfo(JSONObject user, String token) {
        JSONObject info = new JSONObject();
        info.put("host", "127.0.0.1");
        info.put("port", String.valueOf(broker.port));
        info.put("protocal", "tcp://");
        info.put("ssl", "0");
        info.put("user", user.getString("uId"));
        info.put("passwd", token);
        return info;
    }

    String topic(String uid, String kind) {
        return "biz/user/" + APP + "/" + uid + "/" + kind;
    }

    /** An encrypted message on biz/user/example_app/<uid>/data (MqttDataDispatcher). */
    public void publishData(String uid, JSONObject message) {
        publish(uid, "data", message);
    }

    /** An encrypted message on .../<kind>: "data" or "status" (MqttStatusListener). */
    private void publish(String uid, String kind, JSONObject message) {
        JSONObject user = store.users.get(uid);
        broker.publish(topic(uid, kind), CloudCodec.message(message.toJSONString(), store.aesKey(user)));
    }

    /** A plain notice {cmd, uId, thingId} on .../<appID>/notice of every terminal the user is logged in on. */
    public void publishNotice(String uid, JSONObject notice) {
        for (String appId : appIdsOf(uid, null)) {
            broker.publish(topic(uid, appId + "/notice"), notice.toJSONString());
        }
    }

    /** appIDs (terminal deviceIds) holding a token of the user, except the given terminal. */
    public List<String> appIdsOf(String uid, String exceptTerminal) {
        List<String> list = new java.util.ArrayList<>();
        synchronized (store) {
            for (JSONObject t : store.tokens.values()) {
                String tid = t.getString("terminalId");
                JSONObject terminal = tid == null ? null : store.terminals.get(tid);
                if (uid.equals(t.getString("uId")) && terminal != null && !tid.equals(exceptTerminal)
                        && !list.contains(terminal.getString("deviceId"))) {
                    list.add(terminal.getString("deviceId"));
                }
            }
        }
        return list;
    }

    /** A data message of the thing: identifier, thingId, productCode, parentThing, args, timeStamp. */
    static JSONObject message(JSONObject thing, String identifier, JSONObject args) {
        JSONObject m = new JSONObject();
        m.put("identifier", identifier);
        m.put("thingId", thing.getString("thingId"));
        m.put("productCode", thing.getString("productCode"));
        m.put("parentThing", thing.getString("parentThing"));
        m.put("args", args);
        m.put("timeStamp", System.currentTimeMillis());
        return m;
    }

    /** A device reports new property values: stored, then sent as "Property" to everyone who sees the thing. */
    public void reportProperty(String thingId, JSONObject values) {
        JSONObject m = message(store.things.get(thingId), "Property", values);
        store.setProps(thingId, values, m.getLongValue("timeStamp"));
        for (String uid : store.usersOf(thingId)) {
            publishData(uid, m);
        }
        for (PropertyListener l : propertyListeners) {
            l.onProperty(thingId, values);
        }
    }

    /** A device goes on- (1) or offline (0): "ThingStatus" on the status topic. */
    public void reportStatus(String thingId, int status) {
        JSONObject thing = store.things.get(thingId);
        thing.put("status", status);
        JSONObject m = message(thing, "ThingStatus", CloudStore.props("Status", status));
        for (String uid : store.usersOf(thingId)) {
            publish(uid, "status", m);
        }
    }

    /** Any data message from a device (identifier, thingId, args) to everyone who sees the thing. */
    public void reportEvent(String thingId, String identifier, JSONObject args) {
        JSONObject m = message(store.things.get(thingId), identifier, args);
        for (String uid : store.usersOf(thingId)) {
            publishData(uid, m);
        }
    }

    /** A publish by the app: biz/user/<app>/<uid>/req carries {msgContent} with {thingId, identifier, args}. */
    void onDevicePublish(String topic, String payload) throws Exception {
        String[] p = topic.split("/");
        if (p.length != 5 || !"req".equals(p[4])) {
            return;
        }
        JSONObject user = store.users.get(p[3]);
        if (user == null) {
            return;
        }
        JSONObject command = JSON.parseObject(CloudCodec.decrypt(JSON.parseObject(payload).getString("msgContent"), store.aesKey(user)));
        JSONObject thing = store.things.get(command.getString("thingId"));
        Command handler = commands.get(String.valueOf(command.getString("identifier")));
        if (handler != null) {
            handler.handle(this, user.getString("uId"), thing, command);
        }
    }
    // endregion

    // region HTTP
    private void handle(HttpExchange ex) throws IOException {
        JSONObject envelope = new JSONObject(true);
        envelope.put("requestId", UUID.randomUUID().toString());
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] bytes = readBody(ex.getRequestBody());
            String rawBody = new String(bytes, StandardCharsets.UTF_8);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                query.putAll(parseQuery(rawBody));
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            Route route = routes.get(path);
            if (route == null) {
                status = 404;
                System.err.println("standin: no route for " + path);
                throw new CloudError(404, "no such endpoint: " + path);
            }
            int f = flags.get(path);
            JSONObject user = store.userOfToken(headers.get("w-token"));
            if (user == null && (f & OPEN) == 0) {
                throw new CloudError(10301, "登录已失效，请重新登录");
            }
            if ((f & UNSIGNED) == 0) {
                checkSign(headers, ex.getRequestMethod(), contentType, rawBody, query, user == null ? "" : user.getString("secretKey"));
            }
            Object data = route.handle(new Call(this, bytes, query, headers, user));
            if (data instanceof Raw) {
                ex.getResponseHeaders().set("Content-Type", ((Raw) data).contentType);
                ex.sendResponseHeaders(200, ((Raw) data).body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(((Raw) data).body);
                }
                return;
            }
            envelope.put("resultCode", "0");
            envelope.put("resultDesc", "success");
            envelope.put("data", data);
        } catch (CloudError e) {
            envelope.put("resultCode", String.valueOf(e.code));
            envelope.put("resultDesc", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            envelope.put("resultCode", "10001");
            envelope.put("resultDesc", String.valueOf(e));
        }
        byte[] out = JSON.toJSONString(envelope, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * W-SIGN = md5(body + W-TIMESTAMP + secretKey) for JSON bodies, md5(sorted k=v&... + W-TIMESTAMP + secretKey) for
     * queries, md5(W-TIMESTAMP + secretKey) otherwise; secretKey is that of the W-TOKEN's user, empty without one.
     */
    private void checkSign(Map<String, String> headers, String method, String contentType, String body, Map<String, String> query, String secretKey) {
        String ts = headers.get("w-timestamp");
        String sign = headers.get("w-sign");
        if (ts == null || sign == null) {
            throw new CloudError(10201, "签名错误");
        }
        String expected;
        if (contentType != null && contentType.startsWith("application/json")) {
            expected = CloudCodec.signBody(body, ts, secretKey);
        } else if ("GET".equals(method) || (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))) {
            expected = CloudCodec.signParams(query, ts, secretKey);
        } else {
            expected = CloudCodec.signBody("", ts, secretKey);
        }
        if (!expected.equals(sign)) {
            throw new CloudError(10201, "签名错误");
        }
    }

    static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String q) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) {
            return map;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            map.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return map;
    }
    // endregion
}
