// Stand-in for the cloud service: device screens' endpoints (key names and scene keys, gateway
// password, IR remotes learnt by a hub, per-device push) and what gateways do with their commands.
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DevbRoutes {
    public static void register(CloudServer s) {
        CloudStore st = s.store;

        // region keys of switches: name, bound scene (kept as the thing's endpointData)
        s.on("app/thing/modifyEpName", c -> {
            endpoint(CoreRoutes.thing(st, c), c.require("epNum")).put("alias", c.require("alias"));
            return null;
        });
        s.on("app/thing/modifyEpBind", c -> {
            JSONObject ep = endpoint(CoreRoutes.thing(st, c), c.require("epNum"));
            JSONObject scene = st.row("scenes", "sceneId", c.param("bindId"));
            ep.put("bindFlag", c.body.getIntValue("bindFlag"));
            ep.put("bindId", c.param("bindId"));
            ep.put("bindName", scene == null ? null : scene.getString("name"));
            return null;
        });
        // endregion

        // region gateway password: accepted here, the gateway reports the result over MQTT
        s.on("app/user/modifyThingPassword", c -> {
            JSONObject t = CoreRoutes.thing(st, c);
            String old = t.getString("password");
            boolean ok = old == null || old.isEmpty() || old.equals(c.require("oldPassword"));
            if (ok) {
                t.put("password", c.require("password"));
            }
            s.reportEvent(t.getString("thingId"), "ModifyPasswordNotification", CloudStore.props("status", ok ? 0 : 1));
            return null;
        });
        // endregion

        // region IR remotes of a hub (table irControls) and their buttons (table irCodes)
        s.on("app/thing/irByControlId", c -> {
            JSONObject t = CoreRoutes.thing(st, c);
            JSONObject data = new JSONObject();
            data.put("irControlParamList", st.rows("irControls", "thingId", t.getString("thingId")));
            return data;
        });
        s.on("app/thing/irInsert", c -> {
            CoreRoutes.thing(st, c);
            JSONObject row = CoreRoutes.insert(st, "irControls", c.body, c.uid());
            row.put("controlCodeNum", 0);
            return null;
        });
        s.on("app/thing/irUpdate", c -> {
            control(st, c).put("controlName", c.require("controlName"));
            return null;
        });
        s.on("app/thing/irDetele", c -> {
            String thingId = CoreRoutes.thing(st, c).getString("thingId");
            String controlId = c.param("controlId");
            synchronized (st) {
                st.table("irControls").removeIf(r -> thingId.equals(r.getString("thingId"))
                        && (controlId == null || controlId.isEmpty() || controlId.equals(r.getString("controlId"))));
                st.table("irCodes").removeIf(r -> thingId.equals(r.getString("thingId"))
                        && (controlId == null || controlId.isEmpty() || controlId.equals(r.getString("controlId"))));
            }
            return null;
        });
        s.on("app/thing/irByControlCodeId", c -> {
            JSONObject data = new JSONObject();
            data.put("irControlCodeList", codes(st, control(st, c)));
            return data;
        });
        s.on("app/thing/irCodeInsert", c -> {
            JSONObject control = control(st, c);
            JSONObject row = CoreRoutes.insert(st, "irCodes", c.body, c.uid());
            row.put("learnFlag", 0);
            control.put("controlCodeNum", codes(st, control).size());
            return null;
        });
        s.on("app/thing/irCodeUpdate", c -> {
            for (JSONObject code : codes(st, control(st, c))) {
                if (c.require("controlCode").equals(code.getString("controlCode"))) {
                    code.put("codeName", c.param("codeName"));
                    code.put("learnFlag", c.body.getIntValue("learnFlag"));
                }
            }
            return null;
        });
        s.on("app/thing/irCodeDetele", c -> {
            JSONObject control = control(st, c);
            String code = c.param("controlCode");
            synchronized (st) {
                st.table("irCodes").removeIf(r -> control.getString("thingId").equals(r.getString("thingId"))
                        && control.getString("controlId").equals(r.getString("controlId"))
                        && (code == null || code.equals(r.getString("controlCode"))));
            }
            control.put("controlCodeNum", codes(st, control).size());
            return null;
        });
        // endregion

        // region push switch of one device (pushType 1 app push, 2 SMS)
        s.on("app/user/getThingPushInfo", c -> {
            JSONObject t = CoreRoutes.thing(st, c);
            JSONObject row = thingPush(st, c.uid(), t.getString("thingId"), c.require("pushType"));
            JSONArray infos = new JSONArray();
            infos.add(row);
            JSONObject data = new JSONObject();
            data.put("pushInfos", infos);
            return data;
        });
        s.on("app/user/modifyThingPushInfo", c -> {
            JSONObject t = CoreRoutes.thing(st, c);
            thingPush(st, c.uid(), t.getString("thingId"), c.require("pushType")).put("pushFlag", c.body.getIntValue("pushFlag"));
            return null;
        });
        // endregion

        // climate units (AC_*) are switched on key 1 and report their power as PowerSwitch; other
        // devices report what they were told
        s.command("powerSwitch", (cloud, uid, thing, cmd) -> {
            JSONObject args = cmd.getJSONObject("args");
            if (thing == null || args == null) {
                return;
            }
            if (thing.getString("productCode").startsWith("AC_") && args.containsKey("PowerSwitch_1")) {
                args = CloudStore.props("PowerSwitch", args.get("PowerSwitch_1"));
            }
            cloud.reportProperty(thing.getString("thingId"), args);
        });

        // an IR hub carries out an infrared command ({cmd, controlId ...}): a sent code goes out as
        // infrared (table irSent); only a created remote and a learnt code are reported, with code 0
        s.command("set", (cloud, uid, thing, cmd) -> {
            JSONObject args = cmd.getJSONObject("args");
            if (thing == null || args == null) {
                return;
            }
            if (args.containsKey("cmd")) {
                if ("sendControl".equals(args.getString("cmd"))) {
                    JSONObject sent = (JSONObject) args.clone();
                    sent.put("thingId", thing.getString("thingId"));
                    st.table("irSent").add(sent);
                }
                if (!"createControlId".equals(args.getString("cmd")) && !"learnControlCode".equals(args.getString("cmd"))) {
                    return;
                }
                args = (JSONObject) args.clone();
                args.put("code", 0);
            }
            cloud.reportProperty(thing.getString("thingId"), args);
        });

        // a gateway told to drop a child: the child leaves the network and is gone
        s.command("deleteChildThing", (cloud, uid, thing, cmd) -> {
            JSONObject child = cloud.store.things.get(cmd.getJSONObject("args").getString("childThingId"));
            if (thing != null && child != null && thing.getString("thingId").equals(child.getString("parentThing"))) {
                cloud.publishData(uid, CloudServer.message(child, "ThingRetireNet", new JSONObject()));
                synchronized (cloud.store) {
                    cloud.store.things.remove(child.getString("thingId"));
                }
            }
        });
        // a gateway asked for its children registers each of them again
        s.command("requestChildThings", (cloud, uid, thing, cmd) -> {
            for (JSONObject child : new ArrayList<>(cloud.store.things.values())) {
                if (thing != null && thing.getString("thingId").equals(child.getString("parentThing"))) {
                    cloud.publishData(uid, CloudServer.message(child, "ThingRegist", new JSONObject()));
                }
            }
        });
    }

    /** The key epNum of a switch, created on first use. */
    private static JSONObject endpoint(JSONObject thing, String epNum) {
        synchronized (thing) {
            JSONObject data = thing.getJSONObject("endpointData");
            if (data == null) {
                data = new JSONObject();
                data.put("endpoints", new JSONArray());
                thing.put("endpointData", data);
            }
            JSONArray endpoints = data.getJSONArray("endpoints");
            for (int i = 0; i < endpoints.size(); i++) {
                if (epNum.equals(endpoints.getJSONObject(i).getString("epNum"))) {
                    return endpoints.getJSONObject(i);
                }
            }
            JSONObject ep = new JSONObject();
            ep.put("epNum", epNum);
            endpoints.add(ep);
            return ep;
        }
    }

    private static JSONObject control(CloudStore st, Call c) {
        String thingId = CoreRoutes.thing(st, c).getString("thingId");
        for (JSONObject row : st.rows("irControls", "thingId", thingId)) {
            if (c.require("controlId").equals(row.getString("controlId"))) {
                return row;
            }
        }
        throw new CloudError(50001, "遥控器不存在");
    }

    private static List<JSONObject> codes(CloudStore st, JSONObject control) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : st.rows("irCodes", "thingId", control.getString("thingId"))) {
            if (control.getString("controlId").equals(row.getString("controlId"))) {
                list.add(row);
            }
        }
        return list;
    }

    private static JSONObject thingPush(CloudStore st, String uid, String thingId, String pushType) {
        synchronized (st) {
            for (JSONObject row : st.rows("thingPush", "thingId", thingId)) {
                if (uid.equals(row.getString("uid")) && pushType.equals(row.getString("pushType"))) {
                    return row;
                }
            }
            JSONObject row = new JSONObject();
            row.put("uid", uid);
            row.put("thingId", thingId);
            row.put("pushType", pushType);
            row.put("pushFlag", 0);
            st.table("thingPush").add(row);
            return row;
        }
    }
}
