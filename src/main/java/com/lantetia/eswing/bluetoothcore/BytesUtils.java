package com.lantetia.eswing.bluetoothcore;

/**
 * Hex text to bytes and back, as the scooter's frames are written ("FA7FCCAF").
 */
public class BytesUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Two hex digits a byte, upper or lower case: "FA7FCCAF" gives FA 7F CC AF.
	 */
	public static byte[] StringToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * Upper-case hex with no separators: FA 7F CC AF gives "FA7FCCAF".
	 */
	public static String BytesToString(byte[] bytes) {
		StringBuilder text = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			text.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return text.toString();
	}
}
