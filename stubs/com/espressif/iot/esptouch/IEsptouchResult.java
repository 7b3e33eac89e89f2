// Stand-in for EspTouch's IEsptouchResult: one device that took the Wi-Fi credentials.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {

    boolean isSuc();

    String getBssid();

    boolean isCancelled();

    InetAddress getInetAddress();
}
