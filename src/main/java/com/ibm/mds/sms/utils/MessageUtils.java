package com.ibm.mds.sms.utils;

/**
 * Helpers for message contents.
 */
public class MessageUtils {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Writes each byte as two upper-case hex digits, so {0x01, 0xAF} gives "01AF".
	 * @param bytes the bytes to write
	 * @return the hex digits
	 */
	public static String toHexString(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			hex.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]).append(HEX_DIGITS[bytes[i] & 0x0F]);
		}
		return hex.toString();
	}
}
