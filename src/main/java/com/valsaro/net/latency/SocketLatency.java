/*
 * Measures latency as the time to open a TCP connection to port 80 of the given address. It
 * returns the milliseconds spent connecting, or -1 on timeout or any error, and closes the socket
 * in every case.
 */
package com.valsaro.net.latency;

import com.valsaro.sdk.core.latency.BaseLatency;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 通过TCP连接80端口的方式来测试IP延时
 */
public final class SocketLatency extends BaseLatency {

    @Override
    public final boolean isTcp() {
        return true;
    }

    @Override
    public final int getWeight() {
        return 10;
    }

    @Override
    public final int measure(String ip) {
        Socket socket = null;
        try {
            long startTime = System.currentTimeMillis();
            socket = new Socket();
            // Waits at most 5000 ms to connect. Only this connect step falls inside the timed
            // span.
            socket.connect(new InetSocketAddress(ip, 80), 5000);
            startTime = System.currentTimeMillis() - startTime;
            return (int) startTime;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
