package com.elralio.smarthome.testsupport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The cloud and MQTT stand-in (stubs/standin/cloud) seen from a test: one process per JVM, started
 * on first use; the app is pointed at it through the system properties its URLs read.
 */
public final class Standin {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";
    public static final String UID = "u10001";

    private Standin() {
    }

    /** Starts the stand-in once per JVM (random ports) and sets the app's settings; returns its base URL. */
    public static synchronized String start() {
        // Set only after the process reported ready, so later calls return without starting
        // another process.
        String url = System.getProperty("smarthome.standin");
        if (url != null) {
            return url;
        }
        try {
            // Under surefire, java.class.path can hold only surefire's booter jar.
            String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                    "standin.cloud.CloudMain", "--watch-stdin").redirectErrorStream(true);
            Process process = pb.start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Output before the ready line is echoed. The ready line is "standin ready <url>", so
            // the URL must contain no spaces.
            while ((line = out.readLine()) != null && !line.startsWith("standin ready ")) {
                System.err.println("[standin] " + line);
            }
            // The process ended before it reported ready.
            if (line == null) {
                throw new IllegalStateException("stand-in did not start");
            }
            url = line.split(" ")[2];
            // Keeps reading the process's output so it never blocks on a full pipe. The thread is
            // a daemon so it does not keep the JVM alive.
            Thread drain = new Thread(() -> {
                try {
                    String l;
                    while ((l = out.readLine()) != null) {
                        System.err.println("[standin] " + l);
                    }
                } catch (IOException ignored) {
                }
            }, "standin-output");
            drain.setDaemon(true);
            drain.start();
            // The process is killed when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The URL is used as a prefix, so paths are appended directly, as in url + "tc/".
        System.setProperty("smarthome.baseUrl", url);
        System.setProperty("smarthome.tcApiBaseUrl", url + "tc/");
        System.setProperty("smarthome.tcBaseUrl", url + "tc/");
        System.setProperty("smarthome.communityBaseUrl", url + "community/");
        System.setProperty("smarthome.communityH5BaseUrl", url + "community-h5/");
        System.setProperty("smarthome.h5BaseUrl", url + "h5/");
        System.setProperty("smarthome.udpAddress", "127.0.0.1");
        System.setProperty("smarthome.standin", url);
        // call() calls start() again. That works only because smarthome.standin was set on the
        // line above.
        System.setProperty("smarthome.lorrenoBaseUrl", (String) call("_test/cameraCloud", null));
        return url;
    }

    /** POSTs body (may be null) to the stand-in and returns the envelope's data; fails on a non-zero resultCode. */
    public static Object call(String path, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                // A null body is sent as "{}".
                os.write((body == null ? "{}" : body.toJSONString()).getBytes(StandardCharsets.UTF_8));
            }
            byte[] bytes;
            // An HTTP error status throws IOException here, which is rethrown as
            // IllegalStateException.
            try (InputStream in = c.getInputStream()) {
                bytes = in.readAllBytes();
            }
            JSONObject envelope = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
            // getString also turns a numeric 0 into "0".
            if (!"0".equals(envelope.getString("resultCode"))) {
                throw new IllegalStateException(path + ": " + envelope);
            }
            return envelope.get("data");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {k1, v1, k2, v2, ...} as a JSONObject. */
    public static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys must be strings and come in pairs. An odd count throws.
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Back to the seed: the test user, his rooms and devices; no tokens, terminals, codes or rows. */
    public static void reset() {
        call("_test/reset", null);
    }

    /** The last SMS code the stand-in "sent" to the phone. */
    public static String smsCode(String phone) {
        return (String) call("_test/sms", json("phone", phone));
    }

    /** The device reports property values, e.g. property("sw0001", "PowerSwitch_1", 1). */
    public static void property(String thingId, Object... kv) {
        call("_test/property", json("thingId", thingId, "args", json(kv)));
    }

    /** The device goes on- (1) or offline (0). */
    public static void status(String thingId, int status) {
        call("_test/status", json("thingId", thingId, "status", status));
    }

    /** Any other device message on the data topic (lock, gateway notifications ...). */
    public static void event(String thingId, String identifier, JSONObject args) {
        call("_test/event", json("thingId", thingId, "identifier", identifier, "args", args));
    }

    /** A notice {cmd, uId, thingId} to every terminal the user is logged in on. */
    public static void notice(String uId, JSONObject notice) {
        call("_test/notice", json("uId", uId, "notice", notice));
    }

    /** Every token of the user becomes invalid: the app's next call is answered 10301. */
    public static void expireToken(String uId) {
        call("_test/expireToken", json("uId", uId));
    }

    /** The thing as stored: thingId, productCode, alias, owner, areaCode, status, props {key: {value, timeStamp}}. */
    public static JSONObject thing(String thingId) {
        return (JSONObject) call("_test/thing", json("thingId", thingId));
    }

    /** The stored value of one property of the thing, as text; null when it has none. */
    public static String prop(String thingId, String key) {
        JSONObject value = thing(thingId).getJSONObject("props").getJSONObject(key);
        return value == null ? null : value.getString("value");
    }

    /** Rows of a stored table (feedback, scenes, controls, records, areas, ...). */
    public static JSONArray table(String name) {
        return (JSONArray) call("_test/table", json("name", name));
    }

    /** A device more for the test user: props {key: value}. */
    public static void addThing(String productCode, String thingId, String alias, String areaCode, String parentThing, JSONObject props) {
        call("_test/addThing", json("productCode", productCode, "thingId", thingId, "alias", alias,
                "areaCode", areaCode, "parentThing", parentThing, "props", props));
    }

    public static boolean isSubscribed(String topic) {
        // Null or non-boolean data counts as not subscribed.
        return Boolean.TRUE.equals(call("_test/subscribed", json("topic", topic)));
    }
}
