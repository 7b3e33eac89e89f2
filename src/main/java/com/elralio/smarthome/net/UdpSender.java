/*
 * Sends each byte array as one UDP datagram from a new background thread, to an address and port
 * fixed at construction; failures are printed and not reported back to the caller.
 */
package com.elralio.smarthome.net;

import com.elralio.smarthome.logging.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpSender {
    private int timeout = 10*1000;
    private String address = "224.0.0.1";
    private int port = 2020;

    public UdpSender(String address, int port) {
        // When set, the system properties smarthome.udpAddress and smarthome.udpPort take
        // precedence over the constructor arguments. An unparseable port property falls back to
        // the argument.
        this.address = System.getProperty("smarthome.udpAddress", address);
        this.port = Integer.getInteger("smarthome.udpPort", port);
    }

    public void send(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    // The name is resolved on the worker thread; an unknown host ends this send
                    // with a printed stack trace.
                    InetAddress targetAddress = InetAddress.getByName(address);
                    socket = new DatagramSocket();
                    socket.setSoTimeout(timeout);

                    DatagramPacket pack = new DatagramPacket(data, data.length, targetAddress, port);
                    socket.send(pack);
                    Logger2.infoWithTag("UDPMessageSender", pack.getAddress().toString() + ":" + new String(data));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(socket != null && !socket.isClosed()) {
                        socket.close();
                    }
                }
            }
        }).start();
    }
}
