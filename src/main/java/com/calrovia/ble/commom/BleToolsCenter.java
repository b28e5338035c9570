/*
 * Static helpers with no state: hex text to and from bytes, ASCII characteristic values to
 * strings, and lookups from a service UUID or a command byte to the SDK's enums.
 * BleCommandProfiles and the example rely on decodeHex and byte2hexString agreeing that two hex
 * characters make one byte.
 */
package com.calrovia.ble.commom;

import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.protocol.ProtocolType;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Conversions shared by the protocol handlers
 */
public class BleToolsCenter {

	/**
	 * Lower-case digits, so byte2hexString output matches Integer.toHexString output character for
	 * character.
	 */
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * The 16-bit short form of a Bluetooth UUID: 0000a501-0000-1000-8000-00805f9b34fb gives
	 * "a501"; null gives null
	 */
	public static String getLogogram(UUID uuid) {
		if (uuid == null) {
			return null;
		}
		// Characters 4 to 7 of the canonical 36-character form are the 16-bit part.
		return uuid.toString().substring(4, 8);
	}

	/**
	 * Hex characters to bytes, two characters a byte
	 */
	public static byte[] decodeHex(char[] data) {
		// An odd length is rejected before any byte is written, so "abc" fails at once;
		// Character.digit accepts both upper and lower case.
		if ((data.length & 0x01) != 0) {
			throw new IllegalArgumentException("Odd number of hex characters: " + data.length);
		}
		byte[] out = new byte[data.length / 2];
		for (int i = 0; i < out.length; i++) {
			int high = Character.digit(data[2 * i], 16);
			int low = Character.digit(data[2 * i + 1], 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Illegal hex character at " + (2 * i));
			}
			// "4f" gives 0x4f. Values above 0x7f become negative bytes, so "ff" gives -1.
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}

	/**
	 * Bytes to lower-case hex, two characters a byte
	 */
	public static String byte2hexString(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The mask after the shift undoes sign extension: byte -1 shifts to -1, the mask
			// leaves 15, and the pair comes out as "ff".
			hex.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
		}
		return hex.toString();
	}

	/**
	 * Bytes to upper-case hex, for the log
	 */
	public static String byte2hex(byte[] data) {
		String hex = byte2hexString(data);
		return hex == null ? null : hex.toUpperCase();
	}

	/**
	 * ASCII bytes, as a device information characteristic holds them, to text; trailing NULs
	 * are dropped
	 */
	public static String asciiCodeBytes2String(byte[] data) {
		if (data == null) {
			return null;
		}
		int length = data.length;
		// A value of only NULs gives an empty string; NULs inside the text are kept.
		while (length > 0 && data[length - 1] == 0) {
			length--;
		}
		return new String(data, 0, length, Charset.forName("US-ASCII"));
	}

	/**
	 * The protocol that a device service speaks, or null for a service the SDK doesn't know
	 */
	public static ProtocolType getProtocolTypeByServiceUUID(UUID serviceUUID) {
		if (GattServiceConstants.PEDOMETER_SERVICE_UUID_A5.equals(serviceUUID)) {
			return ProtocolType.A5;
		}
		return null;
	}

	/**
	 * The packet type of a command value, or null for a command the SDK doesn't know
	 */
	public static PacketProfile getCommandCode(int commandValue) {
		// A linear scan over values(). Each command value appears once, so at most one profile can
		// match.
		for (PacketProfile profile : PacketProfile.values()) {
			if (profile.getCommndValue() == commandValue) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * How many users a device keeps: an A5 pedometer, whatever its firmware, serves one
	 */
	public static int getMaxUserNumberFromDevice(String firmwareVersion, String deviceType) {
		// Both arguments are ignored.
		return 1;
	}
}
