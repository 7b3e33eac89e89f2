/*
 * Receives datagrams sent to a UDP multicast group on a background thread and passes each one, as
 * trimmed text, to the caller's Callback. It stops when enough messages have been accepted or when
 * an I/O error or timeout occurs. receive opens a MulticastSocket, joins the group and loops, and
 * onFinish runs once on that thread whatever the cause.
 */
package com.elralio.smarthome.support.socket;

import com.elralio.smarthome.logging.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UDPGroupMessageReceiver {

    private static final String TAG = "UDPGroupMessageReceiver";
    private int socketTimeout = 10000;
    private MulticastSocket multicastSocket;
    private String ip = "224.0.0.1";
    private int port = 8080;
    private int mReceiveCount = 1;

    public interface Callback {

        /**
         * Returning true makes the message count toward the receiveCount passed to receive.
         */
        boolean received(String message);

        void onFinish();

    }

    public UDPGroupMessageReceiver(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /**
     * Take receiveCount 2, with message A rejected and B and C accepted: the count goes 2, 2, 1, 0
     * and listening stops after C. A count of zero or less still waits for one message.
     */
    public void receive(final Callback callback, int receiveCount) {
        mReceiveCount = receiveCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    multicastSocket = new MulticastSocket(port);
                    // If no datagram arrives within socketTimeout milliseconds, receive throws
                    // SocketTimeoutException, an IOException, which ends listening.
                    multicastSocket.setSoTimeout(socketTimeout);
                    InetAddress inetAddress = InetAddress.getByName(ip);
                    // 加入组播地址
                    multicastSocket.joinGroup(inetAddress);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                        multicastSocket.receive(datagramPacket);
                        // Only the received bytes are copied, since the buffer is reused between
                        // packets. Datagrams over 1024 bytes arrive truncated.
                        byte data[] = new byte[datagramPacket.getLength()];
                        System.arraycopy(buffer, 0, data, 0, datagramPacket.getLength());
                        String message = new String(data).trim();
                        Logger2.infoWithTag(TAG, datagramPacket.getAddress().toString() + ":" + message);
                        if (callback.received(message)) {
                            mReceiveCount--;
                        }
                        if (mReceiveCount <= 0) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (multicastSocket != null && !multicastSocket.isClosed()) {
                        multicastSocket.close();
                    }
                    Logger2.infoWithTag(TAG, "结束监听");
                    callback.onFinish();
                }
            }
        }).start();
    }
}
