/*
 * Sends a byte array as a single UDP datagram on its own short-lived thread. Each send uses its
 * own socket and closes it afterwards. System properties can override the target address and port.
 */
package com.elralio.smarthome.support.socket;

import com.elralio.smarthome.logging.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPMessageSender {

    private static final String TAG = "UDPMessageSender";
    private int socketTimeout = 10000;
    private String ip = "224.0.0.1";
    private int port = 2020;

    public UDPMessageSender(String ip, int port) {
        // A set property takes precedence over the argument. Integer.getInteger falls back to the
        // argument when the property is missing or is not a valid integer.
        this.ip = System.getProperty("smarthome.udpAddress", ip);
        this.port = Integer.getInteger("smarthome.udpPort", port);
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /**
     * The array is read later on the new thread, so changing it after this call returns can change
     * what is sent. The call does not wait, and errors are only printed.
     */
    public void send(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    // Host-name lookup happens on the worker thread, so a slow or failing lookup
                    // never blocks the caller.
                    InetAddress address = InetAddress.getByName(ip);
                    // A fresh socket per send, held locally so overlapping sends do not share it.
                    socket = new DatagramSocket();
                    socket.setSoTimeout(socketTimeout);
                    DatagramPacket datagramPacket = new DatagramPacket(data, data.length, address, port);
                    socket.send(datagramPacket);
                    Logger2.infoWithTag(TAG, datagramPacket.getAddress().toString() + ":" + new String(data));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null && !socket.isClosed()) {
                        socket.close();
                    }
                }
            }
        }).start();
    }

}
