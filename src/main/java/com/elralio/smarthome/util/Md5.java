/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, two characters per byte.
 */
package com.elralio.smarthome.util;

import com.elralio.smarthome.logging.Logger2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
    public static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md.update(str.getBytes());
            digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF makes the byte unsigned, so toHexString gives one or two
                // digits. One digit is padded, so byte 0x0a is written as 0a.
                String tmp = Integer.toHexString(digest[i] & 0xFF);
                if(tmp.length() == 1) {
                    hexString.append("0");
                } else if(tmp.length() != 2) {
                    Logger2.error("MD5Util", "error str:" + str);
                    continue;
                }
                hexString.append(tmp);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // When MD5 is unavailable, callers get the plain input instead of a hash.
            return str;
        }
    }
}
