// Stand-in for the cloud service's storage: everything the app sends is kept here, in memory.
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class CloudStore {
    public static final String TEST_PHONE = "13800000000";
    public static final String TEST_PASSWORD = "123456";
    public static final String TEST_UID = "u10001";

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1000);

    /** uId -> {uId, phone, password (md5), nick, avatar, secretKey} */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** token -> {token, uId, terminalId} */
    public final Map<String, JSONObject> tokens = new LinkedHashMap<>();
    /** terminalId -> {terminalId, deviceId (the app's appID), appVersion, ...} */
    public final Map<String, JSONObject> terminals = new LinkedHashMap<>();
    /** phone -> last code "sent" by SMS */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** thingId -> {thingId, productCode, alias, owner, areaCode, parentThing, status, password, props: {key: {value, timeStamp}}} */
    public final Map<String, JSONObject> things = new LinkedHashMap<>();
    /** Generic rows by table name: areas, scenes, controls, records, shares, feedback, widgets, pushSettings, ... */
    public final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();

    public synchronized void reset() {
        users.clear();
        tokens.clear();
        terminals.clear();
        smsCodes.clear();
        things.clear();
        tables.clear();
        seed();
    }

    /** The test user with two rooms and devices of several kinds. */
    public synchronized void seed() {
        addUser(TEST_UID, TEST_PHONE, TEST_PASSWORD, "测试用户");
        addArea(TEST_UID, "a001", "客厅", 1, null);
        addArea(TEST_UID, "a002", "卧室", 1, null);
        addThing(TEST_UID, "GW_WL02", "gw0001", "网关", null, null, new JSONObject());
        addThing(TEST_UID, "SW_WL1", "sw0001", "客厅灯", "a001", "gw0001", props("PowerSwitch_1", 0));
        addThing(TEST_UID, "SW_WL2", "sw0002", "卧室开关", "a002", "gw0001", props("PowerSwitch_1", 0, "PowerSwitch_2", 1));
        addThing(TEST_UID, "ID_LF1", "ld0001", "调光灯", "a001", "gw0001", props("PowerSwitch_1", 1, "Brightness", 60, "ColorTemp", 40));
        addThing(TEST_UID, "IC_WL", "ct0001", "窗帘", "a002", "gw0001", props("OperationMode", 0));
        addThing(TEST_UID, "TH_HM", "th0001", "温湿度", "a002", "gw0001", props("CurrentTemperature", 25, "CurrentHumidity", 50));
        addThing(TEST_UID, "WD_WL", "wd0001", "水浸", null, "gw0001", props("OperationMode", 1, "Alarm", 0));
        addThing(TEST_UID, "LC_DT", "lk0001", "门锁", "a001", "gw0001", props("LockState", 0, "ElectricitLevel", 80));
    }

    public static JSONObject props(Object... kv) {
        JSONObject p = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    public String randomCode(int length, String alphabet) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return s.toString();
    }

    public synchronized JSONObject addUser(String uId, String phone, String password, String nick) {
        JSONObject u = new JSONObject();
        u.put("uId", uId);
        u.put("phone", phone);
        u.put("password", CloudCodec.md5(password));
        u.put("nick", nick);
        u.put("avatar", "");
        // 6 characters: with 16 hex digits and "==" they decode to a 16 byte AES key
        u.put("secretKey", randomCode(6, ALPHABET));
        users.put(uId, u);
        return u;
    }

    public synchronized JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (phone != null && phone.equals(u.getString("phone"))) {
                return u;
            }
        }
        return null;
    }

    public byte[] aesKey(JSONObject user) {
        return CloudCodec.aesKey(user.getString("secretKey"), user.getString("uId"));
    }

    public synchronized String newToken(String uId, String terminalId) {
        String token = randomCode(32, ALPHABET);
        JSONObject t = new JSONObject();
        t.put("token", token);
        t.put("uId", uId);
        t.put("terminalId", terminalId);
        tokens.put(token, t);
        return token;
    }

    public synchronized JSONObject userOfToken(String token) {
        JSONObject t = token == null ? null : tokens.get(token);
        return t == null ? null : users.get(t.getString("uId"));
    }

    /** Drops every token of the user: the app's next call is answered 10301. */
    public synchronized void expireTokens(String uId) {
        tokens.values().removeIf(t -> uId.equals(t.getString("uId")));
    }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows of a table whose field equals value. */
    public synchronized List<JSONObject> rows(String table, String field, Object value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (value != null && value.toString().equals(row.getString(field))) {
                list.add(row);
            }
        }
        return list;
    }

    public synchronized JSONObject row(String table, String field, Object value) {
        List<JSONObject> list = rows(table, field, value);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized JSONObject addArea(String uId, String code, String name, int level, String parentCode) {
        JSONObject a = new JSONObject();
        a.put("uid", uId);
        a.put("code", code);
        a.put("name", name);
        a.put("level", level);
        a.put("parentCode", parentCode);
        table("areas").add(a);
        return a;
    }

    public synchronized JSONObject addThing(String owner, String productCode, String thingId, String alias,
                                            String areaCode, String parentThing, JSONObject values) {
        JSONObject t = new JSONObject();
        t.put("thingId", thingId);
        t.put("productCode", productCode);
        t.put("alias", alias);
        t.put("owner", owner);
        t.put("areaCode", areaCode);
        t.put("parentThing", parentThing);
        t.put("status", 1);
        t.put("softVersion", "1.0.0");
        t.put("props", new JSONObject());
        things.put(thingId, t);
        setProps(thingId, values, System.currentTimeMillis());
        return t;
    }

    /** Merges {key: value} into the thing's reported properties. */
    public synchronized void setProps(String thingId, JSONObject values, long timeStamp) {
        JSONObject props = things.get(thingId).getJSONObject("props");
        for (String k : values.keySet()) {
            JSONObject p = new JSONObject();
            p.put("value", values.get(k));
            p.put("timeStamp", timeStamp);
            props.put(k, p);
        }
    }

    /** Users who see the thing: its owner and those it is shared with. */
    public synchronized List<String> usersOf(String thingId) {
        List<String> list = new ArrayList<>();
        JSONObject t = things.get(thingId);
        if (t != null && t.getString("owner") != null) {
            list.add(t.getString("owner"));
        }
        for (JSONObject s : rows("shares", "thingId", thingId)) {
            list.add(s.getString("uId"));
        }
        return list;
    }

    /** The relation of a user to a thing: "1" owner, "2" shared to him, null none. */
    public synchronized String relation(String uId, String thingId) {
        JSONObject t = things.get(thingId);
        if (t == null) {
            return null;
        }
        if (uId.equals(t.getString("owner"))) {
            return "1";
        }
        for (JSONObject s : rows("shares", "thingId", thingId)) {
            if (uId.equals(s.getString("uId"))) {
                return "2";
            }
        }
        return null;
    }

    public synchronized List<JSONObject> thingsOf(String uId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : things.values()) {
            if (relation(uId, t.getString("thingId")) != null) {
                list.add(t);
            }
        }
        return list;
    }

    /** A thing in the form of the app's Device (with its ThingData). */
    public synchronized JSONObject device(String uId, JSONObject t) {
        JSONObject d = new JSONObject();
        for (String k : new String[]{"thingId", "productCode", "alias", "parentThing", "areaCode", "status", "softVersion", "extData"}) {
            d.put(k, t.get(k));
        }
        JSONObject area = row("areas", "code", t.getString("areaCode"));
        d.put("areaName", area == null ? null : area.getString("name"));
        d.put("relationFlag", relation(uId, t.getString("thingId")));
        d.put("thingData", thingData(t));
        return d;
    }

    /** The app's ThingData: properties.metadata.reported holds {key: {value, timeStamp}} as a JSON string. */
    public synchronized JSONObject thingData(JSONObject t) {
        JSONObject metadata = new JSONObject();
        metadata.put("reported", t.getJSONObject("props").toJSONString());
        JSONObject properties = new JSONObject();
        properties.put("metadata", metadata);
        JSONObject data = new JSONObject();
        data.put("thingId", t.getString("thingId"));
        data.put("productCode", t.getString("productCode"));
        data.put("alias", t.getString("alias"));
        data.put("properties", properties);
        data.put("endpointData", t.get("endpointData"));
        return data;
    }

    public synchronized JSONArray devices(String uId, List<JSONObject> things) {
        JSONArray list = new JSONArray();
        for (JSONObject t : things) {
            list.add(device(uId, t));
        }
        return list;
    }

    public synchronized String dump() {
        JSONObject all = new JSONObject(true);
        all.put("users", users);
        all.put("terminals", terminals);
        all.put("things", things);
        all.put("tables", tables);
        return JSON.toJSONString(all, true);
    }
}
