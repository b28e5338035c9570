/*
 * Checks the static helpers of BleToolsCenter, DataTranslateUtil, LsDeviceProfiles and
 * BleCommandProfiles by comparing fixed inputs with exact expected outputs, with no Android
 * runtime involved. Each test stands alone and shares no state with the others.
 */
package com.calrovia.ble.commom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.protocol.ProtocolType;

import org.junit.Test;

import java.util.UUID;

public class BleToolsCenterTest {

	@Test
	public void convertsBetweenBytesAndHex() {
		// Bytes 0xa5 and 0x80 are negative as Java bytes, so the expected "00a57f80" shows two
		// lowercase digits per byte with no sign extension. decodeHex is given mixed case and must
		// still return the same array.
		byte[] bytes = { 0x00, (byte) 0xa5, 0x7f, (byte) 0x80 };
		assertEquals("00a57f80", BleToolsCenter.byte2hexString(bytes));
		assertArrayEquals(bytes, BleToolsCenter.decodeHex("00A57f80".toCharArray()));
		// The two trailing zero bytes are expected to be dropped from the text.
		assertEquals("PM-A5", BleToolsCenter.asciiCodeBytes2String(new byte[] { 'P', 'M', '-', 'A', '5', 0, 0 }));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAnOddNumberOfHexCharacters() {
		// Three characters cannot be split into whole byte pairs, so decodeHex must throw.
		BleToolsCenter.decodeHex("a50".toCharArray());
	}

	@Test
	public void namesServicesCommandsAndDevices() {
		assertEquals("a501", BleToolsCenter.getLogogram(UUID.fromString("0000a501-0000-1000-8000-00805f9b34fb")));
		assertNull(BleToolsCenter.getLogogram(null));
		assertEquals(ProtocolType.A5, BleToolsCenter.getProtocolTypeByServiceUUID(GattServiceConstants.PEDOMETER_SERVICE_UUID_A5));
		assertNull(BleToolsCenter.getProtocolTypeByServiceUUID(GattServiceConstants.DEVICEINFO_SERVICE_UUID));
		assertEquals(PacketProfile.PEDOMETER_MEASUREMENT_PER_TIME, BleToolsCenter.getCommandCode(0x57));
		assertNull(BleToolsCenter.getCommandCode(0xee));
		// The serial number has spaces around it, and the result is still expected to come back as
		// the decimal text shown.
		assertEquals("1311768467294899695", DataTranslateUtil.translateDeviceIDtoDeviceSN(DataTranslateUtil.getDeviceIDfromSerialNumber(" 1234567890abcdef ")));
		// Input that is not a device ID is expected to give null rather than throw.
		assertNull(DataTranslateUtil.translateDeviceIDtoDeviceSN("SN-1"));
		assertEquals(true, LsDeviceProfiles.newInstance().isDeviceServiceUUID("0000A500-0000-1000-8000-00805F9B34FB"));
		assertEquals(false, LsDeviceProfiles.newInstance().isDeviceServiceUUID(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID.toString()));
	}

	@Test
	public void buildsPayloadsThatStartWithTheirCommand() {
		// The expected bytes are 00, then the first argument, then the second, so ("01", "57")
		// gives 000157 and the one-digit "5" is padded to 05.
		assertEquals("000157", BleToolsCenter.byte2hexString(BleCommandProfiles.getNormalResponsePackage("01", "57")));
		assertEquals("000005", BleToolsCenter.byte2hexString(BleCommandProfiles.getNormalResponsePackage("00", "5")));
		assertEquals("0300", BleToolsCenter.byte2hexString(BleCommandProfiles.getAuthResponseCommand("00")));
		// "23:05" is split at the colon into hour 23 and minute 5, with the leading zero dropped.
		assertEquals(23, BleCommandProfiles.getTimeHourValue("23:05"));
		assertEquals(5, BleCommandProfiles.getTimeMinuteValue("23:05"));
	}
}
