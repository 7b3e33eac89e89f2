// Stand-in for the cloud service: the endpoints of the start, login and device list (terminal,
// SSO, user info, app info, devices, rooms) and the storage-backed families (scenes, multi-control,
// records, feedback) as api/ApiUrls names them.
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CoreRoutes {
    private static final String DIGITS = "0123456789";

    public static void register(CloudServer s) {
        CloudStore st = s.store;

        // region terminal and SSO
        s.open("sso/terminal/reg", c -> {
            String deviceId = c.require("deviceId");
            JSONObject data = new JSONObject();
            synchronized (st) {
                for (JSONObject t : st.terminals.values()) {
                    if (deviceId.equals(t.getString("deviceId"))) {
                        data.put("terminalId", t.getString("terminalId"));
                        data.put("exsist", true);
                        return data;
                    }
                }
                JSONObject t = new JSONObject();
                t.putAll(c.body);
                t.put("terminalId", st.newId("T"));
                st.terminals.put(t.getString("terminalId"), t);
                data.put("terminalId", t.getString("terminalId"));
                data.put("exsist", false);
            }
            return data;
        });
        s.open("sso/login/byphone", c -> {
            JSONObject user = st.userByPhone(c.require("phone"));
            if (user == null) {
                throw new CloudError(30102, "账号不存在");
            }
            if (!user.getString("password").equals(c.require("password"))) {
                throw new CloudError(30103, "密码错误");
            }
            return login(s, c, user);
        });
        s.open("sso/login/phone/email/sendCode", c -> sendCode(st, c.require("phone")));
        s.open("sso/login/phone/email/login", c -> {
            JSONObject user = st.userByPhone(c.require("phone"));
            if (user == null) {
                throw new CloudError(30102, "账号不存在");
            }
            checkCode(st, c.require("phone"), c.require("authCode"));
            return login(s, c, user);
        });
        s.open("sso/token/mqtt", c -> {
            JSONObject user = st.userOfToken(c.param("token"));
            if (user == null) {
                throw new CloudError(10301, "登录已失效，请重新登录");
            }
            JSONObject data = new JSONObject();
            data.put("state", 0);
            data.put("mqttInfo", s.mqttInfo(user, c.param("token")));
            return data;
        });
        s.on("sso/login/logout", c -> {
            synchronized (st) {
                st.tokens.remove(c.header("W-TOKEN"));
            }
            return null;
        });
        s.open("sso/reg/phonecode", c -> {
            if (st.userByPhone(c.require("phone")) != null) {
                throw new CloudError(30101, "手机号已注册");
            }
            return sendCode(st, c.require("phone"));
        });
        s.open("sso/reg/iot/v3/registCheckCode", c -> {
            checkCode(st, c.require("phone"), c.require("authCode"));
            return null;
        });
        s.open("sso/reg/byphone", c -> {
            String phone = c.require("phone");
            if (st.userByPhone(phone) != null) {
                throw new CloudError(30101, "手机号已注册");
            }
            checkCode(st, phone, c.require("authCode"));
            JSONObject user = st.addUser(st.newId("u"), phone, "", phone);
            user.put("password", c.require("password"));
            st.smsCodes.remove(phone);
            return login(s, c, user);
        });
        s.open("sso/user/updatepass/phonecode", c -> {
            if (st.userByPhone(c.require("phone")) == null) {
                throw new CloudError(30102, "账号不存在");
            }
            return sendCode(st, c.require("phone"));
        });
        s.open("sso/user/iot/v3/updatePassCheckCode", c -> {
            checkCode(st, c.require("phone"), c.require("authCode"));
            return null;
        });
        s.open("sso/user/iot/v3/updatePassAndLogin", c -> {
            String phone = c.require("phone");
            JSONObject user = st.userByPhone(phone);
            if (user == null) {
                throw new CloudError(30102, "账号不存在");
            }
            checkCode(st, phone, c.require("authCode"));
            user.put("password", c.require("password"));
            st.smsCodes.remove(phone);
            return login(s, c, user);
        });
        // endregion

        // region user and app
        s.on("api/user/info", c -> userInfo(c.user));
        s.on("api/user/info/update", c -> {
            if (c.param("nick") != null) {
                c.user.put("nick", c.param("nick"));
            }
            return null;
        });
        s.on("api/user/getInfoByPhone", c -> {
            JSONObject user = st.userByPhone(c.require("phone"));
            if (user == null) {
                throw new CloudError(30102, "账号不存在");
            }
            return userInfo(user);
        });
        s.open("api/app/getAppInfo", c -> {
            List<JSONObject> info = st.table("appInfo");
            if (info.isEmpty()) {
                JSONObject v = new JSONObject();
                v.put("appId", "android");
                v.put("appVersion", "1.0");
                v.put("versionCode", 1);
                v.put("versionName", "1.0");
                v.put("checking", "0");
                v.put("url", s.baseUrl() + "app.apk");
                info.add(v);
            }
            return info.get(0);
        });
        s.on("api/feedback/saveFeedback", c -> insert(st, "feedback", c.body, c.uid()));
        // the service tab's H5 page (WebFragment loads <base>h5/#/pages/index/index?app_key=<uId>)
        Route h5 = c -> new CloudServer.Raw("text/html;charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>服务</title></head><body><h1>服务</h1></body></html>");
        s.route("h5/", CloudServer.OPEN | CloudServer.UNSIGNED, h5);
        s.route("linglong/data/app/uploadEvent", CloudServer.OPEN, c -> insert(st, "appEvents", c.body, c.uid()));
        // endregion

        // region devices
        s.on("app/user/getAllThings", c -> things(st, c.uid(), st.thingsOf(c.uid())));
        s.on("app/user/getCommonThings", c -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : st.rows("commonThings", "uid", c.uid())) {
                JSONObject t = st.things.get(row.getString("thingId"));
                if (t != null && st.relation(c.uid(), t.getString("thingId")) != null) {
                    list.add(t);
                }
            }
            return things(st, c.uid(), list);
        });
        s.on("app/user/setCommonThing", c -> {
            synchronized (st) {
                st.table("commonThings").removeIf(r -> c.uid().equals(r.getString("uid")));
                JSONArray ids = c.body.getJSONArray("thingList");
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    JSONObject row = new JSONObject();
                    row.put("uid", c.uid());
                    row.put("thingId", ids.getString(i));
                    st.table("commonThings").add(row);
                }
            }
            return null;
        });
        // the gateway's children: those the user sees and those nobody has bound yet (relationFlag "0")
        s.on("app/user/getChildThings", c -> {
            JSONArray children = new JSONArray();
            JSONArray things = new JSONArray();
            synchronized (st) {
                for (JSONObject t : st.things.values()) {
                    boolean unbound = t.getString("owner") == null || t.getString("owner").isEmpty();
                    if (c.require("thingId").equals(t.getString("parentThing"))
                            && (unbound || st.relation(c.uid(), t.getString("thingId")) != null)) {
                        children.add(st.thingData(t));
                        JSONObject d = st.device(c.uid(), t);
                        if (unbound) {
                            d.put("relationFlag", "0");
                        }
                        things.add(d);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("childThings", children);
            data.put("things", things);
            return data;
        });
        // the thing's ThingData, with childThings (ThingData of its children) when it has any
        s.on("app/thing/getThingProperties", c -> {
            JSONObject t = thing(st, c);
            JSONObject data = st.thingData(t);
            JSONArray children = new JSONArray();
            for (JSONObject child : st.thingsOf(c.uid())) {
                if (t.getString("thingId").equals(child.getString("parentThing"))) {
                    children.add(st.thingData(child));
                }
            }
            if (!children.isEmpty()) {
                data.put("childThings", children);
            }
            return data;
        });
        s.on("app/thing/getThingStaticInfo", c -> {
            JSONObject t = thing(st, c);
            JSONObject data = new JSONObject();
            data.put("thingId", t.getString("thingId"));
            data.put("productCode", t.getString("productCode"));
            data.put("version", t.getString("softVersion"));
            return data;
        });
        s.on("app/thing/modifyThingName", c -> {
            thing(st, c).put("alias", c.require("name"));
            return null;
        });
        s.on("app/user/bindBatchThing", c -> {
            JSONArray ids = c.body.getJSONArray("thingIds");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JSONObject t = st.things.get(ids.getString(i));
                if (t != null && t.getString("owner") == null) {
                    t.put("owner", c.uid());
                }
            }
            return null;
        });
        s.on("app/user/unbindThing", c -> {
            JSONObject t = thing(st, c);
            synchronized (st) {
                if (c.uid().equals(t.getString("owner"))) {
                    st.things.remove(t.getString("thingId"));
                }
                st.table("shares").removeIf(r -> t.getString("thingId").equals(r.getString("thingId")) && c.uid().equals(r.getString("uId")));
            }
            return null;
        });
        // endregion

        // region rooms
        // a flat list: the app (AreaApi.getAreaList) builds the tree from level and parentCode
        s.on("app/area/info", c -> {
            JSONArray areas = new JSONArray();
            for (JSONObject a : st.rows("areas", "uid", c.uid())) {
                JSONObject area = (JSONObject) a.clone();
                area.remove("uid");
                areas.add(area);
            }
            JSONObject data = new JSONObject();
            data.put("areas", areas);
            return data;
        });
        s.on("app/area/add", c -> {
            String parent = c.param("parentCode");
            return st.addArea(c.uid(), st.newId("a"), c.require("name"), c.body.getIntValue("level"), parent == null || parent.isEmpty() ? null : parent);
        });
        s.on("app/area/modify", c -> {
            area(st, c).put("name", c.require("name"));
            return null;
        });
        s.on("app/area/delete", c -> {
            JSONObject a = area(st, c);
            synchronized (st) {
                st.table("areas").removeIf(r -> a.getString("code").equals(r.getString("code")) || a.getString("code").equals(r.getString("parentCode")));
                for (JSONObject t : st.thingsOf(c.uid())) {
                    if (a.getString("code").equals(t.getString("areaCode"))) {
                        t.put("areaCode", null);
                    }
                }
            }
            return null;
        });
        s.on("app/area/add-thing", c -> {
            thing(st, c).put("areaCode", area(st, c).getString("code"));
            return null;
        });
        s.on("app/area/delete-thing", c -> {
            thing(st, c).put("areaCode", null);
            return null;
        });
        s.on("app/area/add-batchThings", c -> {
            String code = area(st, c).getString("code");
            JSONArray ids = c.body.getJSONArray("thingIds");
            for (JSONObject t : st.thingsOf(c.uid())) {
                boolean in = ids != null && ids.contains(t.getString("thingId"));
                if (in) {
                    t.put("areaCode", code);
                } else if (code.equals(t.getString("areaCode"))) {
                    t.put("areaCode", null);
                }
            }
            return null;
        });
        s.on("app/area/things", c -> {
            String code = area(st, c).getString("code");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : st.thingsOf(c.uid())) {
                if (code.equals(t.getString("areaCode"))) {
                    list.add(t);
                }
            }
            return things(st, c.uid(), list);
        });
        s.on("app/area/outArea-things", c -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : st.thingsOf(c.uid())) {
                if (t.getString("areaCode") == null) {
                    list.add(t);
                }
            }
            return things(st, c.uid(), list);
        });
        // endregion

        // region scenes (sceneType 0 scene, 1 timing, 2 trigger) and multi-control
        s.on("scene/scene/getDetailInfo", c -> scene(st, c));
        s.on("scene/scene/delete", c -> {
            JSONObject row = scene(st, c);
            synchronized (st) {
                st.table("scenes").remove(row);
            }
            return null;
        });
        s.on("scene/scene/enable", c -> {
            scene(st, c).put("enable", c.body.getIntValue("enable"));
            return null;
        });
        s.on("scene/scene/updateIndex", c -> {
            scene(st, c).put("sceneIndex", c.body.getIntValue("sceneIndex"));
            return null;
        });
        s.on("scene/scene/ctr/getList", c -> {
            JSONObject data = new JSONObject();
            data.put("controlllers", st.rows("controls", "uid", c.uid()));
            return data;
        });
        s.on("scene/scene/ctr/add", c -> {
            JSONObject row = insert(st, "controls", c.body, c.uid());
            row.put("controllerId", row.getString("id"));
            return row;
        });
        s.on("scene/scene/ctr/update", c -> {
            control(st, c).putAll(c.body);
            return null;
        });
        s.on("scene/scene/ctr/enable", c -> {
            control(st, c).put("enable", c.body.getIntValue("enable"));
            return null;
        });
        s.on("scene/scene/ctr/delete", c -> {
            JSONObject row = control(st, c);
            synchronized (st) {
                st.table("controls").remove(row);
            }
            return null;
        });
        // endregion

        // region records
        s.on("alarm/record/getAlarmRecords", c -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : st.rows("records", "uid", c.uid())) {
                if ((c.param("thingId") == null || c.param("thingId").equals(row.getString("thingId")))
                        && (c.param("eventId") == null || c.param("eventId").equals(row.getString("eventId")))
                        && (c.param("alarmCode") == null || c.param("alarmCode").equals(row.getString("alarmCode")))) {
                    list.add(row);
                }
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("timeStamp"), a.getLongValue("timeStamp")));
            int size = c.param("pageSize") == null ? 20 : Integer.parseInt(c.param("pageSize"));
            int num = c.param("pageNum") == null ? 1 : Math.max(1, Integer.parseInt(c.param("pageNum")));
            JSONObject data = new JSONObject();
            data.put("records", list.subList(Math.min(list.size(), (num - 1) * size), Math.min(list.size(), num * size)));
            data.put("pageNum", num);
            data.put("pageSize", size);
            return data;
        });
        s.on("alarm/record/deleteAlarmRecordById", c -> {
            synchronized (st) {
                st.table("records").removeIf(r -> c.require("id").equals(r.getString("alarmId")) && c.uid().equals(r.getString("uid")));
            }
            return null;
        });
        // endregion
    }

    /** The login reply (RegisterPhoneBean); other terminals of the user get a "login" notice. */
    public static JSONObject login(CloudServer s, Call c, JSONObject user) {
        String terminalId = c.header("W-TID");
        String uId = user.getString("uId");
        JSONObject notice = new JSONObject();
        notice.put("cmd", "login");
        notice.put("uId", uId);
        for (String appId : s.appIdsOf(uId, terminalId)) {
            s.broker.publish(s.topic(uId, appId + "/notice"), notice.toJSONString());
        }
        synchronized (s.store) {
            s.store.tokens.values().removeIf(t -> uId.equals(t.getString("uId")) && (terminalId == null || !terminalId.equals(t.getString("terminalId"))));
        }
        String token = s.store.newToken(uId, terminalId);
        JSONObject data = new JSONObject();
        data.put("phone", user.getString("phone"));
        data.put("uId", uId);
        data.put("token", token);
        data.put("secretKey", user.getString("secretKey"));
        data.put("mqttInfo", s.mqttInfo(user, token));
        data.put("server", s.baseUrl());
        return data;
    }

    /** "Sends" a 6 digit code: kept for the check and for the tests (/_test/sms?phone=). */
    public static Object sendCode(CloudStore st, String phone) {
        synchronized (st) {
            st.smsCodes.put(phone, st.randomCode(6, DIGITS));
        }
        return null;
    }

    public static void checkCode(CloudStore st, String phone, String code) {
        if (code == null || !code.equals(st.smsCodes.get(phone))) {
            throw new CloudError(30105, "验证码错误");
        }
    }

    public static JSONObject userInfo(JSONObject user) {
        JSONObject u = new JSONObject();
        for (String k : new String[]{"uId", "nick", "phone", "avatar"}) {
            u.put(k, user.get(k));
        }
        u.put("state", 0);
        return u;
    }

    /** A new row in a generic table, with an id and the user; returned so routes can add to it. */
    public static JSONObject insert(CloudStore st, String table, JSONObject values, String uid) {
        JSONObject row = new JSONObject();
        row.putAll(values);
        row.put("id", st.newId(""));
        row.put("uid", uid);
        row.put("createTime", System.currentTimeMillis());
        synchronized (st) {
            st.table(table).add(row);
        }
        return row;
    }

    public static JSONObject things(CloudStore st, String uid, List<JSONObject> list) {
        JSONObject data = new JSONObject();
        data.put("things", st.devices(uid, list));
        return data;
    }

    /** The thing of the thingId parameter, which the user must see. */
    public static JSONObject thing(CloudStore st, Call c) {
        String thingId = c.require("thingId");
        if (st.relation(c.uid(), thingId) == null) {
            throw new CloudError(50001, "设备不存在");
        }
        return st.things.get(thingId);
    }

    private static JSONObject area(CloudStore st, Call c) {
        JSONObject a = st.row("areas", "code", c.require("code"));
        if (a == null || !c.uid().equals(a.getString("uid"))) {
            throw new CloudError(60101, "房间不存在");
        }
        return a;
    }

    /** The scene of the sceneId parameter, which must be the user's. */
    static JSONObject scene(CloudStore st, Call c) {
        JSONObject row = st.row("scenes", "sceneId", c.require("sceneId"));
        if (row == null || !c.uid().equals(row.getString("uid"))) {
            throw new CloudError(60201, "场景不存在");
        }
        return row;
    }

    private static JSONObject control(CloudStore st, Call c) {
        JSONObject row = st.row("controls", "controllerId", c.require("controllerId"));
        if (row == null || !c.uid().equals(row.getString("uid"))) {
            throw new CloudError(60201, "多控不存在");
        }
        return row;
    }
}
