// Stand-in for the camera cloud SDK's request signer (com.lorreno.api.sign): wraps the params with time, nonce, app id and an MD5 sign.
package com.lorreno.api.sign;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class SignatureUtil {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    public static JSONObject createBody(JSONObject params) {
        long time = System.currentTimeMillis() / 1000;
        String nonce = UUID.randomUUID().toString();
        JSONObject system = new JSONObject();
        system.put("ver", "1.0");
        system.put("appId", APP_ID);
        system.put("time", time);
        system.put("nonce", nonce);
        system.put("sign", md5("time:" + time + ",nonce:" + nonce + ",appSecret:" + APP_SECRET));
        JSONObject body = new JSONObject();
        body.put("system", system);
        body.put("params", params);
        body.put("id", nonce);
        return body;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
