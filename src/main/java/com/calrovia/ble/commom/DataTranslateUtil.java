/*
 * Turns a reported serial number into a device ID and then into a decimal device SN. Each step
 * returns null rather than throwing when its input is empty or not hex.
 */
package com.calrovia.ble.commom;

import java.math.BigInteger;

/**
 * Device identities derived from the serial number that a device reports
 */
public class DataTranslateUtil {

	/**
	 * The device ID is the serial number, a hex string, trimmed and in upper case
	 */
	public static String getDeviceIDfromSerialNumber(String serialNumber) {
		if (serialNumber == null || serialNumber.trim().length() == 0) {
			return null;
		}
		return serialNumber.trim().toUpperCase();
	}

	/**
	 * The device SN is the device ID in decimal, or null when the ID is not hex
	 */
	public static String translateDeviceIDtoDeviceSN(String deviceId) {
		if (deviceId == null) {
			return null;
		}
		try {
			// For example, the ID "1F" becomes "31".
			return new BigInteger(deviceId, 16).toString();
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
