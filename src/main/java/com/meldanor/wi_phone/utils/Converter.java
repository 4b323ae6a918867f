package com.meldanor.wi_phone.utils;

import android.annotation.SuppressLint;

import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless static helpers for byte, hex, string, date and number conversions; every method takes
 * its input as-is, and most throw on a null argument.
 */
@SuppressLint("NewApi")
public class Converter {
	/**
	 * Java 8位字节转换为十六进制字符
	 * 
	 * @param byteVal
	 * @return String
	 */
	public static String byteToHexString(byte byteVal) {
		// Java bytes are signed, so negatives are shifted into 0..255 before formatting:
		// (byte)0xFF is -1, which becomes 255 and then "ff"; 10 becomes "0a".
		int b = byteVal;
		if (b < 0) {
			b = 256 + b;
		}
		return String.format("%02x", b);
	}

	/**
	 * 字节数组转换为十六进制字符
	 * 
	 * @param srcByteArray
	 * @return String
	 */
	public static String byteArrayToHexString(byte[] srcByteArray) {
		// Each byte adds exactly two lowercase hex digits, so {0x0A, (byte)0xFF} gives "0aff" and
		// an empty array gives "".
		String hexString = "";
		int i = 0;
		int waitAddCount = srcByteArray.length;
		while (i < waitAddCount) {
			hexString += byteToHexString(srcByteArray[i]);
			i++;
		}
		return hexString;
	}

	/**
	 * 字节数组转换为十六进制数
	 * 
	 * @param srcByteArray
	 * @return int
	 */
	public static int byteArrayToHexInteger(byte[] srcByteArray) {
		String hexString = "";
		int i = 0;
		int waitAddCount = srcByteArray.length;
		while (i < waitAddCount) {
			hexString += byteToHexString(srcByteArray[i]);
			i++;
		}
		// Parsed as base 16; four bytes fill the whole int, so {0xFF, 0xFF, 0xFF, 0xFF} gives -1.
		return (int) Long.parseLong(hexString, 16);
	}

	/**
	 * 字节数组转换为十六进制字符
	 * 
	 * @param srcByteArray
	 * @param length
	 * @return String
	 */
	public static String byteArrayToHexString(byte[] srcByteArray, int length) {
		String hexString = "";
		int i = 0;
		// Only the first length bytes are converted, so length must not exceed srcByteArray.length
		// or indexing throws.
		int waitAddCount = length;
		while (i < waitAddCount) {
			hexString += byteToHexString(srcByteArray[i]);
			i++;
		}
		return hexString;
	}

	public static byte hexStringToByte(String hexString) {
		// The text is parsed as base 16 and the cast keeps only the low 8 bits: "ff" is 255, which
		// becomes -1, and "1ff" also becomes -1.
		int targetInteger = Integer.valueOf(hexString, 16);
		return (byte) targetInteger;
	}

	public static byte hexToByte(int srcInt) {
		// Keeps only the low 8 bits, so 0x1AB becomes 0xAB.
		return (byte) srcInt;
	}

	public static byte[] hexStringToByteArray(String hexString) {
		int len = hexString.length();
		byte[] bytes = new byte[len / 2];
		// Reads two characters per output byte, so the length must be even; with an odd length the
		// last substring runs past the end and throws. "0aff" gives {0x0A, (byte)0xFF}.
		for (int i = 0, k = 0; i < len; i++, i++, k++) {
			String tmp = hexString.substring(i, i + 2);
			bytes[k] = hexStringToByte(tmp);
		}
		return bytes;
	}

	/**
	 * 拷贝指定参数byte[],自由设置字节数和其实位置
	 * 
	 * @param srcByte
	 * @param position
	 *            起始位置
	 * @param copyBytes
	 *            copy字节数目
	 * @return byte[]
	 */
	public static byte[] copyByteWithPos(byte[] srcByte, int position, int copyBytes) {
		byte[] result = null;
		// Returns null when copyBytes is not positive or larger than the source. The check ignores
		// position, so position + copyBytes must also fit in srcByte.
		if (copyBytes > 0 && srcByte.length >= copyBytes) {
			result = new byte[copyBytes];
			for (int i = 0; i < copyBytes; i++) {
				result[i] = srcByte[position];
				position++;
			}
		}
		return result;
	}

