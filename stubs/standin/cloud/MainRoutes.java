// Stand-in for the cloud service: the main screen's endpoints (sharing devices and scenes, push
// settings) and the alarm records a device's alarm report leaves behind.
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainRoutes {
    private static final String[] PRODUCT_TYPES = {"powerSwitch", "curtain", "lock", "security", "socket", "camera", "ENVMonitor"};

    public static void register(CloudServer s) {
        CloudStore st = s.store;

        // region sharing: table "shares" {thingId, uId (grantee), owner}, "sceneShares" {sceneId, uId, owner}
        s.on("app/user/getThingShareInfos", c -> {
            JSONArray list = new JSONArray();
            for (JSONObject t : st.thingsOf(c.uid())) {
                JSONObject d = st.device(c.uid(), t);
                // shared to me: the one who shares it; mine: those I share it with
                JSONArray users = new JSONArray();
                if ("2".equals(d.getString("relationFlag"))) {
                    users.add(CoreRoutes.userInfo(st.users.get(t.getString("owner"))));
                } else {
                    users = sharedUsers(st, "shares", "thingId", t.getString("thingId"));
                }
                d.put("users", users);
                list.add(d);
            }
            JSONObject data = new JSONObject();
            data.put("things", list);
            return data;
        });
        s.on("app/user/getShareUsers", c -> users(sharedUsers(st, "shares", "thingId", ownThing(st, c, c.require("thingId")).getString("thingId"))));
        s.on("app/user/getSharerInfo", c -> CoreRoutes.userInfo(st.users.get(CoreRoutes.thing(st, c).getString("owner"))));
        s.on("app/user/shareThing", c -> {
            share(st, c, ownThing(st, c, c.require("thingId")).getString("thingId"));
            return null;
        });
        s.on("app/user/batchShareThing", c -> {
            JSONArray ids = c.body.getJSONArray("thingIds");
            if (ids == null || ids.isEmpty()) {
                throw new CloudError(10101, "缺少参数 thingIds");
            }
            for (Object id : ids) {
                share(st, c, ownThing(st, c, String.valueOf(id)).getString("thingId"));
            }
            return null;
        });
        s.on("app/user/unshareThing", c -> {
            String thingId = ownThing(st, c, c.require("thingId")).getString("thingId");
            String grantee = c.require("granteeId");
            synchronized (st) {
                st.table("shares").removeIf(r -> thingId.equals(r.getString("thingId")) && grantee.equals(r.getString("uId")));
            }
            s.publishNotice(grantee, notice("withdrew", grantee, thingId));
            return null;
        });
        s.on("scene/scene/getShareList", c -> {
            JSONArray list = new JSONArray();
            int type = c.body.getIntValue("sceneType");
            for (JSONObject scene : st.rows("scenes", "uid", c.uid())) {
                if (scene.getIntValue("sceneType") == type) {
                    JSONObject row = (JSONObject) scene.clone();
                    row.put("relationFlag", 1);
                    row.put("userSimpleInfo", sharedUsers(st, "sceneShares", "sceneId", scene.getString("sceneId")));
                    list.add(row);
                }
            }
            for (JSONObject share : st.rows("sceneShares", "uId", c.uid())) {
                JSONObject scene = st.row("scenes", "sceneId", share.getString("sceneId"));
                if (scene != null && scene.getIntValue("sceneType") == type) {
                    JSONObject row = (JSONObject) scene.clone();
                    row.put("relationFlag", 2);
                    row.put("userSimpleInfo", new JSONArray(Collections.singletonList(CoreRoutes.userInfo(st.users.get(share.getString("owner"))))));
                    list.add(row);
                }
            }
            JSONObject data = new JSONObject();
            data.put("shareList", list);
            return data;
        });
        s.on("app/user/getSceneShareUsers", c -> users(sharedUsers(st, "sceneShares", "sceneId", CoreRoutes.scene(st, c).getString("sceneId"))));
        s.on("app/user/getSceneSharerInfo", c -> {
            JSONObject scene = st.row("scenes", "sceneId", c.require("sceneId"));
            if (scene == null) {
                throw new CloudError(60201, "场景不存在");
            }
            return CoreRoutes.userInfo(st.users.get(scene.getString("uid")));
        });
        s.on("scene/scene/shareScene", c -> {
            String sceneId = CoreRoutes.scene(st, c).getString("sceneId");
            JSONObject grantee = grantee(st, c);
            if (st.rows("sceneShares", "sceneId", sceneId).stream().noneMatch(r -> grantee.getString("uId").equals(r.getString("uId")))) {
                CoreRoutes.insert(st, "sceneShares", CloudStore.props("sceneId", sceneId, "uId", grantee.getString("uId"), "owner", c.uid()), c.uid());
            }
            return null;
        });
        s.on("scene/scene/deleteShareScene", c -> {
            String sceneId = CoreRoutes.scene(st, c).getString("sceneId");
            String grantee = c.require("granteeId");
            synchronized (st) {
                st.table("sceneShares").removeIf(r -> sceneId.equals(r.getString("sceneId")) && grantee.equals(r.getString("uId")));
            }
            return null;
        });
        // endregion

        // region push settings: table "pushSettings" {uid, pushType, gradeType, productType, pushFlag}
        // a setting never changed is on (pushFlag 1)
        s.on("app/user/getUserPushInfo", c -> {
            JSONObject data = new JSONObject();
            data.put("pushInfos", withDefault(pushRows(st, c.uid(), "1", "1", null), "1", "1", null));
            return data;
        });
        s.on("app/user/modifyUserPushInfo", c -> setPush(st, c, "1", null));
        s.on("app/user/getThingTypePushInfo", c -> {
            JSONObject data = new JSONObject();
            JSONArray list = new JSONArray();
            for (String type : PRODUCT_TYPES) {
                list.addAll(withDefault(pushRows(st, c.uid(), c.require("pushType"), "4", type), c.require("pushType"), "4", type));
            }
            data.put("pushInfos", list);
            return data;
        });
        s.on("app/user/modifyThingTypePushInfo", c -> setPush(st, c, c.require("pushType"), c.require("productType")));
        // endregion

        // a device reporting an alarm (Alarm != 0, with the AlarmCode of that alarm) leaves a record
        // for everyone who sees it
        s.onProperty((thingId, values) -> {
            if (values.getIntValue("Alarm") == 0) {
                return;
            }
            JSONObject thing = st.things.get(thingId);
            for (String uid : st.usersOf(thingId)) {
                JSONObject row = CoreRoutes.insert(st, "records", CloudStore.props("thingId", thingId,
                        "procuctCode", thing.getString("productCode"), "thingName", thing.getString("alias"),
                        "alarmCode", values.getString("AlarmCode"), "alarmTitle", "告警", "alarmMessage", thing.getString("alias") + "告警",
                        "timeStamp", System.currentTimeMillis() / 1000), uid);
                row.put("alarmId", row.getString("id"));
                row.put("eventId", "Alarm");
            }
        });
        // control endpoint for tests: {thingId, uId} the owner shares the thing with uId
        s.route("_test/share", CloudServer.OPEN | CloudServer.UNSIGNED, c -> {
            JSONObject thing = st.things.get(c.require("thingId"));
            return CoreRoutes.insert(st, "shares", CloudStore.props("thingId", thing.getString("thingId"), "uId", c.require("uId"),
                    "owner", thing.getString("owner")), thing.getString("owner"));
        });
        // control endpoint for tests: {owner, name, uId} the owner makes a scene and shares it with uId
        s.route("_test/shareScene", CloudServer.OPEN | CloudServer.UNSIGNED, c -> {
            JSONObject scene = CoreRoutes.insert(st, "scenes", CloudStore.props("name", c.require("name"), "sceneType", 0), c.require("owner"));
            scene.put("sceneId", scene.getString("id"));
            return CoreRoutes.insert(st, "sceneShares", CloudStore.props("sceneId", scene.getString("sceneId"), "uId", c.require("uId"),
                    "owner", c.require("owner")), c.require("owner"));
        });
        // control endpoint for tests: {versionCode, versionName, url} the app info getAppInfo answers
        s.route("_test/appInfo", CloudServer.OPEN | CloudServer.UNSIGNED, c -> {
            synchronized (st) {
                st.table("appInfo").clear();
                st.table("appInfo").add(c.body);
            }
            return null;
        });
    }

    private static JSONObject notice(String cmd, String uid, String thingId) {
        return CloudStore.props("cmd", cmd, "uId", uid, "thingId", thingId);
    }

    private static JSONObject users(JSONArray list) {
        JSONObject data = new JSONObject();
        data.put("users", list);
        return data;
    }

    /** The users a thing or scene is shared with, as {uId, uid, phone, nick, avatar}. */
    private static JSONArray sharedUsers(CloudStore st, String table, String field, String id) {
        JSONArray list = new JSONArray();
        for (JSONObject r : st.rows(table, field, id)) {
            JSONObject u = CoreRoutes.userInfo(st.users.get(r.getString("uId")));
            u.put("uid", u.getString("uId"));
            list.add(u);
        }
        return list;
    }

    /** Only the owner may share a thing or list whom it is shared with. */
    private static JSONObject ownThing(CloudStore st, Call c, String thingId) {
        JSONObject t = st.things.get(thingId);
        if (t == null || !"1".equals(st.relation(c.uid(), thingId))) {
            throw new CloudError(50001, "设备不存在");
        }
        return t;
    }

    private static JSONObject grantee(CloudStore st, Call c) {
        JSONObject grantee = st.users.get(c.require("granteeId"));
        if (grantee == null || c.uid().equals(grantee.getString("uId"))) {
            throw new CloudError(30102, "账号不存在");
        }
        return grantee;
    }

    private static void share(CloudStore st, Call c, String thingId) {
        JSONObject grantee = grantee(st, c);
        if (st.relation(grantee.getString("uId"), thingId) == null) {
            CoreRoutes.insert(st, "shares", CloudStore.props("thingId", thingId, "uId", grantee.getString("uId"), "owner", c.uid()), c.uid());
            c.server.publishNotice(grantee.getString("uId"), notice("share", grantee.getString("uId"), thingId));
        }
    }

    private static List<JSONObject> pushRows(CloudStore st, String uid, String pushType, String gradeType, String productType) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : st.rows("pushSettings", "uid", uid)) {
            if (pushType.equals(r.getString("pushType")) && gradeType.equals(r.getString("gradeType"))
                    && (productType == null || productType.equals(r.getString("productType")))) {
                list.add(r);
            }
        }
        return list;
    }

    private static List<JSONObject> withDefault(List<JSONObject> rows, String pushType, String gradeType, String productType) {
        if (rows.isEmpty()) {
            rows.add(CloudStore.props("pushType", pushType, "gradeType", gradeType, "productType", productType, "pushFlag", 1));
        }
        return rows;
    }

    private static Object setPush(CloudStore st, Call c, String pushType, String productType) {
        int flag = Integer.parseInt(c.require("pushFlag"));
        String gradeType = c.require("gradeType");
        List<JSONObject> rows = pushRows(st, c.uid(), pushType, gradeType, productType);
        if (rows.isEmpty()) {
            CoreRoutes.insert(st, "pushSettings", CloudStore.props("pushType", pushType, "gradeType", gradeType,
                    "productType", productType, "pushFlag", flag), c.uid());
        } else {
            rows.get(0).put("pushFlag", flag);
        }
        return null;
    }
}
