package com.galdarix.internet.conditioner.v2.app.common;

/**
 * Byte conversions for the device protocol.
 */
public class ByteUtil {

	/**
	 * The first 4 bytes as a big-endian int (b[0] is the most significant).
	 */
	public static int bytes2IntBE(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

}