	/**
	 * 把byte[] 数组转化为string，并且去除尾端00
	 * 
	 * @param b
	 *            待转化的byte数组
	 * @param encoderName
	 *            字符集名称，例如：UTF-8、GB2312、GBK等。
	 * @return
	 */
	public static String getBytesToString(byte[] b, String encoderName) {
		// 初始化
		String str = "";
		// Scans from the end for the last non-zero byte and decodes up to it. Zeros before that
		// byte are kept: {0x41, 0, 0x42, 0, 0} gives "A\0B". An empty or all-zero array gives "".
		// 根据00字节位起始位置,截取byte[]数值
		for (int i = b.length; i > 0; i--) {
			if (b[i - 1] != 0) {
				byte[] tmp = new byte[i];
				System.arraycopy(b, 0, tmp, 0, i);
				// Charset.forName throws for an unknown or unsupported charset name, and that
				// exception reaches the caller.
				str = new String(tmp, Charset.forName(encoderName));
				break;
			}
		}
		return str;
	}

	/**
	 * 把byte 数组转化为string，使用UTF-8编码，并且去除尾端00
	 * 
	 * @param b
	 * @return
	 */
	public static String getBytesToString(byte[] b) {
		return getBytesToString(b, "UTF-8");
	}

	/**
	 * 把string转化为byte 数组，使用指定编码
	 * 
	 * @param str
	 * @param encoderName
	 *            GBK编码最小单位2字节，中文1个文字2字节，英文一个文字1字节，ASCII1字节，Unicode2字节
	 * @return
	 */
	public static byte[] getStringToBytes(String str, String encoderName) {
		Charset cs = Charset.forName(encoderName);
		return str.getBytes(cs);
	}

	/**
	 * 把string转化为byte 数组，使用GBK编码
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] getStringToBytes(String str) {
		// This default is GBK, while getBytesToString(byte[]) decodes as UTF-8, so bytes made here
		// must be decoded with an explicit "GBK".
		return getStringToBytes(str, "GBK");
	}

	/**
	 * int高位，低位间调节 获取 1个byte
	 * 
	 * @param iSource
	 *            int型数据
	 * @return
	 */
	public static byte get1Bytes(int iSource) {
		// Keeps only the lowest byte: 0x1234 gives 0x34.
		return (byte) (iSource & 0xff);
	}

	/**
	 * int高位，低位间调节 获取 2个byte,高位在前面
	 * 
	 * @param iSource
	 *            int型数据
	 * @return
	 */
	public static byte[] get2Bytes(int iSource) {
		byte[] baReturn = new byte[2];
		// Big-endian with bits above 16 dropped: 0x12345678 gives {0x56, 0x78}.
		baReturn[0] = (byte) (iSource >> 8 & 0xff);
		baReturn[1] = (byte) (iSource & 0xff);
		return baReturn;
	}

	/**
	 * int高位，低位间调节 获取 4个byte,高位在前面
	 * 
	 * @param iSource
	 *            int型数据
	 * @return
	 */
	public static byte[] get4Bytes(int iSource) {
		byte[] baReturn = new byte[4];
		// Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
		baReturn[0] = (byte) (iSource >> 24 & 0xff);
		baReturn[1] = (byte) (iSource >> 16 & 0xff);
		baReturn[2] = (byte) (iSource >> 8 & 0xff);
		baReturn[3] = (byte) (iSource & 0xff);
		return baReturn;
	}
	
	/**
	 * int高位，低位间调节 获取 4个byte,低位在前面
	 * 
	 * @param iSource
	 *            int型数据
	 * @return
	 */
	public static byte[] get4BytesRL(int iSource) {
		byte[] baReturn = new byte[4];
		// Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
		baReturn[0] = (byte) (iSource & 0xff);
		baReturn[1] = (byte) (iSource >> 8 & 0xff);
		baReturn[2] = (byte) (iSource >> 16 & 0xff);
		baReturn[3] = (byte) (iSource >> 24 & 0xff);
		return baReturn;
	}
	
