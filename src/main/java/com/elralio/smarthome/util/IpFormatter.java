/*
 * Turns an IPv4 address held in the low 32 bits of a long into dotted text, lowest byte first:
 * 0x0100A8C0 gives 192.168.0.1.
 */
package com.elralio.smarthome.util;

public class IpFormatter {
    public static String formatIp(long ip) {
        int[] ipInt = new int[4];
        ipInt[0] = (int) ((ip >> 24) & 0xff);
        ipInt[1] = (int) ((ip >> 16) & 0xff);
        ipInt[2] = (int) ((ip >> 8) & 0xff);
        ipInt[3] = (int) (ip & 0xff);
        return Integer.toString(ipInt[3]) + "."
                + Integer.toString(ipInt[2]) + "."
                + Integer.toString(ipInt[1]) + "."
                + Integer.toString(ipInt[0]);
    }
}
