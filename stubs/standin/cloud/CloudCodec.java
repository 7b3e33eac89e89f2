// Stand-in for the cloud service's side of the app's payload rules (core.codec.DataCodec):
// the per-user AES key, MQTT message encryption and the W-SIGN request signature.
package standin.cloud;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CloudCodec {

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            // default charset, the same way the app hashes
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64(secretKey + last 16 hex of md5(uId) + "=="), as the app derives it after login. */
    public static byte[] aesKey(String secretKey, String uId) {
        String m = md5(uId);
        return Base64.getDecoder().decode(secretKey + m.substring(m.length() - 16) + "==");
    }

    public static String encrypt(String content, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String content, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message form the app decodes: {"msgContent": Base64(AES(content))}. */
    public static String message(String content, byte[] key) {
        JSONObject m = new JSONObject();
        m.put("msgContent", encrypt(content, key));
        return m.toJSONString();
    }

    public static String signBody(String body, String timestamp, String secretKey) {
        return md5(body + timestamp + secretKey);
    }

    public static String signParams(Map<String, String> params, String timestamp, String secretKey) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (s.length() > 0) {
                s.append('&');
            }
            s.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return md5(s + timestamp + secretKey);
    }
}
