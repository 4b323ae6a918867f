/*
 * Converts a little-endian int IPv4 address to dotted text, picks a reachable address out of a
 * list of URL strings, and tests whether a TCP port accepts a connection. The methods are static
 * and share only TAG for Logger output. findReachableIp and isPortOpen block on network I/O: up to
 * 5 seconds per address for the ping, and the OS connect timeout for the port check.
 */
package com.meldanor.wi_phone.utils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class IpUtil {
    private final static String TAG = IpUtil.class.getSimpleName();

    /**
     * 将整数形式（低位在前）的IP转换成点分字符串
     * 
     * @param ipInt
     *            int类型整数，返回字符串格式为：255.255.0.0
     */

    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 处理数组里的所有IP，返回可以ping 通的IP
     *
     * @param ips
     * @return
     */
    public static String findReachableIp(String[] ips) {
        String result = "";
        for (String ip : ips) {
            String[] hostAndPort = ip.split("/")[2].split(":");
            InetAddress address;
            try {
                address = InetAddress.getByName(hostAndPort[0]);
                if (address.isReachable(5000)) {
                    Logger.r(TAG, "ping IP：" + hostAndPort[0] + " success!!!");
                    // There is no break, so every address is pinged and the last reachable entry
                    // wins, returned whole; "" means none answered.
                    result = ip;
                } else {
                    Logger.r(TAG, "ping IP：" + hostAndPort[0] + " filed!!!");
                }
            } catch (UnknownHostException e) {
                Logger.r(TAG, "ping IP：" + hostAndPort[0] + " filed: " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断IP地址是否可达
     * 
     * @param ip
     *            待验证的IP
     * @param port
     *            端口
     * @return true可以连接
     */
    public static boolean isPortOpen(String ip, String port) {
        boolean bool = false;
        Socket socket;
        try {
            socket = new Socket();
            // No timeout is passed to connect; a port that isn't a number throws
            // NumberFormatException, which the generic catch turns into false.
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)));
            socket.close();
            // 端口号打开
            Logger.d(TAG, "IP: " + ip + " " + "PORT: " + port + " " + "connected");
            bool = true;
        } catch (ConnectException ce) {
            Logger.r(TAG, "IP: " + ip + " " + "PORT: " + port + " " + "close, ConnectException error: " + ce.toString());
        } catch (Exception ex) {
            Logger.r(TAG, "IP: " + ip + " " + "PORT: " + port + " " + "close, Exception error: " + ex.toString());
        }
        return bool;
    }

}
