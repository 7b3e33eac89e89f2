/*
 * Hashes a string with MD5 and returns the 16-byte digest as lowercase hex, two digits per byte,
 * so a normal result has 32 characters.
 */
package com.elralio.smarthome.support.util;

import com.elralio.smarthome.logging.Logger2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String encrypt(String strIN){
        // Seeded with the input, so if MD5 is unavailable the original string is returned
        // unhashed.
        String strRET = strIN;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(strIN.getBytes());

            byte[] digest = digester.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // The mask makes the byte unsigned: byte -1 becomes 255, hex "ff"; byte 10 gives
                // "a", which is padded below to "0a".
                int beforeStr = digest[i] & 0xff;
                String str = Integer.toHexString(beforeStr);
                if (str.length() == 1) {
                    stringBuffer.append("0");
                    stringBuffer.append(str);
                } else if (str.length() == 2) {
                    stringBuffer.append(str);
                } else {
                    Logger2.error("MD5Util", "error str:"+strIN);
                }
            }
            strRET = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return  strRET;
    }
}
