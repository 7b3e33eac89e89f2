/*
 * Listens for UDP datagrams on one port in a background thread and passes each one, as trimmed
 * text, to a Listener. Listening ends when a set number of messages have been accepted, when a
 * read times out, or when stop clears the running flag. The loop copies each packet out of one
 * 1024-byte buffer and lowers the remaining count only when onMessage returns true. However the
 * loop ends, the socket is closed and onFinish is called on the worker thread. setReadTimeout
 * affects only sockets opened after it is called.
 */
package com.elralio.smarthome.net;

import com.elralio.smarthome.logging.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.MulticastSocket;

public class UdpReceiver {
    /**
     * onMessage returns true when a message counts toward the requested total; onFinish runs once,
     * after the socket is closed.
     */
    public interface Listener {
        boolean onMessage(String message);
        void onFinish();
    }

    private int readTimeout = 10*1000;
    private int port = 8080;
    /**
     * Accepted messages still awaited. With count 3, the loop breaks after the third onMessage
     * call that returns true.
     */
    private int remaining = 1;
    private boolean running = true;

    private DatagramSocket socket;
    private Thread thread;

    public UdpReceiver(int port) {
        this.port = port;
    }

    /**
     * The check comes after the decrement, so a count of 0 or less still takes one datagram before
     * the loop breaks.
     */
    public void startListening(Listener listener, int count) {
        remaining = count;
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new MulticastSocket(port);
                    // If no datagram arrives within readTimeout ms (10 s by default), receive
                    // throws an IOException, which ends listening.
                    socket.setSoTimeout(readTimeout);
                    final byte[] buf = new byte[1024];
                    while(running) {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        // Copying only getLength() bytes keeps bytes left over from an earlier,
                        // longer datagram out of the text. Datagrams longer than 1024 bytes are
                        // cut to the buffer size.
                        byte[] NewContent = new byte[packet.getLength()];
                        System.arraycopy(buf, 0, NewContent, 0, packet.getLength());
                        String data = new String(NewContent).trim();
                        Logger2.infoWithTag("UDPMessageReceiver", packet.getAddress().toString() + ":" + data);

                        boolean processed = listener.onMessage(data);
                        if(processed) {
                            remaining -= 1;
                        }
                        if(remaining <= 0) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null && !socket.isClosed()) {
                        socket.close();
                    }
                    Logger2.infoWithTag("UDPMessageReceiver", "结束监听");
                    listener.onFinish();
                }
            }
        });
        thread.start();
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    public void stop() {
        running = false;
        if (thread != null && thread.isAlive()) {
            try {
                thread.interrupt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
