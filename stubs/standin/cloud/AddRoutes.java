// Stand-in for the cloud service: the adding side of it. The bind check and bind of the smart-home cloud, and the
// devices waiting to be added: they answer 50115 while not online yet, refuse a wrong password, join a gateway when it
// opens its network (ThingRegist), answer EspTouch smart config and then announce themselves to the phone over UDP;
// cameras go online once the camera SDK hands them Wi-Fi. Also the pad QR login, the Ezviz token, and the camera
// vendor's cloud (the app's setting smarthome.lorrenoBaseUrl) on an HTTP port of its own.
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AddRoutes {
    private static final int FLAGS = CloudServer.OPEN | CloudServer.UNSIGNED;
    /** The phone's UDP port on which a Wi-Fi device announces itself (net/UdpReceiver). */
    private static final int PHONE_PORT = 8080;

    /** Devices not bound yet: thingId -> {thingId, productCode, password, parentThing, offlineBinds, wifi, online}. */
    static final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** Cameras known to the camera cloud: deviceId -> {deviceId, code, online, bound}. */
    static final Map<String, JSONObject> cameras = new ConcurrentHashMap<>();
    /** Camera cloud sub-accounts: account -> openid. */
    static final Map<String, String> subAccounts = new ConcurrentHashMap<>();
    static DatagramSocket configSocket;
    /** Where the Wi-Fi devices hear EspTouch's smart-config datagrams (esptouch.host / esptouch.port of the app). */
    static DatagramSocket espTouchSocket;
    static HttpServer cameraCloud;

    public static void register(final CloudServer s) throws Exception {
        final CloudStore st = s.store;

        s.on("app/user/checkBindInfo", c -> {
            String thingId = c.require("thingId");
            JSONObject t = st.things.get(thingId);
            String owner = t == null ? null : t.getString("owner");
            JSONObject data = new JSONObject();
            data.put("thingId", thingId);
            data.put("flag", owner == null ? 0 : 1);
            data.put("uid", owner);
            data.put("userPhone", owner == null || st.users.get(owner) == null ? null : st.users.get(owner).getString("phone"));
            data.put("bindStatus", owner == null ? 0 : (c.uid().equals(owner) ? 2 : 1));
            return data;
        });
        s.on("app/user/bindThing", c -> {
            String thingId = c.require("thingId");
            JSONObject t = st.things.get(thingId);
            if (t != null && t.getString("owner") != null && !c.uid().equals(t.getString("owner"))) {
                throw new CloudError(50133, "设备已被其他用户绑定");
            }
            JSONObject d = devices.get(thingId);
            if (d != null) {
                String password = d.getString("password");
                String given = c.param("thingPassword");
                if (password != null && !password.equals(given) && !CloudCodec.md5(password).equals(given)) {
                    throw new CloudError(50134, "设备密码错误");
                }
                synchronized (d) {
                    if (d.getIntValue("offlineBinds") > 0) {
                        d.put("offlineBinds", d.getIntValue("offlineBinds") - 1);
                        throw new CloudError(50115, "设备未上线，请稍后");
                    }
                }
                if (d.getBooleanValue("wifi") && !d.getBooleanValue("online")) {
                    throw new CloudError(50115, "设备未上线，请稍后");
                }
                devices.remove(thingId);
            }
            if (t == null) {
                String parent = c.param("parentThing") != null ? c.param("parentThing") : (d == null ? null : d.getString("parentThing"));
                t = st.addThing(c.uid(), c.require("productCode"), thingId, null, null, parent, new JSONObject());
            }
            t.put("owner", c.uid());
            t.put("password", c.param("thingPassword"));
            return null;
        });
        // a pad shows a QR code with a login key; the user's authorisation logs the pad in and adds it
        s.on("sso/login/byQRCodePad", c -> {
            for (JSONObject pad : devices.values()) {
                if (c.require("qrCode").equals(pad.getString("qrCode"))) {
                    devices.remove(pad.getString("thingId"));
                    st.addThing(c.uid(), pad.getString("productCode"), pad.getString("thingId"), null, null, null, new JSONObject());
                    return null;
                }
            }
            throw new CloudError(50001, "二维码已失效");
        });
        s.on("app/tpartner/getAccessToken", c -> {
            JSONObject data = new JSONObject();
            data.put("accessToken", "ys7-" + c.uid() + "-" + c.require("tppId"));
            data.put("expireTime", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
            return data;
        });

        // a gateway opens its network: the devices waiting next to it join and register
        s.command("accessNetwork", (cloud, uid, thing, cmd) -> {
            String gateway = cmd.getString("thingId");
            for (JSONObject d : devices.values()) {
                if (gateway.equals(d.getString("parentThing"))) {
                    // joining the network takes the device a moment
                    Thread.sleep(300);
                    d.put("online", true);
                    cloud.publishData(uid, CloudServer.message(d, "ThingRegist", new JSONObject()));
                }
            }
        });

        // {thingId, productCode, password, parentThing, offlineBinds, wifi, qrCode}: a device waiting to be added
        s.route("_test/newDevice", FLAGS, c -> {
            JSONObject d = (JSONObject) c.body.clone();
            devices.put(d.getString("thingId"), d);
            return null;
        });
        // {deviceId, code, account, online}: a camera the camera cloud knows, offline until it gets Wi-Fi
        s.route("_test/newCamera", FLAGS, c -> {
            JSONObject cam = (JSONObject) c.body.clone();
            cam.put("deviceId", cam.getString("deviceId").toUpperCase());
            // with an account: a camera already added by that user (sub-account exists, camera bound)
            if (cam.getString("account") != null) {
                subAccounts.put(cam.getString("account"), "open-" + cam.getString("account"));
                cam.put("bound", true);
            }
            cameras.put(cam.getString("deviceId"), cam);
            return null;
        });
        // where the devices take their Wi-Fi credentials (the setting device.config.address of the app's SDKs)
        s.route("_test/deviceConfigAddress", FLAGS, c -> "127.0.0.1:" + configSocket.getLocalPort());
        // the port the Wi-Fi devices listen on for smart config (the app's setting esptouch.port)
        s.route("_test/esptouchPort", FLAGS, c -> espTouchSocket.getLocalPort());
        // base URL of the camera cloud (the app's setting smarthome.lorrenoBaseUrl)
        s.route("_test/cameraCloud", FLAGS, c -> "http://127.0.0.1:" + cameraCloud.getAddress().getPort() + "/openapi/");

        configSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread listener = new Thread(AddRoutes::receiveCredentials, "standin-device-config");
        listener.setDaemon(true);
        listener.start();

        espTouchSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread espTouch = new Thread(AddRoutes::receiveSmartConfig, "standin-esptouch");
        espTouch.setDaemon(true);
        espTouch.start();

        cameraCloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cameraCloud.createContext("/openapi/", AddRoutes::handleCamera);
        cameraCloud.start();
    }

    /** Credentials from the phone's camera SDK ({deviceId, ssid, password}): that camera goes online. */
    private static void receiveCredentials() {
        byte[] buf = new byte[2048];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                configSocket.receive(packet);
                JSONObject credentials = JSON.parseObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                JSONObject cam = cameras.get(String.valueOf(credentials.getString("deviceId")).toUpperCase());
                if (cam != null) {
                    cam.put("online", true);
                }
            } catch (Exception e) {
                if (configSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    /**
     * EspTouch datagrams ('E', 'T', ssid, password, AP bssid): every waiting Wi-Fi device joins, answers the phone with
     * its own 6-byte bssid, and then announces {deviceid, type} on the phone's UDP port.
     */
    private static void receiveSmartConfig() {
        byte[] buf = new byte[512];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                espTouchSocket.receive(packet);
                if (packet.getLength() < 3 || buf[0] != 'E' || buf[1] != 'T') {
                    continue;
                }
                for (JSONObject d : devices.values()) {
                    if (d.getBooleanValue("wifi") && !d.getBooleanValue("online")) {
                        d.put("online", true);
                        byte[] bssid = new byte[6];
                        byte[] id = d.getString("thingId").getBytes(StandardCharsets.UTF_8);
                        System.arraycopy(id, 0, bssid, 0, Math.min(6, id.length));
                        espTouchSocket.send(new DatagramPacket(bssid, 6, packet.getAddress(), packet.getPort()));
                        JSONObject hello = new JSONObject();
                        hello.put("deviceid", d.getString("thingId"));
                        hello.put("type", d.getString("productCode"));
                        announce(packet.getAddress(), hello.toJSONString());
                    }
                }
            } catch (Exception e) {
                if (espTouchSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    /** The device tells the phone it joined, a few times, as UDP may be lost. */
    private static void announce(final InetAddress phone, final String message) {
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] data = message.getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < 5; i++) {
                    socket.send(new DatagramPacket(data, data.length, phone, PHONE_PORT));
                    Thread.sleep(500);
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    // region camera cloud: POST /openapi/<action> {system, params, id} -> {code, msg, data}
    private static void handleCamera(HttpExchange ex) {
        JSONObject reply = new JSONObject();
        try {
            String action = ex.getRequestURI().getPath().substring("/openapi/".length());
            JSONObject body = JSON.parseObject(new String(CloudServer.readBody(ex.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject p = body == null || body.getJSONObject("params") == null ? new JSONObject() : body.getJSONObject("params");
            reply.put("data", camera(action, p));
            reply.put("code", "0");
            reply.put("msg", "success");
        } catch (CameraError e) {
            reply.put("code", e.code);
            reply.put("msg", e.getMessage());
        } catch (Exception e) {
            reply.put("code", "SN1001");
            reply.put("msg", String.valueOf(e));
        }
        try {
            byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception ignored) {
        }
    }

    private static Object camera(String action, JSONObject p) {
        JSONObject data = new JSONObject();
        switch (action) {
            case "accessToken":
            case "subAccountToken":
                data.put("accessToken", "lc-" + UUID.randomUUID());
                data.put("expireTime", 3600);
                return data;
            case "getOpenIdByAccount":
                if (!subAccounts.containsKey(p.getString("account"))) {
                    throw new CameraError("SUB1008", "子账户不存在");
                }
                data.put("openid", subAccounts.get(p.getString("account")));
                return data;
            case "createSubAccount":
                subAccounts.put(p.getString("account"), "open-" + p.getString("account"));
                data.put("openid", subAccounts.get(p.getString("account")));
                return data;
            case "unBindDeviceInfo": {
                JSONObject cam = cameraOf(p);
                data.put("bindStatus", cam.getBooleanValue("bound") ? "bindByMe" : "unbind");
                return data;
            }
            case "deviceOnline":
                data.put("onLine", cameraOf(p).getBooleanValue("online") ? "1" : "0");
                return data;
            case "bindDevice": {
                JSONObject cam = cameraOf(p);
                if (cam.getString("code") != null && !cam.getString("code").equals(p.getString("code"))) {
                    throw new CameraError("DV1014", "设备安全码错误");
                }
                cam.put("bound", true);
                return null;
            }
            case "controlMovePTZ":
                cameraOf(p).put("ptz", p.getString("operation"));
                return null;
            case "unBindDevice":
                cameraOf(p).put("bound", false);
                return null;
            case "subAccountDeviceInfo": {
                JSONArray list = new JSONArray();
                JSONArray asked = p.getJSONArray("deviceList");
                for (int i = 0; asked != null && i < asked.size(); i++) {
                    JSONObject cam = cameras.get(asked.getJSONObject(i).getString("deviceId").toUpperCase());
                    if (cam == null) {
                        continue;
                    }
                    JSONObject info = new JSONObject();
                    info.put("deviceId", cam.getString("deviceId"));
                    info.put("status", cam.getBooleanValue("online") ? "online" : "offline");
                    info.put("catalog", "IPC");
                    info.put("playToken", "pt-" + cam.getString("deviceId"));
                    JSONArray channels = new JSONArray();
                    JSONObject channel = new JSONObject();
                    channel.put("channelId", "0");
                    channels.add(channel);
                    info.put("channels", channels);
                    list.add(info);
                }
                data.put("deviceList", list);
                return data;
            }
            default:
                // addPolicy, controlDeviceWifi, controlMovePTZ, camera switches: accepted
                return null;
        }
    }

    /** A refusal of the camera cloud, with its own string codes. */
    static class CameraError extends RuntimeException {
        final String code;

        CameraError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static JSONObject cameraOf(JSONObject p) {
        JSONObject cam = cameras.get(String.valueOf(p.getString("deviceId")).toUpperCase());
        if (cam == null) {
            throw new CameraError("DV1002", "设备不存在");
        }
        return cam;
    }
    // endregion
}
