// Stand-in for the cloud service: the account part's endpoints (WeChat login and binding, phone
// binding after a WeChat login, avatar upload). Bound WeChat users are rows of the table "openUsers":
// {uid, thirdCode, openId, unionId, nick, avatar}.
package standin.cloud;

import com.alibaba.fastjson.JSONObject;

public class AccountRoutes {
    private static final String TABLE = "openUsers";

    public static void register(CloudServer s) {
        CloudStore st = s.store;

        s.open("sso/openUser/checkOpenId", c -> bindState(st, st.row(TABLE, "openId", c.require("openId"))));
        s.open("sso/login/bythird", c -> {
            JSONObject row = st.row(TABLE, "openId", c.require("openId"));
            if (row == null) {
                throw new CloudError(30102, "账号不存在");
            }
            return CoreRoutes.login(s, c, st.users.get(row.getString("uid")));
        });
        // the code for binding a phone to a WeChat user that has no account yet
        s.open("sso/login/phonecode/third", c -> {
            JSONObject user = st.userByPhone(c.require("phone"));
            if (user != null && !st.rows(TABLE, "uid", user.getString("uId")).isEmpty()) {
                throw new CloudError(30402, "该手机号已经绑定其他微信号");
            }
            return CoreRoutes.sendCode(st, c.require("phone"));
        });
        // binds the WeChat user to the phone's account (registered here when there is none) and logs in
        s.open("sso/login/thirdbind/bycode", c -> {
            String phone = c.require("phone");
            CoreRoutes.checkCode(st, phone, c.require("code"));
            JSONObject user = st.userByPhone(phone);
            if (user == null) {
                user = st.addUser(st.newId("u"), phone, "", c.param("nick") == null ? phone : c.param("nick"));
                user.put("avatar", c.param("avatar"));
            }
            bind(st, user.getString("uId"), c.param("thirdType"), c);
            st.smsCodes.remove(phone);
            return CoreRoutes.login(s, c, user);
        });
        s.on("sso/openUser/checkPhone", c -> {
            JSONObject user = st.userByPhone(c.require("phone"));
            return bindState(st, user == null ? null : openUser(st, user.getString("uId"), c.require("thirdCode")));
        });
        s.on("sso/openUser/bind", c -> {
            if (st.row(TABLE, "openId", c.require("openId")) != null) {
                throw new CloudError(30402, "该微信号已经绑定其他手机号");
            }
            return bind(st, c.uid(), c.require("thirdCode"), c);
        });
        s.on("sso/openUser/unbind", c -> {
            JSONObject row = openUser(st, c.uid(), c.require("thirdCode"));
            synchronized (st) {
                st.table(TABLE).remove(row);
            }
            return null;
        });
        // multipart upload of the new avatar (field "file"): kept with the user, who gets its address
        s.on("api/user/avatar/update", c -> {
            byte[] image = c.part("file");
            String path = "avatar/" + st.newId("") + ".jpg";
            s.route(path, CloudServer.OPEN | CloudServer.UNSIGNED, r -> new CloudServer.Raw("image/jpeg", image));
            c.user.put("avatar", s.baseUrl() + path);
            return null;
        });
    }

    private static JSONObject openUser(CloudStore st, String uid, String thirdCode) {
        for (JSONObject row : st.rows(TABLE, "uid", uid)) {
            if (thirdCode.equals(row.getString("thirdCode"))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject bind(CloudStore st, String uid, String thirdCode, Call c) {
        JSONObject values = new JSONObject();
        values.put("thirdCode", thirdCode);
        values.put("openId", c.require("openId"));
        values.put("unionId", c.param("unionId"));
        values.put("nick", c.param("nick"));
        values.put("avatar", c.param("avatar"));
        return CoreRoutes.insert(st, TABLE, values, uid);
    }

    /** BindStateBean: bindState 1 and the account's phone when bound, else 0. */
    private static JSONObject bindState(CloudStore st, JSONObject row) {
        JSONObject data = new JSONObject();
        data.put("bindState", row == null ? 0 : 1);
        if (row != null) {
            data.put("bindPhone", st.users.get(row.getString("uid")).getString("phone"));
        }
        return data;
    }
}
