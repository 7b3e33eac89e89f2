// Stand-in for the cloud service: control endpoints under /_test/ through which tests read what
// the app sent and make the cloud or a device act (a sent SMS code, a property report, ...).
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AdminRoutes {
    private static final int FLAGS = CloudServer.OPEN | CloudServer.UNSIGNED;

    public static void register(CloudServer s) {
        // back to the seed: the test user, his rooms and devices; tokens and terminals dropped
        s.route("_test/reset", FLAGS, c -> {
            s.store.reset();
            return null;
        });
        // the last code "sent" to ?phone=
        s.route("_test/sms", FLAGS, c -> s.store.smsCodes.get(c.require("phone")));
        // the whole store as JSON
        s.route("_test/dump", FLAGS, c -> JSON.parse(s.store.dump()));
        // rows of a generic table: ?name=feedback
        s.route("_test/table", FLAGS, c -> s.store.table(c.require("name")));
        // one thing as stored: ?thingId=
        s.route("_test/thing", FLAGS, c -> s.store.things.get(c.require("thingId")));
        // {thingId, args: {key: value}}: the device reports new property values over MQTT
        s.route("_test/property", FLAGS, c -> {
            s.reportProperty(c.require("thingId"), c.body.getJSONObject("args"));
            return null;
        });
        // {thingId, status}: the device goes on-/offline
        s.route("_test/status", FLAGS, c -> {
            s.reportStatus(c.require("thingId"), c.body.getIntValue("status"));
            return null;
        });
        // {thingId, identifier, args}: any other device message on the data topic
        s.route("_test/event", FLAGS, c -> {
            s.reportEvent(c.require("thingId"), c.require("identifier"), c.body.getJSONObject("args"));
            return null;
        });
        // {uId, notice: {cmd, uId, thingId}}: a notice to every terminal of the user
        s.route("_test/notice", FLAGS, c -> {
            s.publishNotice(c.require("uId"), c.body.getJSONObject("notice"));
            return null;
        });
        // whether the app has subscribed to ?topic=
        s.route("_test/subscribed", FLAGS, c -> s.broker.isSubscribed(c.require("topic")));
        // {uId}: every token of the user becomes invalid (next call answers 10301)
        s.route("_test/expireToken", FLAGS, c -> {
            s.store.expireTokens(c.require("uId"));
            return null;
        });
        // {owner ("" nobody's yet), productCode, thingId, alias, areaCode, parentThing, props: {key: value}}: a device more
        s.route("_test/addThing", FLAGS, c -> {
            JSONObject b = c.body;
            JSONObject props = b.getJSONObject("props");
            String owner = b.getString("owner") == null ? CloudStore.TEST_UID : b.getString("owner");
            return s.store.addThing(owner.isEmpty() ? null : owner, b.getString("productCode"),
                    b.getString("thingId"), b.getString("alias"), b.getString("areaCode"), b.getString("parentThing"),
                    props == null ? new JSONObject() : props);
        });
        // {uId, phone, password, nick}: another user
        s.route("_test/addUser", FLAGS, c -> s.store.addUser(c.require("uId"), c.require("phone"), c.require("password"), c.param("nick")));
    }
}
