/*
 * Maps each A5 command byte to a packet type. getCommandCode scans values() for the number that a
 * payload starts with, and BleCommandProfiles.toPayload writes a profile's value as the first two
 * hex digits of every phone payload. Values 0x50 to 0x5A are device uploads, and 0x70 to 0x74 are
 * pushes from the phone.
 */
package com.calrovia.ble;

/**
 * A5 packet types; each payload starts with its one-byte command value
 */
public enum PacketProfile {
	//phone's acknowledgement of a device packet: command, status, acknowledged command
	PEDOMETER_NORMAL_RESPONSE(0x00),
	//device asks to log in after notifications are set
	PEDOMETER_LOGIN_REQUEST(0x02),
	//phone's answer to the login request: command, status
	PEDOMETER_AUTH_RESPONSE(0x03),
	//device information upload, answered with the user info and the stored settings
	PEDOMETER_DEVIE_INFO(0x50),
	//measurement records with sending period 0
	PEDOMETER_MEASUREMENT_DATA(0x51),
	//run-length sleep levels
	PEDOMETER_SLEEP_DATA(0x52),
	//heart rates
	PEDOMETER_HEART_RATE_DATA(0x53),
	//measurement records with sending period 1
	PEDOMETER_MEASUREMENT_PER_TIME(0x57),
	//steps counted in 20-second slots
	PEDOMETER_20_SECOND_STEPS(0x59),
	//swimming session
	PEDOMETER_SWIMMING_DATA(0x5A),
	/**
	 * BleCommandProfiles builds 0x70 user info, 0x71 alarm, 0x72 anti-lost and 0x73 sedentary
	 * payloads.
	 */
	PUSH_USER_INFO_TO_PEDOMETER(0x70),
	PUSH_ALARM_CLOCK_TO_PEDOMETER(0x71),
	PUSH_ANTI_LOST_TO_PEDOMETER(0x72),
	PUSH_SEDENTARY_TO_PEDOMETER(0x73),
	PUSH_HEART_RATE_DETECTION_PEDOMETER(0x74);

	/**
	 * Keep each value within one byte, since payloads carry it as two hex digits.
	 */
	private final int commndValue;

	private PacketProfile(int commndValue) {
		this.commndValue = commndValue;
	}

	public int getCommndValue() {
		return commndValue;
	}
}
