/*
 * Static builders for lock command payloads as JSON strings. Each one sets the target "thingId",
 * an "identifier" that names the operation, and, where needed, an "args" object with the
 * parameters. The methods only build strings, and callers such as the keypad screens publish them.
 */
package com.elralio.smarthome.ui.device.lock;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.support.api.bean.lock.LockKeyBean;

public class LockCmdHelper {
    /**
     * For thingId "L1" and password "123456", this returns an object with thingId "L1", identifier
     * "openLock" and args {"password":"123456"}.
     */
    public static String createUnlockCmd(String thingId, String password)
    {
        JSONObject json=new JSONObject();
        json.put("thingId",thingId);
        json.put("identifier","openLock");
        JSONObject args=new JSONObject();
        args.put("password",password);
        json.put("args",args);
        return json.toJSONString();
    }

    /**
     * Same layout as the unlock command, but with identifier "checkPassword", so the lock checks
     * the password instead of opening.
     */
    public static String createVerifyAdminPasswordCmd(String thingId,String password)
    {
        JSONObject json=new JSONObject();
        json.put("thingId",thingId);
        json.put("identifier","checkPassword");
        JSONObject args=new JSONObject();
        args.put("password",password);
        json.put("args",args);
        return json.toJSONString();
    }
    //添加用户
    public static String createAddUserCmd(String thingId, LockKeyBean bean, String token, String adminPwd)
    {
        JSONObject json=new JSONObject();
        json.put("thingId",thingId);
        json.put("identifier","addKey");
        JSONObject args=new JSONObject();
        args.put("KeyType", bean.keyType);
        args.put("KeyRole",bean.keyRole);
        if(!TextUtils.isEmpty(bean.keyId)) {
            args.put("KeyId", bean.keyId);
        }
        args.put("name",bean.name);
        args.put("startTime",bean.startTime);
        args.put("endTime",bean.endTime);
        args.put("token",token);
        args.put("password",adminPwd);
        json.put("args",args);
        return json.toJSONString();
    }
    //修改用户
    public static String createModifyUserCmd(String thingId, LockKeyBean bean, String token, String adminPwd)
    {
        JSONObject json=new JSONObject();
        json.put("thingId",thingId);
        json.put("identifier","modifyKey");
        JSONObject args=new JSONObject();
        args.put("KeyType", bean.keyType);
        args.put("KeyID",bean.keyId);
        args.put("KeyRole",bean.keyRole);
        args.put("name",bean.name);
        args.put("startTime",bean.startTime);
        args.put("endTime",bean.endTime);
        args.put("token",token);
        args.put("password",adminPwd);
        json.put("args",args);
        return json.toJSONString();
    }
    //删除用户
    public static String createDeleteUserCmd(String thingId, LockKeyBean bean, String token)
    {
        JSONObject json=new JSONObject();
        json.put("thingId",thingId);
        json.put("identifier","deleteKey");
        JSONObject args=new JSONObject();
        args.put("KeyType", bean.keyType);
        args.put("KeyID",bean.keyId);
        args.put("token",token);
        json.put("args",args);
        return json.toJSONString();
    }
    //同步用户
    public static String createSynchronizeUserCmd(String thingId, String token)
    {
        JSONObject json=new JSONObject();
        json.put("thingId",thingId);
        json.put("identifier","syncKeyList");
        JSONObject args=new JSONObject();
        args.put("token",token);
        json.put("args",args);
        return json.toJSONString();
    }
    //设置智能锁时间
    public static String createSynchronizeTimeCmd(String thingId)
    {
        JSONObject json=new JSONObject();
        json.put("thingId",thingId);
        json.put("identifier","SynTime");
        JSONObject args=new JSONObject();
        // Integer division gives whole seconds since the epoch, for example 12,345 ms becomes 12.
        args.put("time",System.currentTimeMillis()/1000);
        json.put("args",args);
        return json.toJSONString();
    }
}
