// Stand-in for the cloud service: the locks (key lists, avatars, open counts, the lock camera's SIP account, and the
// locks' answers to openLock/checkPassword/addKey/deleteKey), and the background music player (player state, song
// library, play/pause/next, favourites, channels). Keys and player state live in the thing, so a reset clears them.
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class DevaRoutes {
    /** The admin password every lock of the stand-in accepts. */
    static final String LOCK_PASSWORD = "123456";
    /** The song library of the music player: musicId, name, author, album, length in ms. */
    static final Object[][] SONGS = {
            {"m001", "晴天", "周杰伦", "叶惠美", 269000},
            {"m002", "稻香", "周杰伦", "魔杰座", 223000},
            {"m003", "后来", "刘若英", "我等你", 341000},
            {"m004", "夜空中最亮的星", "逃跑计划", "世界", 252000},
    };

    public static void register(CloudServer s) {
        CloudStore st = s.store;

        // region locks
        s.on("app/lock/getLockKeyDetails", c -> {
            JSONObject data = new JSONObject();
            data.put("keys", keys(CoreRoutes.thing(st, c)));
            return data;
        });
        s.on("app/lock/addLockKeyDetails", c -> {
            JSONObject thing = CoreRoutes.thing(st, c);
            JSONObject key = key(thing, c.body.getIntValue("keyType"), c.require("keyId"));
            if (key == null) {
                key = new JSONObject();
                keys(thing).add(key);
            }
            key.putAll(c.body);
            return null;
        });
        s.on("app/lock/saveLockKeyDetails", c -> {
            JSONObject thing = CoreRoutes.thing(st, c);
            for (Object o : keys(thing)) {
                JSONObject key = (JSONObject) o;
                if (c.require("keyId").equals(key.getString("keyId"))
                        && (c.body.get("keyType") == null || c.body.getIntValue("keyType") == key.getIntValue("keyType"))) {
                    key.put("name", c.param("name"));
                    key.put("avatar", c.param("avatar"));
                    return null;
                }
            }
            throw new CloudError(10101, "钥匙不存在");
        });
        s.on("app/lock/removeLockUser", c -> {
            JSONObject thing = CoreRoutes.thing(st, c);
            keys(thing).removeIf(o -> c.require("userId").equals(((JSONObject) o).getString("userId")));
            return null;
        });
        s.route("app/lock/uploadUserAvatar", CloudServer.UNSIGNED, c -> {
            JSONObject data = new JSONObject();
            data.put("avatarUrl", s.baseUrl() + "avatar/" + UUID.randomUUID() + ".jpg");
            return data;
        });
        s.on("app/lock/getOpenLockTotal", c -> {
            JSONObject data = new JSONObject();
            data.put("openLockTotal", String.valueOf(CoreRoutes.thing(st, c).getIntValue("openLockTotal")));
            return data;
        });
        // the records of one lock, newest first
        s.on("alarm/record/getPartnerAlarmRecords", c -> {
            String thingId = CoreRoutes.thing(st, c).getString("thingId");
            java.util.List<JSONObject> list = new java.util.ArrayList<>();
            for (JSONObject row : st.rows("records", "uid", c.uid())) {
                if (thingId.equals(row.getString("thingId"))) {
                    list.add(row);
                }
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("timeStamp"), a.getLongValue("timeStamp")));
            JSONObject data = page(c, "records", new JSONArray(new java.util.ArrayList<Object>(list)));
            return data;
        });
        s.on("app/cameraLock/sip", c -> {
            JSONObject thing = CoreRoutes.thing(st, c);
            JSONObject data = new JSONObject();
            data.put("cameraId", "cam-" + thing.getString("thingId"));
            data.put("suid", c.uid());
            data.put("spassword", thing.getString("thingId"));
            data.put("sipDomain", "127.0.0.1");
            data.put("deviceDomain", "127.0.0.1");
            return data;
        });

        s.command("openLock", (cloud, uid, thing, cmd) -> {
            boolean ok = LOCK_PASSWORD.equals(cmd.getJSONObject("args").getString("password"));
            if (ok) {
                thing.put("openLockTotal", thing.getIntValue("openLockTotal") + 1);
                // the cloud keeps an unlock record for everyone who sees the lock
                for (String user : cloud.store.usersOf(thing.getString("thingId"))) {
                    JSONObject record = CoreRoutes.insert(cloud.store, "records", CloudStore.props("thingId", thing.getString("thingId"),
                            "thingName", thing.getString("alias"), "procuctCode", thing.getString("productCode"),
                            "eventId", "LockOpenNotification", "alarmTitle", "开锁", "alarmMessage", "远程密码开锁",
                            "timeStamp", System.currentTimeMillis() / 1000), user);
                    record.put("alarmId", record.getString("id"));
                }
            }
            cloud.reportEvent(thing.getString("thingId"), "LockOpenNotification", CloudStore.props(
                    "State", ok ? 1 : 0, "KeyType", 5, "KeyID", 0, "Reason", ok ? null : "密码错误"));
        });
        s.command("checkPassword", (cloud, uid, thing, cmd) -> {
            boolean ok = LOCK_PASSWORD.equals(cmd.getJSONObject("args").getString("password"));
            cloud.reportEvent(thing.getString("thingId"), "PasswordCheckNotification", CloudStore.props(
                    "state", ok ? 1 : 0, "token", ok ? UUID.randomUUID().toString() : null));
        });
        // key results: state 0 is success (unlike openLock/checkPassword, where 1 is)
        s.command("addKey", (cloud, uid, thing, cmd) -> {
            JSONObject args = cmd.getJSONObject("args");
            String keyId = args.getString("KeyId");
            if (keyId == null) {
                keyId = String.format("%02d", keys(thing).size() + 1);
            }
            JSONObject key = new JSONObject();
            key.put("thingId", thing.getString("thingId"));
            key.put("keyId", keyId);
            key.put("keyType", args.getIntValue("KeyType"));
            key.put("keyRole", args.getIntValue("KeyRole"));
            key.put("name", args.getString("name"));
            key.put("startTime", args.getLongValue("startTime"));
            key.put("endTime", args.getLongValue("endTime"));
            keys(thing).add(key);
            cloud.reportEvent(thing.getString("thingId"), "KeyAddedNotification", CloudStore.props(
                    "state", 0, "KeyType", key.get("keyType"), "KeyID", keyId, "KeyRole", key.get("keyRole"),
                    "name", key.get("name"), "startTime", key.get("startTime"), "endTime", key.get("endTime")));
        });
        s.command("deleteKey", (cloud, uid, thing, cmd) -> {
            JSONObject args = cmd.getJSONObject("args");
            JSONObject key = key(thing, args.getIntValue("KeyType"), args.getString("KeyID"));
            keys(thing).remove(key);
            cloud.reportEvent(thing.getString("thingId"), "KeyDeletedNotification", CloudStore.props(
                    "state", key == null ? 1 : 0, "KeyType", args.get("KeyType"), "KeyID", args.get("KeyID")));
        });
        // endregion

        // what the camera cloud (AddRoutes) knows of one camera, for tests
        s.route("_test/camera", CloudServer.OPEN | CloudServer.UNSIGNED, c -> AddRoutes.cameras.get(c.require("deviceId").toUpperCase()));

        // region music
        s.on("app/music/playerInfo", c -> player(CoreRoutes.thing(st, c)));
        s.on("app/music/play", c -> {
            JSONObject player = player(CoreRoutes.thing(st, c));
            if (c.param("musicId") != null) {
                player.put("music", music(c.param("musicId")));
                player.put("playProgress", 0);
            }
            player.put("playStatus", 1);
            return player;
        });
        s.on("app/music/playByCata", c -> {
            JSONObject player = player(CoreRoutes.thing(st, c));
            player.put("music", music(c.param("musicId") != null ? c.param("musicId") : (String) SONGS[0][0]));
            player.put("playProgress", 0);
            player.put("playStatus", 1);
            return player;
        });
        s.on("app/music/pause", c -> {
            player(CoreRoutes.thing(st, c)).put("playStatus", 0);
            return null;
        });
        s.on("app/music/playNextOrLast", c -> {
            JSONObject player = player(CoreRoutes.thing(st, c));
            int step = "0".equals(c.param("nextOrLast")) ? -1 : 1;
            int index = 0;
            for (int i = 0; i < SONGS.length; i++) {
                if (SONGS[i][0].equals(player.getJSONObject("music").getString("musicId"))) {
                    index = i;
                }
            }
            player.put("music", music((String) SONGS[(index + step + SONGS.length) % SONGS.length][0]));
            player.put("playProgress", 0);
            player.put("playStatus", 1);
            return player;
        });
        s.on("app/music/modifyPlayerInfo", c -> {
            JSONObject player = player(CoreRoutes.thing(st, c));
            for (String k : new String[]{"playMode", "soundEffects", "volume", "playProgress", "source"}) {
                if (c.param(k) != null) {
                    player.put(k, Integer.parseInt(c.param(k)));
                }
            }
            return null;
        });
        s.on("app/music/favoriteMusic", c -> {
            JSONArray favorites = favorites(CoreRoutes.thing(st, c));
            favorites.remove(c.require("musicId"));
            if ("1".equals(c.param("operate"))) {
                favorites.add(c.require("musicId"));
            }
            return null;
        });
        s.on("app/music/channelInfo", c -> {
            JSONObject thing = CoreRoutes.thing(st, c);
            JSONObject data = new JSONObject();
            data.put("thingId", thing.getString("thingId"));
            data.put("channelInfos", channels(thing));
            data.put("total", channels(thing).size());
            return data;
        });
        s.on("app/music/modifyChannelVolume", c -> {
            for (Object o : channels(CoreRoutes.thing(st, c))) {
                JSONObject channel = (JSONObject) o;
                if (c.require("channelId").equals(channel.getString("channelId"))) {
                    channel.put("volume", Integer.parseInt(c.require("volume")));
                }
            }
            return null;
        });
        s.on("app/music/musicList", c -> songs(st, c, null, null, false));
        s.on("app/music/sheetMusicList", c -> songs(st, c, null, null, "1".equals(c.param("sheetCata"))));
        s.on("app/music/albumMusicList", c -> songs(st, c, 3, c.param("albumName"), false));
        s.on("app/music/authorMusicList", c -> songs(st, c, 2, c.param("authorName"), false));
        s.on("app/music/authorList", c -> groups(st, c, 2, "authors", "authorName", "authorImage"));
        s.on("app/music/albumList", c -> groups(st, c, 3, "albums", "albumName", "albumImage"));
        // endregion
    }

    private static JSONArray keys(JSONObject lock) {
        JSONArray keys = lock.getJSONArray("keys");
        if (keys == null) {
            // what a lock holds out of the box: the admin's password and a user's fingerprint
            keys = new JSONArray();
            keys.add(CloudStore.props("thingId", lock.getString("thingId"), "keyId", "01", "keyType", 1, "keyRole", 2, "name", "管理员"));
            keys.add(CloudStore.props("thingId", lock.getString("thingId"), "keyId", "02", "keyType", 2, "keyRole", 1, "name", "家人"));
            lock.put("keys", keys);
        }
        return keys;
    }

    private static JSONObject key(JSONObject lock, int keyType, String keyId) {
        for (Object o : keys(lock)) {
            JSONObject key = (JSONObject) o;
            if (key.getIntValue("keyType") == keyType && String.valueOf(keyId).equals(key.getString("keyId"))) {
                return key;
            }
        }
        return null;
    }

    private static JSONObject player(JSONObject thing) {
        JSONObject player = thing.getJSONObject("player");
        if (player == null) {
            player = CloudStore.props("music", music((String) SONGS[0][0]), "playMode", 0, "soundEffects", 0,
                    "playStatus", 0, "playProgress", 0, "source", 0, "volume", 50);
            thing.put("player", player);
        }
        player.getJSONObject("music").put("favorite", favorites(thing).contains(player.getJSONObject("music").getString("musicId")));
        return player;
    }

    private static JSONArray favorites(JSONObject thing) {
        JSONArray favorites = thing.getJSONArray("favorites");
        if (favorites == null) {
            favorites = new JSONArray();
            thing.put("favorites", favorites);
        }
        return favorites;
    }

    private static JSONArray channels(JSONObject thing) {
        JSONArray channels = thing.getJSONArray("channels");
        if (channels == null) {
            channels = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                channels.add(CloudStore.props("channelId", String.valueOf(i), "volume", 50, "enable", 1));
            }
            thing.put("channels", channels);
        }
        return channels;
    }

    private static JSONObject music(String musicId) {
        for (Object[] song : SONGS) {
            if (song[0].equals(musicId)) {
                return CloudStore.props("musicId", song[0], "musicName", song[1], "authorName", song[2], "albumName", song[3],
                        "displayName", song[1], "musicTime", song[4], "musicSize", 4096, "musicImage", null, "favorite", false);
            }
        }
        throw new CloudError(10101, "歌曲不存在");
    }

    /** One page of songs; column 2 (author) or 3 (album) filters when given; favourites only if asked. */
    private static JSONObject songs(CloudStore st, Call c, Integer column, String value, boolean favoritesOnly) {
        JSONArray favorites = favorites(CoreRoutes.thing(st, c));
        JSONArray list = new JSONArray();
        for (Object[] song : SONGS) {
            if ((column == null || song[column].equals(value)) && (!favoritesOnly || favorites.contains(song[0]))) {
                JSONObject music = music((String) song[0]);
                music.put("favorite", favorites.contains(song[0]));
                list.add(music);
            }
        }
        return page(c, "musics", list);
    }

    private static JSONObject groups(CloudStore st, Call c, int column, String field, String nameKey, String imageKey) {
        CoreRoutes.thing(st, c);
        JSONObject byName = new JSONObject(true);
        for (Object[] song : SONGS) {
            JSONObject group = byName.getJSONObject((String) song[column]);
            if (group == null) {
                group = CloudStore.props(nameKey, song[column], imageKey, null, "musicNum", 0);
                byName.put((String) song[column], group);
            }
            group.put("musicNum", group.getIntValue("musicNum") + 1);
        }
        return page(c, field, new JSONArray(new java.util.ArrayList<>(byName.values())));
    }

    private static JSONObject page(Call c, String field, JSONArray all) {
        int pageNum = c.param("pageNum") == null ? 1 : Integer.parseInt(c.param("pageNum"));
        int pageSize = c.param("pageSize") == null ? all.size() : Integer.parseInt(c.param("pageSize"));
        JSONArray page = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < all.size() && i < pageNum * pageSize; i++) {
            page.add(all.get(i));
        }
        JSONObject data = new JSONObject();
        data.put(field, page);
        data.put("total", all.size());
        data.put("pageNum", pageNum);
        data.put("pageSize", pageSize);
        return data;
    }
}
