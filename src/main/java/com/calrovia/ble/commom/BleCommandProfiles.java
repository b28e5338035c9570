/*
 * Builds every phone-to-device payload as a hex string and turns it into bytes once at the end.
 * toPayload puts the PacketProfile command in front as two hex digits and hands the text to
 * BleToolsCenter.decodeHex. Numbers are fitted to a width with toHex, and times go through
 * toTimeHex, which splits "HH:mm" into an hour byte and a minute byte. Every builder returns a new
 * array and keeps no state.
 */
package com.calrovia.ble.commom;

import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.protocol.pedometer.common.DatatypeFormater;

import java.util.List;

/**
 * Payloads the phone sends to an A5 pedometer. Each starts with its PacketProfile command byte;
 * DataPackageHandler frames it.
 */
public class BleCommandProfiles {

	/**
	 * Acknowledgement of a device packet: command, status ("01" success, "00" failure), the
	 * acknowledged command in hex
	 */
	public static byte[] getNormalResponsePackage(String status, String command) {
		// The command argument is hex text, not a number: status "01" with command "57" gives the
		// payload 00 01 57.
		return toPayload(PacketProfile.PEDOMETER_NORMAL_RESPONSE, status + DatatypeFormater.formatWithFixedLength(command, 2));
	}

	/**
	 * Answer to the login request: command, status
	 */
	public static byte[] getAuthResponseCommand(String status) {
		return toPayload(PacketProfile.PEDOMETER_AUTH_RESPONSE, status);
	}

	/**
	 * Command, weight and height (DatatypeFormater floats), target state, week target steps (4
	 * bytes), previous device steps (4 bytes), clear-data and heart-rate flags, then the hour and
	 * minute of the start and end of the time without heart-rate detection
	 */
	public static byte[] getPedometerUserInfoByte(PedometerUserInfo userInfo) {
		// The append order below defines the wire layout, so reordering these lines changes what
		// the device reads.
		StringBuilder hex = new StringBuilder();
		hex.append(DatatypeFormater.floatToHexString(userInfo.getWeight()));
		hex.append(DatatypeFormater.floatToHexString(userInfo.getHeight()));
		// A null target state throws NullPointerException here, before anything is sent.
		hex.append(toHex(userInfo.getTargetState().ordinal(), 2));
		hex.append(toHex(userInfo.getWeekTargetSteps(), 8));
		hex.append(toHex(userInfo.getPreviousDeviceSteps(), 8));
		hex.append(toHex(userInfo.isClearData() ? 1 : 0, 2));
		hex.append(toHex(userInfo.isEnableHeartRateDetect() ? 1 : 0, 2));
		hex.append(toTimeHex(userInfo.getDisableDetectStartTime()));
		hex.append(toTimeHex(userInfo.getDisableDetectEndTime()));
		return toPayload(PacketProfile.PUSH_USER_INFO_TO_PEDOMETER, hex.toString());
	}

	/**
	 * Command, anti-lost flag
	 */
	public static byte[] getAntiLostInfoCommand(PedometerAntiLostInfo antiLostInfo) {
		return toPayload(PacketProfile.PUSH_ANTI_LOST_TO_PEDOMETER, toHex(antiLostInfo.isEnableAntiLost() ? 1 : 0, 2));
	}

	/**
	 * Command, 0x01, the number of clocks, then the hour and minute of each
	 */
	public static byte[] getPedometerAlarmClockCommand(List<PedometerAlarmClock> alarmClocks) {
		// The 01 before the count never changes; one clock at 07:30 gives 71 01 01 07 1e. An empty
		// list sends a zero count, and a null list throws NullPointerException.
		StringBuilder hex = new StringBuilder("01").append(toHex(alarmClocks.size(), 2));
		for (PedometerAlarmClock alarmClock : alarmClocks) {
			hex.append(toTimeHex(alarmClock.getAlarmTime()));
		}
		return toPayload(PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER, hex.toString());
	}

	/**
	 * Command, 0x01, the number of reminders, then for each the hour and minute of its start and
	 * end and its interval in minutes (2 bytes)
	 */
	public static byte[] getSedentaryReminderInfoCommand(List<PedometerSedentaryInfo> sedentaryInfos) {
		// Each reminder adds six bytes. An empty list sends 73 01 00, and 09:00 to 18:00 every 60
		// minutes adds 09 00 12 00 00 3c.
		StringBuilder hex = new StringBuilder("01").append(toHex(sedentaryInfos.size(), 2));
		for (PedometerSedentaryInfo sedentaryInfo : sedentaryInfos) {
			hex.append(toTimeHex(sedentaryInfo.getStartTime()));
			hex.append(toTimeHex(sedentaryInfo.getEndTime()));
			hex.append(toHex(sedentaryInfo.getReminderInterval(), 4));
		}
		return toPayload(PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER, hex.toString());
	}

	/**
	 * The hour of an "HH:mm" time; 0 for no time
	 */
	public static int getTimeHourValue(String time) {
		// Spaces around the hour are trimmed, so " 7 :05" gives 7; a non-numeric hour throws
		// NumberFormatException.
		return time == null ? 0 : Integer.parseInt(time.split(":")[0].trim());
	}

	/**
	 * The minute of an "HH:mm" time; 0 for no time
	 */
	public static int getTimeMinuteValue(String time) {
		// Needs a colon: "0730" has no second part and throws ArrayIndexOutOfBoundsException.
		return time == null ? 0 : Integer.parseInt(time.split(":")[1].trim());
	}

	private static String toTimeHex(String time) {
		// The hour and minute go out as one byte each: "07:30" gives "071e", and null gives
		// "0000".
		return toHex(getTimeHourValue(time), 2) + toHex(getTimeMinuteValue(time), 2);
	}

	private static String toHex(int value, int fixedLength) {
		// Integer.toHexString gives eight two's-complement digits for negatives, so -1 is
		// "ffffffff" before it is fitted to the width.
		return DatatypeFormater.formatWithFixedLength(Integer.toHexString(value), fixedLength);
	}

	private static byte[] toPayload(PacketProfile command, String hexBody) {
		// The command byte goes first. decodeHex throws if the combined text has an odd number of
		// hex digits or a non-hex character.
		String hex = toHex(command.getCommndValue(), 2) + hexBody;
		return BleToolsCenter.decodeHex(hex.toCharArray());
	}
}
