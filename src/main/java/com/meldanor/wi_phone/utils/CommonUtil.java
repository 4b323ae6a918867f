/*
 * Helpers for the Wi-Fi IPv4 address, int and byte conversion, hex text in both directions, digit
 * checks and a mapping from number ranges to group ids. The methods share no state; each works
 * only on its arguments, apart from the two that read the current Wi-Fi connection. Two int
 * layouts appear: getLocalIp_int returns the address with the first octet in the low byte, while
 * my_inet_addr, makeIntFromByte4 and intToBytes put the first byte in the high byte.
 */
package com.meldanor.wi_phone.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class CommonUtil {


    /**
     * Returns the raw WifiInfo value, first octet in the low byte; getLocalIp treats 0 as no
     * address.
     */
    public static int getLocalIp_int(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        //  获取32位整型IP地址
        int ipAddress = wifiInfo.getIpAddress();

        return ipAddress;
    }

    public static String getLocalIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        //  获取32位整型IP地址
        int ipAddress = wifiInfo.getIpAddress();

        //  返回整型地址转换成“*.*.*.*”地址
        return (ipAddress == 0) ? null : ((ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF));
    }

    /* 从4个byte获得一个int值（即4个byte得到一个int）*/
    public static final int makeIntFromByte4(byte[] arg) {
        // Big-endian: {0x01, 0x02, 0x03, 0x04} gives 0x01020304. The first byte needs no mask
        // because shifting by 24 drops its sign-extended bits; the other bytes are masked so
        // negative values don't set upper bits. Needs at least four bytes.
        int result = arg[0] << 24
                | (arg[1] & 0xFF) << 16
                | (arg[2] & 0xFF) << 8
                | (arg[3] & 0xFF);
        return result;
    }

    //根据编号范围获得组号
    public static byte getGroupID(int groupnum) {
        // Each id from 1 to 10 covers two 2000-wide bands 20000 apart, e.g. 43500 lies in 42001 to
        // 44000 and gives 2. Numbers from 1 to 20000 give 0, and so does any number outside every
        // band, such as zero, negatives or values above 60000.
        byte id = 0;
        if (groupnum > 0 && groupnum <= 20000) {
            id = 0;
        } else if (groupnum > 20000 && groupnum <= 22000 || groupnum > 40000 && groupnum <= 42000) {
            id = 1;
        } else if (groupnum > 22000 && groupnum <= 24000 || groupnum > 42000 && groupnum <= 44000) {
            id = 2;
        } else if (groupnum > 24000 && groupnum <= 26000 || groupnum > 44000 && groupnum <= 46000) {
            id = 3;
        } else if (groupnum > 26000 && groupnum <= 28000 || groupnum > 46000 && groupnum <= 48000) {
            id = 4;
        } else if (groupnum > 28000 && groupnum <= 30000 || groupnum > 48000 && groupnum <= 50000) {
            id = 5;
        } else if (groupnum > 30000 && groupnum <= 32000 || groupnum > 50000 && groupnum <= 52000) {
            id = 6;
        } else if (groupnum > 32000 && groupnum <= 34000 || groupnum > 52000 && groupnum <= 54000) {
            id = 7;
        } else if (groupnum > 34000 && groupnum <= 36000 || groupnum > 54000 && groupnum <= 56000) {
            id = 8;
        } else if (groupnum > 36000 && groupnum <= 38000 || groupnum > 56000 && groupnum <= 58000) {
            id = 9;
        } else if (groupnum > 38000 && groupnum <= 40000 || groupnum > 58000 && groupnum <= 60000) {
            id = 10;
        }
        return id;
    }

    /**
     * Convert IP address from String to int.
     *
     * @param ip IP address to be converted.
     * @return The int format IP address.
     */

    public static final int my_inet_addr(String ip) {
        int a = 0;
        char[] ips = ip.toCharArray();
        byte[] sect = new byte[]{0, 0, 0, 0};
        int s = 0;
        for (int i = 0; i < ips.length; ) {
            byte b = (byte) (ips[i] - 0x30);
            i++;
            switch (ips[i - 1]) {
                case '.': {
                    // An empty section, as in "1..2", stays 0; extra dots alone never fail, only a
                    // later digit past the fourth section does.
                    s++;
                    break;
                }
                default: {
                    if ((b < 0) || (b > 9) || (s > 3)) {
                        //非数字字符或超过4段，返回0
                        return a;
                    }
                    // Masked because sections above 127 are stored as negative bytes; e.g. 25
                    // followed by digit 6 gives 256 and fails.
                    if (((sect[s] & 0xFF) * 10) + b > 255) {
                        //段值超过255，返回0
                        return a;
                    }
                    sect[s] = (byte) (sect[s] * 10 + b);
                    break;
                }
            }
        }
        a = sect[0] << 24
                | (sect[1] & 0xFF) << 16
                | (sect[2] & 0xFF) << 8
                | (sect[3] & 0xFF);
        return a;
    }

    /**
     * Convert byte array list to String.
     *
     * @param data Byte array list.
     * @param size Convert size.
     * @return String format byte array list.
     */
    public static final String byteToHex(byte[] data, int size) {

        // Each byte becomes two uppercase hex digits plus a space, e.g. {0x0A, (byte) 0x80} gives
        // "0A 80 ". A negative byte's hex has eight digits, so only the last two are kept. Null
        // data gives an empty string, and size must not exceed the array length.
        StringBuffer b = new StringBuffer();
        int i = 0;
        while ((data != null) && (i < size)) {
            String s = Integer.toHexString(data[i]).toUpperCase();

            if (s.length() > 6) {
                s = s.substring(6);
            } else if (s.length() == 1) {
                s = "0" + s;
            }
            b.append(s + " ");
            i = i + 1;
        }
        return b.toString();
    }

    /**
     * 输出字节数组
     */

    public static final String byteToHexWithLen(byte[] data, int size) {

        // Same output as byteToHex after a "Len:<size>:" prefix, which is written even when data
        // is null.
        StringBuffer b = new StringBuffer("Len:" + size + ":\n ");
        int i = 0;
        while ((data != null) && (i < size)) {
            String s = Integer.toHexString(data[i]).toUpperCase();

            if (s.length() > 6) {
                s = s.substring(6);
            } else if (s.length() == 1) {
                s = "0" + s;
            }
            b.append(s + " ");
            i = i + 1;
        }
        return b.toString();
    }


    /**
     * 判断是否为数字字符串
     */
    public static final boolean IsDecNumber(String inputstr) {
        // Null or empty gives false; only ASCII 0 to 9 pass, so signs, spaces and decimal points
        // fail.
        if (inputstr != null) {
            int nLen = inputstr.length();
            if (nLen != 0) {
                for (int i = 0; i < nLen; i++) {
                    if (inputstr.charAt(i) < '0' || inputstr.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为16进制字符串
     */
    public static final boolean IsHexNumber(String inputstr) {
        // Accepts 0-9, a-f and A-F in any mix; a 0x prefix fails because of the x.
        if (inputstr != null) {
            int nLen = inputstr.length();
            if (nLen != 0) {
                for (int i = 0; i < nLen; i++) {
                    if ((inputstr.charAt(i) < '0' || inputstr.charAt(i) > '9')
                            && (inputstr.charAt(i) < 'a' || inputstr.charAt(i) > 'f')
                            && (inputstr.charAt(i) < 'A' || inputstr.charAt(i) > 'F')) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }


    public static String bytestohexstr(byte[] bs) {
        if (bs == null) {
            return "";
        }
        StringBuffer strbf = new StringBuffer(bs.length * 2);
        for (int i = 0; i < bs.length; i++) {
            // Masking first keeps the hex to one or two digits, so {(byte) 0xFF, 0x01} gives
            // "FF01" with no separators.
            String s = Integer.toHexString(bs[i] & 0xFF).toUpperCase();
            if (s.length() < 2) {
                s = "0" + s;
            }
            strbf.append(s);
        }

        return strbf.toString();
    }

    public static String bytestohexstr(byte[] bs, int len) {
        if (bs == null) {
            return "";
        }
        int lenx = len;
        if (lenx > bs.length)
            lenx = bs.length;
        StringBuffer strbf = new StringBuffer(lenx * 2);
        for (int i = 0; i < lenx; i++) {
            String s = Integer.toHexString(bs[i] & 0xFF).toUpperCase();
            if (s.length() < 2) {
                s = "0" + s;
            }
            strbf.append(s);
        }

        return strbf.toString();
    }


    /**************************************************************************
     * 函数名称: hexStringToBytes
     * 功能描述: 字符串转换为字节数组
     * 入口参数: hexString 字符串
     * 出口参数: 字节数组
     **************************************************************************/
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-cased because charToByte knows only 0-9 and A-F. Each pair of characters makes one
        // byte, so "0aFF" gives {0x0A, (byte) 0xFF}; with an odd length, the last character is
        // dropped.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**************************************************************************
     * 函数名称: charToByte
     * 功能描述: 字符转换为字节
     * 入口参数: c 字符
     * 出口参数: 字节
     **************************************************************************/
    private static byte charToByte(char c) {
        // Returns the character's index, 0 to 15; any other character gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**************************************************************************
     * 函数名称: intTo2byte
     * 功能描述: 整型转换为双字节
     * 入口参数: res 待转换整型
     * 出口参数: 双字节信息
     **************************************************************************/
    public static byte[] intTo2byte(int res) {
        byte[] targets = new byte[2];
        // Keeps the low 16 bits big-endian: 0x1234 gives {0x12, 0x34}, and 70000 (0x11170) gives
        // {0x11, 0x70}, dropping the higher bits.
        targets[1] = (byte) (res & 0xff);// 最低位
        targets[0] = (byte) ((res >> 8) & 0xff);// 次低位
        return targets;
    }

    /*
     * 将int转为高字节在前，低字节在后的byte数组
     */
    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        // Big-endian, the inverse of makeIntFromByte4: 0x0A000001 gives {0x0A, 0, 0, 1}.
        b[0] = (byte) (n >>> 24 & 0xff);
        b[1] = (byte) (n >>> 16 & 0xff);
        b[2] = (byte) (n >>> 8 & 0xff);
        b[3] = (byte) (n & 0xff);
        return b;
    }

}
