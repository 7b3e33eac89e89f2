// Stand-in for EspTouch's util.ByteUtil.
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    public static byte[] getBytesByString(String string) {
        // Null gives an empty array here; EspTouch's ByteUtil throws on null.
        return string == null ? new byte[0] : string.getBytes(StandardCharsets.UTF_8);
    }
}
