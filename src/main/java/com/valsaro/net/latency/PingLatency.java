/*
 * Measures how long a shell ping to one address takes. It returns the elapsed milliseconds when
 * the output shows a reply, and -1 on no reply, on empty output or on any exception. The time
 * spans the whole process, including startup, not just the network round trip.
 */
package com.valsaro.net.latency;

import android.text.TextUtils;

import com.valsaro.common.util.file.FileUtil;
import com.valsaro.sdk.core.latency.BaseLatency;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 通过Ping命令的方式来测试IP延时
 */
public final class PingLatency extends BaseLatency {

    @Override
    public final boolean isTcp() {
        return false;
    }

    @Override
    public final int getWeight() {
        return 0;
    }

    @Override
    public final int measure(String ip) {
        Process p = null;
        try {
            boolean connect = false;
            String res = "";
            long time = 0;

            // Sends one packet with a one-byte payload and a one-second deadline.
            String command = "ping -c1 -s1 -w1 " + ip;
            Runtime r = Runtime.getRuntime();
            time = System.currentTimeMillis();
            p = r.exec(command.trim());
            // Waits for ping to exit before reading its output, and the elapsed time is taken at
            // that point.
            p.waitFor();
            time = System.currentTimeMillis() - time;
            InputStream stdin = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(stdin));
            StringBuilder out = new StringBuilder();
            String temp;
            while ((temp = in.readLine()) != null) {
                out.append(temp);

            }
            in.close();
            res = out.toString();
            res = res.toLowerCase().trim();

            if (TextUtils.isEmpty(res))
                connect = false;
            else if (res.indexOf("bytes from ") > 0) {
                connect = true;
            }

            if (connect) {
                return (int) time;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Closes all three process streams and destroys the process, whether the method
            // succeeded, failed or returned early.
            if (p != null) {
                FileUtil.close(p.getInputStream());
                FileUtil.close(p.getErrorStream());
                FileUtil.close(p.getOutputStream());
                p.destroy();
            }
        }
        return -1;
    }
}
