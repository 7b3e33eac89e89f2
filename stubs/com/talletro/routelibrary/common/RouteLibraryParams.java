// Stand-in for the camera-lock router library's parameter encoder (com.talletro.routelibrary.common): maps each
// byte of the text to two hex digits, the form in which the lock takes passwords and seeds in its Wi-Fi config.
package com.talletro.routelibrary.common;

import java.nio.charset.StandardCharsets;

public class RouteLibraryParams {

    public static String EncodeMappingString(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
