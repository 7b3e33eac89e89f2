/*
 * Encrypts cloud message content with AES and wraps it in a JSON object, decrypts incoming content
 * with a key the caller passes, and builds MD5 request signatures. encode reads its key from
 * AppPrefs on every call. Both signing methods append the timestamp and then secretKey(), which is
 * empty while no app token is stored. A signature made before login therefore covers only the body
 * or parameters plus the timestamp.
 */
package com.elralio.smarthome.core.codec;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.elralio.smarthome.prefs.AppPrefs;
import com.elralio.smarthome.util.Md5;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 云端数据编解码：MQTT 消息内容 AES 加解密（密钥见 AppPrefs.getCloudAesKey），HTTP 请求签名
 */
public class DataCodec {
    /**
     * encrypt and decode share this so both use the same mode and padding. PKCS5 pads to whole
     * 16-byte blocks: 5 UTF-8 bytes become 16, and exactly 16 bytes become 32.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 生成云端消息 {"msgContent": Base64(AES(content))}
     */
    public static String encode(String content) {
        JSONObject message = new JSONObject();
        // The key is looked up per call, so a key changed in AppPrefs applies from the next
        // message on.
        message.put("msgContent", encrypt(content, AppPrefs.getInstance().getCloudAesKey()));
        return message.toJSONString();
    }

    private static String encrypt(String content, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // init throws unless the key is 16, 24 or 32 bytes long; the catch below turns that
            // into an IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] data = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密云端消息内容
     */
    public static String decode(String content, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // Malformed Base64 and bad padding (for example, a wrong key) both throw here and
            // reach the same catch.
            byte[] data = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * JSON 请求签名：md5(body + timestamp + secretKey)
     */
    public static String signWithKey(String body, String timestamp) {
        // A null body counts as empty, so the hash covers just timestamp + secretKey.
        return Md5.md5((body == null ? "" : body) + timestamp + secretKey());
    }

    /**
     * GET 请求签名：参数按名称排序拼成 k1=v1&k2=v2，再 md5(参数串 + timestamp + secretKey)
     */
    public static String signWithParams(Map<String, ?> params, String timestamp) {
        StringBuilder content = new StringBuilder();
        if (params != null) {
            // TreeMap sorts keys in String order, so {b=2, a=1} yields "a=1&b=2" whatever order
            // the caller's map has.
            for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
                if (content.length() > 0) {
                    content.append('&');
                }
                // A null value still adds its key, as "k=".
                content.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return Md5.md5(content + timestamp + secretKey());
    }

    /**
     * 登录时云端下发的 secretKey；未登录（无 token，退出登录后亦然）时为空
     */
    private static String secretKey() {
        AppPrefs prefs = AppPrefs.getInstance();
        // The check is on the token, not the key, so a stored key is ignored once the token is
        // cleared.
        return prefs.getAppToken().isEmpty() ? "" : prefs.getCloudSecretKey();
    }
}
