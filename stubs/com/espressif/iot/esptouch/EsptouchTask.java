// Stand-in for EspTouch's EsptouchTask (SmartConfig). No device radio is rebuilt here: the task
// sends the credentials as UDP datagrams, every 500 ms, to the system properties esptouch.host
// (default 127.0.0.1) and esptouch.port (default 7001), and takes each datagram answered back to
// its socket (first six bytes: the device's bssid) as a device that joined, for at most 58 s.
// Datagram: 'E', 'T', ssid length, ssid, password length, password, the AP's bssid (6 bytes).
package com.espressif.iot.esptouch;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EsptouchTask implements IEsptouchTask {
    private final byte[] apSsid;
    private final byte[] apBssid;
    private final byte[] apPassword;
    private boolean broadcast = true;
    private IEsptouchListener listener;
    private volatile boolean interrupted;
    private volatile DatagramSocket socket;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
        this.apPassword = apPassword;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        DatagramSocket s = socket;
        if (s != null) s.close();
    }

    private byte[] payload() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('E');
        out.write('T');
        out.write(apSsid.length);
        out.write(apSsid, 0, apSsid.length);
        out.write(apPassword.length);
        out.write(apPassword, 0, apPassword.length);
        byte[] bssid = apBssid != null && apBssid.length == 6 ? apBssid : new byte[6];
        out.write(bssid, 0, 6);
        return out.toByteArray();
    }

    /**
     * No check here that the task runs only once or off the main thread; EspTouch throws an
     * exception in both cases.
     */
    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        Set<String> found = new HashSet<>();
        long deadline = System.currentTimeMillis() + 58000L;
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            if (interrupted) s.close();
            s.setBroadcast(broadcast);
            InetAddress target = InetAddress.getByName(System.getProperty("esptouch.host", "127.0.0.1"));
            int port = Integer.getInteger("esptouch.port", 7001);
            byte[] payload = payload();
            byte[] buffer = new byte[64];
            long nextSend = 0;
            while (!interrupted && (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount)) {
                long now = System.currentTimeMillis();
                if (now >= deadline) break;
                if (now >= nextSend) {
                    s.send(new DatagramPacket(payload, payload.length, target, port));
                    nextSend = now + 500;
                }
                s.setSoTimeout((int) Math.max(1, Math.min(nextSend, deadline) - now));
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (reply.getLength() < 6) continue;
                StringBuilder bssid = new StringBuilder();
                for (int i = 0; i < 6; i++) bssid.append(String.format("%02x", buffer[i] & 0xff));
                if (!found.add(bssid.toString())) continue;
                EsptouchResult result = new EsptouchResult(true, bssid.toString(), reply.getAddress());
                results.add(result);
                if (listener != null) listener.onEsptouchResultAdded(result);
            }
        } catch (IOException e) {
            if (!interrupted) Log.w("EsptouchTask", "smart config stopped", e);
        } finally {
            socket = null;
        }
        if (results.isEmpty()) {
            EsptouchResult failed = new EsptouchResult(false, null, null);
            failed.setIsCancelled(interrupted);
            results.add(failed);
        }
        return results;
    }
}
