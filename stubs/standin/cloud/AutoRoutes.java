// Stand-in for the cloud service: the automation endpoints (scenes, timers, triggers,
// multi-control), the ability lists of the stand-in's devices built from their properties, the
// running of scenes (with their delays) and of trigger scenes when a device reports a matching
// state, and a gateway that keeps the control groups it is sent over MQTT.
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AutoRoutes {
    private static final String ON_OFF = "{\"0\":\"关闭\",\"1\":\"打开\"}";
    private static final String COMPARE = "{\"gt\":\"大于\",\"lt\":\"小于\"}";

    /** Property key prefix, name, action category, trigger category, specs. */
    private static final String[][] ABILITIES = {
            {"PowerSwitch", "开关", "enum", "enum", "{\"type\":\"enum\",\"specs\":" + ON_OFF + "}"},
            {"Brightness", "亮度", "range", "enumRange", range(1, 100, "%")},
            {"ColorTemp", "色温", "range", "enumRange", range(1, 100, "%")},
            {"CurtainOperation", "窗帘", "enum", null, "{\"type\":\"enum\",\"specs\":{\"0\":\"停止\",\"1\":\"打开\",\"2\":\"关闭\"}}"},
            {"CurtainPosition", "开合度", "range", null, range(0, 100, "%")},
            {"CurrentTemperature", "温度", null, "enumRange", range(-20, 60, "℃")},
            {"CurrentHumidity", "湿度", null, "enumRange", range(0, 100, "%")},
            {"Alarm", "报警", null, "enum", "{\"type\":\"enum\",\"specs\":{\"0\":\"正常\",\"1\":\"报警\"}}"},
            {"LockState", "门锁", null, "enum", "{\"type\":\"enum\",\"specs\":" + ON_OFF + "}"},
    };

    private static final ScheduledExecutorService delays = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-scene-delays");
        t.setDaemon(true);
        return t;
    });

    private static String range(int min, int max, String unit) {
        return "{\"type\":\"int\",\"specs\":{\"min\":" + min + ",\"max\":" + max + ",\"step\":1,\"unit\":\"" + unit
                + "\",\"enum\":" + COMPARE + "}}";
    }

    public static void register(CloudServer s) {
        CloudStore st = s.store;

        // devices usable in automations: queryFlag 0 for triggers, else for actions
        s.on("app/user/getSceneThings", c -> {
            boolean trigger = c.body.getIntValue("queryFlag") == 0;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : st.thingsOf(c.uid())) {
                if (!abilities(t, trigger).isEmpty()) {
                    list.add(t);
                }
            }
            return CoreRoutes.things(st, c.uid(), list);
        });
        // devices that can be switched in a batch
        s.on("app/user/getQuickSceneThings", c -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : st.thingsOf(c.uid())) {
                for (String key : t.getJSONObject("props").keySet()) {
                    if (key.startsWith("PowerSwitch") && !list.contains(t)) {
                        list.add(t);
                    }
                }
            }
            return CoreRoutes.things(st, c.uid(), list);
        });
        // {thingId, type}: 0 trigger abilities, 2 action abilities
        s.on("scene/scene/ability/list", c -> {
            JSONObject data = new JSONObject();
            data.put("abilities", abilities(CoreRoutes.thing(st, c), c.body.getIntValue("type") == 0));
            return data;
        });
        s.on("scene/scene/getScenePicList", c -> {
            JSONArray list = new JSONArray();
            for (int i = 1; i <= 4; i++) {
                list.add(s.baseUrl() + "pic/" + c.param("type") + "/" + i + ".png");
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });
        s.on("scene/scene/getList", c -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : st.rows("scenes", "uid", c.uid())) {
                if (c.param("sceneType") == null || c.param("sceneType").equals(row.getString("sceneType"))) {
                    list.add(summary(row));
                }
            }
            list.sort(Comparator.comparingInt(r -> r.getIntValue("sceneIndex")));
            JSONObject data = new JSONObject();
            data.put("scenes", list);
            data.put("total", list.size());
            data.put("pageNo", 1);
            data.put("pageSize", list.size());
            return data;
        });
        // a scene, timer or trigger must do something
        s.on("scene/scene/add", c -> {
            requireActions(c);
            JSONObject row = CoreRoutes.insert(st, "scenes", c.body, c.uid());
            row.put("sceneId", row.getString("id"));
            row.put("sceneIndex", st.rows("scenes", "uid", c.uid()).size());
            return null;
        });
        s.on("scene/scene/update", c -> {
            requireActions(c);
            CoreRoutes.scene(st, c).putAll(c.body);
            return null;
        });
        s.on("scene/scene/execute", c -> {
            run(s, CoreRoutes.scene(st, c));
            return null;
        });

        // the gateway keeps the control groups it is sent and answers on the data topic
        for (String identifier : new String[]{"addControlGroup", "setControlGroup", "getControlGroup", "deleteControlGroup"}) {
            s.command(identifier, (cloud, uid, gateway, command) -> controlGroup(cloud, gateway, command));
        }
        s.onProperty((thingId, values) -> fire(s, thingId, values));
    }

    private static void requireActions(Call c) {
        JSONArray actions = c.body.getJSONArray("actions");
        if (actions == null || actions.isEmpty()) {
            throw new CloudError(60202, "请添加执行任务");
        }
    }

    /** The abilities of a thing, from the properties it reports. */
    static JSONArray abilities(JSONObject thing, boolean trigger) {
        JSONArray list = new JSONArray();
        for (String key : thing.getJSONObject("props").keySet()) {
            for (String[] a : ABILITIES) {
                String category = trigger ? a[3] : a[2];
                if (!key.startsWith(a[0]) || category == null) {
                    continue;
                }
                String name = a[1] + key.substring(a[0].length()).replace("_", "");
                JSONObject ability = new JSONObject(true);
                ability.put("identifier", key);
                ability.put("name", name);
                if (trigger) {
                    ability.put("uri", "trigger/thing/property");
                    ability.put("categoryType", category);
                    ability.put("dataType", a[4]);
                } else {
                    JSONObject param = new JSONObject(true);
                    param.put("identifier", key);
                    param.put("name", name);
                    param.put("categoryType", category);
                    param.put("dataType", a[4]);
                    JSONArray params = new JSONArray();
                    params.add(param);
                    ability.put("uri", "action/thing/setProperty");
                    ability.put("params", params);
                }
                list.add(ability);
            }
        }
        return list;
    }

    private static JSONObject summary(JSONObject row) {
        JSONObject s = new JSONObject();
        for (String k : new String[]{"sceneId", "sceneType", "name", "icon", "description", "enable", "sceneIndex"}) {
            s.put(k, row.get(k));
        }
        JSONArray actions = row.getJSONArray("actions");
        JSONArray triggers = items(row, "triggers");
        s.put("actionTotal", actions == null ? 0 : actions.size());
        s.put("triggerTotal", triggers.size());
        // a timer's time and week days are those of its timer trigger
        for (int i = 0; i < triggers.size(); i++) {
            if ("trigger/timer".equals(triggers.getJSONObject(i).getString("uri"))) {
                s.put("cron", triggers.getJSONObject(i).getString("cron"));
            }
        }
        s.put("relationFlag", 1);
        return s;
    }

    private static JSONArray items(JSONObject row, String list) {
        JSONObject o = row.getJSONObject(list);
        JSONArray items = o == null ? null : o.getJSONArray("items");
        return items == null ? new JSONArray() : items;
    }

    /** Runs the actions of a scene: device actions after their delay (seconds), scene actions at once. */
    static void run(CloudServer s, JSONObject scene) {
        JSONArray actions = scene.getJSONArray("actions");
        for (int i = 0; actions != null && i < actions.size(); i++) {
            JSONObject a = actions.getJSONObject(i);
            String thingId = a.getString("thingId");
            JSONObject args = a.getJSONObject("args");
            if (a.getString("sceneId") != null && thingId == null) {
                JSONObject other = s.store.row("scenes", "sceneId", a.getString("sceneId"));
                if (other != null && other != scene) {
                    run(s, other);
                }
            } else if (thingId != null && args != null && s.store.things.containsKey(thingId)) {
                Runnable set = () -> s.reportProperty(thingId, args);
                if (a.getIntValue("delayTime") > 0) {
                    delays.schedule(set, a.getIntValue("delayTime"), TimeUnit.SECONDS);
                } else {
                    set.run();
                }
            }
        }
    }

    /** A device reported values: enabled trigger scenes whose property trigger matches and whose time ranges hold are run. */
    static void fire(CloudServer s, String thingId, JSONObject values) {
        List<JSONObject> scenes;
        synchronized (s.store) {
            scenes = new ArrayList<>(s.store.table("scenes"));
        }
        for (JSONObject scene : scenes) {
            if (scene.getIntValue("sceneType") != 2 || scene.getIntValue("enable") != 1 || !inTimeRanges(scene)) {
                continue;
            }
            JSONArray triggers = items(scene, "triggers");
            for (int i = 0; i < triggers.size(); i++) {
                JSONObject t = triggers.getJSONObject(i);
                String key = t.getString("propertyName");
                if ("trigger/thing/property".equals(t.getString("uri")) && thingId.equals(t.getString("thingId"))
                        && key != null && values.containsKey(key)
                        && matches(values.getString(key), t.getString("compareType"), t.getString("compareValue"))) {
                    run(s, scene);
                    break;
                }
            }
        }
    }

    static boolean matches(String value, String compareType, String compareValue) {
        if (value == null || compareValue == null) {
            return false;
        }
        int order;
        try {
            order = Double.compare(Double.parseDouble(value), Double.parseDouble(compareValue));
        } catch (NumberFormatException e) {
            order = value.equals(compareValue) ? 0 : 1;
        }
        switch (String.valueOf(compareType)) {
            case "==":
                return order == 0;
            case "!=":
                return order != 0;
            case ">":
                return order > 0;
            case "<":
                return order < 0;
            case ">=":
                return order >= 0;
            case "<=":
                return order <= 0;
            default:
                return false;
        }
    }

    /** Every time range condition "HH:mm"-"HH:mm" (possibly over midnight) holds now. */
    static boolean inTimeRanges(JSONObject scene) {
        JSONArray conditions = items(scene, "conditions");
        LocalTime now = LocalTime.now();
        for (int i = 0; i < conditions.size(); i++) {
            JSONObject c = conditions.getJSONObject(i);
            if (c.getString("startTime") == null || c.getString("endTime") == null) {
                continue;
            }
            LocalTime start = LocalTime.parse(c.getString("startTime"));
            LocalTime end = LocalTime.parse(c.getString("endTime"));
            boolean in = start.isAfter(end) ? !now.isBefore(start) || !now.isAfter(end) : !now.isBefore(start) && !now.isAfter(end);
            if (!in) {
                return false;
            }
        }
        return true;
    }

    /** {thingId: gateway, identifier, args: {id, things}}: kept per gateway, answered as {id, code, things}. */
    private static void controlGroup(CloudServer s, JSONObject gateway, JSONObject command) {
        if (gateway == null) {
            return;
        }
        String identifier = command.getString("identifier");
        JSONObject args = command.getJSONObject("args");
        String id = args.getString("id");
        List<JSONObject> groups = s.store.table("gatewayGroups");
        JSONObject group = null;
        synchronized (s.store) {
            for (JSONObject g : groups) {
                if (gateway.getString("thingId").equals(g.getString("gateway")) && id.equals(g.getString("id"))) {
                    group = g;
                }
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("id", id);
        reply.put("code", 0);
        if ("addControlGroup".equals(identifier) || "setControlGroup".equals(identifier)) {
            synchronized (s.store) {
                if (group == null) {
                    group = new JSONObject();
                    group.put("gateway", gateway.getString("thingId"));
                    group.put("id", id);
                    groups.add(group);
                }
                group.put("things", args.getJSONArray("things"));
            }
            reply.put("things", group.getJSONArray("things"));
        } else if (group == null) {
            reply.put("code", 1);
        } else if ("getControlGroup".equals(identifier)) {
            reply.put("things", group.getJSONArray("things"));
        } else {
            synchronized (s.store) {
                groups.remove(group);
            }
        }
        s.reportEvent(gateway.getString("thingId"), identifier, reply);
    }
}
