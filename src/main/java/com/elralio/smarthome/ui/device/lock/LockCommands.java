/*
 * Builds the JSON payloads for lock actions, using the same thingId, identifier and args layout as
 * DeviceCommands, and serializes them with fastjson. The builders keep no state, so they can be
 * called in any order. The keypad screens pass the openLock string to MqttRequests.sendRequest.
 */
package com.elralio.smarthome.ui.device.lock;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;

public class LockCommands {
    /**
     * 添加钥匙
     */
    public static String buildAddKeyCommand(String thingId, LockKeyBean bean, String token, String password) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "addKey");

        JSONObject args = new JSONObject();
        args.put("KeyType", bean.keyType);
        args.put("KeyRole", bean.keyRole);
        // KeyId is sent only when the bean has a non-empty id, so a key can be added without one.
        // An empty id is dropped the same way as null.
        if (!TextUtils.isEmpty(bean.keyId)) {
            args.put("KeyId", bean.keyId);
        }
        args.put("name", bean.name);
        args.put("startTime", bean.startTime);
        args.put("endTime", bean.endTime);
        args.put("token", token);
        args.put("password", password);
        action.put("args", args);
        return action.toJSONString();
    }

    /**
     * 删除钥匙
     */
    public static String buildDeleteKeyCommand(String thingId, LockKeyBean keyBean, String token) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "deleteKey");

        JSONObject args = new JSONObject();
        args.put("KeyType", keyBean.keyType);
        // The key here is spelled "KeyID", which differs from the "KeyId" written in
        // buildAddKeyCommand. Each field name is sent exactly as written.
        args.put("KeyID", keyBean.keyId);
        args.put("token", token);
        action.put("args", args);
        return action.toJSONString();
    }

    /**
     * 同步时间
     */
    public static String buildSyncTimeCommand(String thingId) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "SynTime");

        JSONObject args = new JSONObject();
        // Time is sent in whole seconds. Integer division drops the milliseconds, so 12345 ms
        // becomes 12.
        args.put("time", System.currentTimeMillis() / 1000);
        action.put("args", args);
        return action.toJSONString();
    }

    /**
     * 同步钥匙
     */
    public static String buildSyncKeyListCommand(String thingId, String token) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "syncKeyList");

        JSONObject args = new JSONObject();
        args.put("token", token);
        action.put("args", args);
        return action.toJSONString();
    }

    /**
     * 开锁
     */
    public static String buildOpenLockCommand(String thingId, String password) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "openLock");

        JSONObject args = new JSONObject();
        // The password goes into args exactly as typed. The keypad screens call this method once
        // six digits have been entered.
        args.put("password", password);
        action.put("args", args);
        return action.toJSONString();
    }

    /**
     * 校验密码
     */
    public static String buildCheckPasswordCommand(String thingId, String password) {
        JSONObject action = new JSONObject();
        action.put("thingId", thingId);
        action.put("identifier", "checkPassword");

        JSONObject args = new JSONObject();
        args.put("password", password);
        action.put("args", args);
        return action.toJSONString();
    }
}
