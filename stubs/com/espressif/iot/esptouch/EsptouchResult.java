// Stand-in for EspTouch's EsptouchResult.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public class EsptouchResult implements IEsptouchResult {
    private final boolean suc;
    private final String bssid;
    private final InetAddress inetAddress;
    private boolean cancelled;

    public EsptouchResult(boolean isSuc, String bssid, InetAddress inetAddress) {
        this.suc = isSuc;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
    }

    @Override
    public boolean isSuc() {
        return suc;
    }

    @Override
    public String getBssid() {
        return bssid;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public void setIsCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public InetAddress getInetAddress() {
        return inetAddress;
    }
}