	/**
	 * int高位，低位间调节 获取 4个byte,高位在前面
	 * 
	 * @param iSource
	 *            int型数据
	 * @return
	 */
	public static byte[] get4BytesLR(int iSource) {
		byte[] baReturn = new byte[4];
		// Fills from the end, but the result is the same big-endian order as get4Bytes.
		baReturn[3] = (byte) (iSource & 0xff);
		baReturn[2] = (byte) (iSource >> 8 & 0xff);
		baReturn[1] = (byte) (iSource >> 16 & 0xff);
		baReturn[0] = (byte) (iSource >> 24 & 0xff);
		return baReturn;
	}

	/**
	 * long转换为byte从低位向高位
	 * 
	 * @param number
	 * @return
	 */
	public static byte[] longToByte(long number) {
		long temp = number;
		byte[] b = new byte[8];
		try {
			for (int i = 0; i < b.length; i++) {
				// Little-endian over all 64 bits: 0x0102 gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}. The
				// shift is arithmetic, so a negative number fills with 0xFF bytes.
				b[i] = new Long(temp & 0xff).byteValue();
				temp = temp >> 8; // 向右移8位
			}
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * 取一个byte的有符号整数值
	 * 
	 * @param b
	 * @return
	 */
	public static int get1ByteInt(byte b) {
		// Sign-extends, so (byte)0xFF gives -1.
		return b;
	}

	/**
	 * 将字节数组前2个字节按高位在前拼接为int
	 * 
	 * @param ary
	 *            字节数组
	 * @return 数组为空或长度不足时返回-1
	 */
	public static int get2ByteUint(byte[] ary) {
		int ret = -1;
		int j;
		if (ary != null && ary.length >= 2) {
			ret = 0;
			for (int i = 0; i < 2; i++) {
				// ary[i] is sign-extended before the shift, so the mask below clears the copied
				// sign bits. {0xFF, 0x01} gives 0xFF01 = 65281, not a negative number.
				j = (ary[i] << (8 * (1 - i)));
				switch (i) {
				case 0:
					j &= (0xFF << 8);
					break;
				case 1:
					j &= (0xFF << 0);
					break;
				default:
					break;
				}
				ret |= j;

			}
		}
		return ret;
	}

	/**
	 * 将字节数组前4个字节按高位在前拼接为int
	 * 
	 * @param ary
	 *            字节数组
	 * @return 数组为空或长度不足时返回-1
	 */
	public static int get4ByteUint(byte[] ary) {
		int ret = -1;
		int j;
		if (ary != null && ary.length >= 4) {
			ret = 0;
			for (int i = 0; i < 4; i++) {
				// Same masking as the 2-byte version, but here the result covers the whole int
				// range: {0xFF, 0xFF, 0xFF, 0xFF} gives -1, the same value as the null or
				// short-array return.
				j = (ary[i] << (8 * (3 - i)));
				switch (i) {
				case 0:
					j &= (0xFF << 24);
					break;
				case 1:
					j &= (0xFF << 16);
					break;
				case 2:
					j &= (0xFF << 8);
					break;
				case 3:
					j &= (0xFF << 0);
					break;
				default:
					break;
				}
				ret |= j;
			}
		}
		return ret;
	}

	/**
	 * char[] 转byte[] ,利用utf-8编码
	 * 
	 * @param chars
	 * @return
	 */
	public static byte[] getBytes(char[] chars) {
		byte[] bs = null;
		try {
			Charset cs = Charset.forName("UTF-8");
			// The buffer must be flipped before encoding; otherwise its position sits at the end
			// and nothing is encoded. Any exception, including a null argument, yields null.
			CharBuffer cb = CharBuffer.allocate(chars.length);
			cb.put(chars);
			((Buffer) cb).flip();
			ByteBuffer bb = cs.encode(cb);
			// Only the encoded bytes, not the whole backing array with its unused tail.
			bs = new byte[bb.remaining()];
			bb.get(bs);
		} catch (Exception e) {
		}
		return bs;
	}

	/**
	 * arrbyte[] 转char[] ，利用utf-8编码
	 * 
	 * @param bytes
	 * @return
	 */
	public static char[] getChars(byte[] bytes) {
		char[] cs = null;
		try {
			Charset cs1 = Charset.forName("UTF-8");
			// Same flip-before-decode rule as getBytes; any exception yields null.
			ByteBuffer bb = ByteBuffer.allocate(bytes.length);
			bb.put(bytes);
			((Buffer) bb).flip();
			CharBuffer cb = cs1.decode(bb);
			cs = new char[cb.remaining()];
			cb.get(cs);
		} catch (Exception e) {
		}
		return cs;
	}

	/**
	 * 比较两个日期大小
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int compareDateTime(String date1, String date2) {
		int result = 0;
		// A new format is built per call because SimpleDateFormat is not thread-safe. An
		// unparseable string throws IllegalArgumentException rather than passing for equal dates.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = df.parse(date1); // 开始时间
			Date d2 = df.parse(date2); // 到期时间
			int r = d1.compareTo(d2);
			if (r != 0) {
				// d1小于d2,那么返回值 为-1
				// d1大于d2,那么返回值 为1
				result = r < 0 ? -1 : 1;
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}

		return result;
	}

	/**
	 * 比较两个日期大小
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int compareDate(String date1, String date2) {
		int result = 0;
		// Compares calendar days only; an unparseable input throws, as in compareDateTime.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d1 = df.parse(date1); // 开始时间
			Date d2 = df.parse(date2); // 到期时间
			int r = d1.compareTo(d2);
			if (r != 0) {
				// d1小于d2,那么返回值 为-1
				// d1大于d2,那么返回值 为1
				result = r < 0 ? -1 : 1;
			}
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}

		return result;
	}

	/**
	 * 把字符串IP地址转化为byte[] 数组,高位在前
	 * 
	 * @param ipAddr
	 * @return
	 */
	public static byte[] ipToBytesByInet(String ipAddr) {
		try {
			// A literal address gives 4 bytes for IPv4 or 16 for IPv6, in network order. A host
			// name triggers a lookup, and any failure is rethrown as IllegalArgumentException.
			return InetAddress.getByName(ipAddr).getAddress();
		} catch (Exception e) {
			throw new IllegalArgumentException(ipAddr + " is invalid IP");
		}
	}

	/**
	 * 将字符串的每个字符转换为十六进制编码并拼接
	 * 
	 * @param content
	 *            String 要转换的字符串
	 * 
	 */
	public static String StringToAsciiString(String content) {
		String result = "";
		int max = content.length();
		for (int i = 0; i < max; i++) {
			char c = content.charAt(i);
			// toHexString does not pad, so "A" gives "41", "\n" gives "a", and non-ASCII
			// characters give up to four digits; the result cannot be split back into characters.
			String b = Integer.toHexString(c);
			result = result + b;
		}
		return result;
	}

	/**
	 * 判断一个字符串是否是整数
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		/**
		 * 该正则表达式可以匹配所有的整数 包括负数
		 */
		Pattern pattern = Pattern.compile("^-?[0-9]+");
		// matches() needs the whole string to fit, so a leading '+' or surrounding spaces fail.
		// Length is unbounded, so true does not mean the value fits in an int.
		Matcher isNum = pattern.matcher(str); // matcher是全匹配
		return isNum.matches();
	}

	public static int convertToInt(Object value, int defaultValue) {
		// Null or blank input returns defaultValue. The Double fallback also accepts surrounding
		// spaces and decimals: " 5 " gives 5, "3.9" gives 3, and "3000000000" clamps to
		// Integer.MAX_VALUE.
		if (value != null && !"".equals(value.toString().trim())) {
			try {
				return Integer.valueOf(value.toString());
			} catch (Exception e) {
				try {
					return Double.valueOf(value.toString()).intValue();
				} catch (Exception e1) {

				}
			}
		}

		return defaultValue;
	}

}
