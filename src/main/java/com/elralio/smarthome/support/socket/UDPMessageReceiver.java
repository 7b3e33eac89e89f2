/*
 * Receives UDP datagrams on a port, without joining any group, on a background thread and hands
 * each one as trimmed text to a Callback. It stops once the accepted-message count runs out, on a
 * timeout or I/O error, or after stop clears the running flag. The socket and thread are kept in
 * fields so that stop can reach the worker thread, and onFinish runs on that thread after the
 * socket closes.
 */
package com.elralio.smarthome.support.socket;

import com.elralio.smarthome.logging.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.MulticastSocket;

public class UDPMessageReceiver {

    private static final String TAG = "UDPMessageReceiver";
    private DatagramSocket datagramSocket;
    private int socketTimeout = 10000;
    private int port = 8080;
    private int mReceiveCount = 1;
    /**
     * Read only at the top of each loop pass, so clearing it does not end a receive that is
     * already waiting.
     */
    private boolean isRunning = true;
    private Thread receiveThread;

    public interface Callback {

        boolean received(String message);

        void onFinish();

    }

    public UDPMessageReceiver(int port) {
        this.port = port;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /**
     * The count and the running flag are reset on each call, so the receiver can be used again
     * after it finishes. Calling receive while an earlier call is still running makes both threads
     * share these fields.
     */
    public void receive(final Callback callback, int receiveCount) {
        mReceiveCount = receiveCount;
        isRunning = true;
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    datagramSocket = new MulticastSocket(port);
                    // A timeout of 0 waits without limit, and then stop only takes effect after
                    // the next datagram arrives.
                    datagramSocket.setSoTimeout(socketTimeout);
                    byte[] buffer = new byte[1024];
                    while (isRunning) {
                        DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                        datagramSocket.receive(datagramPacket);
                        byte data[] = new byte[datagramPacket.getLength()];
                        // The copy keeps just this packet's bytes out of the reused 1024-byte
                        // buffer. Longer datagrams are truncated.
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
                    if (datagramSocket != null && !datagramSocket.isClosed()) {
                        datagramSocket.close();
                    }
                    Logger2.infoWithTag(TAG, "结束监听");
                    callback.onFinish();
                }
            }
        });
        receiveThread.start();
    }

    /**
     * Clears the flag and interrupts the worker, but does not close the socket. Listening ends
     * when the current receive returns or times out.
     */
    public void stop(){
        isRunning = false;
        if (receiveThread != null && receiveThread.isAlive()){
            try {
                receiveThread.interrupt();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
