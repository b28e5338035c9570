/*
 * Runs the A5 pedometer protocol end to end through the handler in a PedometerSession: connecting,
 * reading device info, enabling indications, login, data packets, pushing settings, and call
 * messages over the ANCS channel. PedometerSession.frame builds the pedometer's frames from a
 * sequence and a payload. phoneWrites lists each write by the phone as a prefix plus a hex
 * payload, so a reply shows which sequence it answers. What the handler passes on depends on the
 * service type stored for ADDRESS: USER_DEFINED by default refuses call messages, ALL also opens
 * the caller service, and CALL_SERVICE refuses settings.
 */
package com.calrovia.ble.protocol.pedometer;

import static com.calrovia.ble.testing.PedometerSession.ADDRESS;
import static com.calrovia.ble.testing.PedometerSession.BROADCAST_ID;
import static com.calrovia.ble.testing.PedometerSession.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PhoneState;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.info.setting.HeartRateDetectionInfo;
import com.calrovia.ble.info.setting.PedometerAlarmClockSetting;
import com.calrovia.ble.info.setting.PedometerSedentarySetting;
import com.calrovia.ble.info.setting.SettingType;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.stubs.StandInPedometer;
import com.calrovia.ble.testing.PedometerSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PedometerProtocolHandlerTest {
	// one measurement record: 100 steps at utc 0x5f5e1000, 12.34 examount, 12.3 calories, 30 min,
	// 80 distance, status a5, voltage 32
	private static final String MEASUREMENT = "57000000645f5e1000fe0004d2ff00007b001e0050a532";
	/**
	 * The reply payload to the device info request when no PedometerUserInfo is stored.
	 */
	private static final String DEFAULT_USER_INFO = "70ff0002bcfe0000af00000186a000000000000108001600";

	private PedometerSession session;

	@Before
	public void setUp() {
		session = new PedometerSession();
	}

	@Test
	public void connectsByAddressAndReadsTheDeviceInfo() throws Exception {
		session.connect();
	}

	@Test
	public void connectsABluetoothDeviceAndReadsTheDeviceInfo() throws Exception {
		session.handler.connectBluetoothDevice(ADDRESS, session.pedometer.getDevice(), session.device,
				ProtocolClassifier.initBleMessageQueue("A5", session.device, null, null, null, null, null, ManagerStatus.DATA_RECEIVE));
		// A successful connection is reported first, then the device info line. In that line,
		// 169552957 is "0A1B2C3D" read as a hexadecimal number.
		session.events.expect("state CONNECTED_SUCCESS " + ADDRESS + " " + BROADCAST_ID);
		session.events.expect("info Calrovia PM-A5 0A1B2C3D 169552957 H1 F2 S3 A5");
	}

	@Test
	public void answersTheLoginRequestSentAfterNotificationsAreOn() throws Exception {
		session.connectAndLogIn();
		// The reply to a login carries the request's sequence 0001; its second byte is 01 here and
		// 00 when the CRC is bad.
		assertEquals(Arrays.asList("0001 0301"), session.phoneWrites());
	}

	@Test
	public void answersTheLoginRequestSentWhileNotificationsAreBeingSet() throws Exception {
		// The login frame goes out the moment indications are enabled, while the handler is still
		// setting up. It must still be answered, under sequence 0009.
		session.pedometer.sendWhenEnabled(StandInPedometer.A5_INDICATE_CHARACTERISTIC, PedometerSession.frame("0009", "02"));
		session.connect();
		session.waitForWrites(1);
		assertEquals(Arrays.asList("0009 0301"), session.phoneWrites());
	}

	@Test
	public void answersAnEarlyLoginRequestWhenTheCallServiceIsOpenedToo() throws Exception {
		// With ALL the caller service opens as well. The early login is answered once, and a later
		// device info request still gets the default reply.
		session.settings.setDeviceEanableService(ADDRESS, GattServiceType.ALL);
		session.pedometer.sendWhenEnabled(StandInPedometer.A5_INDICATE_CHARACTERISTIC, PedometerSession.frame("0009", "02"));
		session.connect();
		session.events.expect("caller AVAILABLE " + ADDRESS);
		session.waitForWrites(1);
		session.send("0007", "50");
		session.waitForWrites(3);
		assertEquals(Arrays.asList("0009 0301", "0007 " + DEFAULT_USER_INFO), session.phoneWrites());
	}

	@Test
	public void refusesALoginRequestWithABadCrc() throws Exception {
		session.connect();
		// corrupted breaks the CRC, so the login is answered 0300 instead of 0301.
		session.pedometer.sendFrames(StandInPedometer.A5_INDICATE_CHARACTERISTIC, corrupted(PedometerSession.frame("0005", "0201")));
		session.waitForWrites(1);
		assertEquals(Arrays.asList("0005 0300"), session.phoneWrites());
	}

	@Test
	public void acknowledgesEachDataPacketAndHandsItOnWhole() throws Exception {
		session.connectAndLogIn();
		// Each packet is acknowledged under its own sequence with 0001 and its command byte (57,
		// then 5a). It is then passed on whole as a data event named by its PacketProfile.
		session.send("0002", MEASUREMENT);
		session.events.expect("data PEDOMETER_MEASUREMENT_PER_TIME " + MEASUREMENT);
		session.send("0003", "5a5f5e10005f5e1e100010");
		session.events.expect("data PEDOMETER_SWIMMING_DATA 5a5f5e10005f5e1e100010");
		session.waitForWrites(3);
		assertEquals(Arrays.asList("0001 0301", "0002 000157", "0003 00015a"), session.phoneWrites());
	}

	@Test
	public void answersADataPacketWithABadCrcWithAFailureAndDropsIt() throws Exception {
		session.connectAndLogIn();
		// With a bad CRC the acknowledgement carries 00 instead of 01, and no data event is
		// raised.
		session.pedometer.sendFrames(StandInPedometer.A5_INDICATE_CHARACTERISTIC, corrupted(PedometerSession.frame("0004", MEASUREMENT)));
		session.waitForWrites(2);
		assertEquals(Arrays.asList("0001 0301", "0004 000057"), session.phoneWrites());
		session.events.expectNone();
	}

	@Test
	public void answersTheDeviceInfoRequestWithTheDefaultUserInfo() throws Exception {
		session.connectAndLogIn();
		session.send("0007", "50");
		session.waitForWrites(3);
		assertEquals(Arrays.asList("0001 0301", "0007 " + DEFAULT_USER_INFO), session.phoneWrites());
	}

	@Test
	public void answersTheDeviceInfoRequestWithTheStoredUserInfoThenEveryStoredSetting() throws Exception {
		// ALL must be set before connecting so that the stored call message and the settings are
		// all allowed through.
		session.settings.setDeviceEanableService(ADDRESS, GattServiceType.ALL);
		session.connectAndLogIn();
		PedometerUserInfo userInfo = new PedometerUserInfo();
		userInfo.setMacAddress(ADDRESS);
		userInfo.setWeight(65.5f);
		userInfo.setHeight(1.8f);
		userInfo.setTargetState(com.calrovia.ble.bean.PedometerTargetState.STEP);
		userInfo.setWeekTargetSteps(70000);
		userInfo.setPreviousDeviceSteps(12);
		userInfo.setClearData(true);
		userInfo.setDisableDetectStartTime("23:30");
		userInfo.setDisableDetectEndTime("06:15");
		// Everything is stored as NEW, so nothing is pushed yet. The device info request then
		// triggers all of it.
		session.settings.setPedometerUserInfo(userInfo, SettingType.NEW);
		session.settings.setPhoneStateMessage(ADDRESS, call("12345", PhoneState.RINGING), SettingType.NEW);
		session.settings.setAntiLostInfo(ADDRESS, antiLost(), SettingType.NEW);
		session.settings.setSedentarySetting(ADDRESS, sedentary(true), SettingType.NEW);
		session.settings.setAlarmClockSetting(ADDRESS, alarm(true), SettingType.NEW);
		session.settings.setHeartRateDetectionInfo(ADDRESS, heartRate(false), SettingType.NEW);

		// The reply to the device info request is built from the stored PedometerUserInfo instead
		// of DEFAULT_USER_INFO. It is followed by the call message, then anti-lost (72), sedentary
		// (73), alarm (71) and heart rate (74), with the same prefixes as in
		// pushesSettingsUpdatedWhileConnected.
		session.send("0007", "50");
		session.waitForWrites(8);
		assertEquals(Arrays.asList("0001 0301", "0007 70ff00028fff0000120000011170" + "0000000c0100171e060f",
				"a601 0109010105313233343503", "8000 7201", "8000 73010108001200003c", "8000 710101071e", "8000 740016000700"),
				session.phoneWrites());
	}

	@Test
	public void pushesSettingsUpdatedWhileConnected() throws Exception {
		session.connectAndLogIn();
		// Each UPDATE is pushed at once and in call order, so turning alarm and sedentary off and
		// then on gives two writes each.
		session.settings.setAlarmClockSetting(ADDRESS, alarm(false), SettingType.UPDATE);
		session.settings.setAlarmClockSetting(ADDRESS, alarm(true), SettingType.UPDATE);
		session.settings.setSedentarySetting(ADDRESS, sedentary(false), SettingType.UPDATE);
		session.settings.setSedentarySetting(ADDRESS, sedentary(true), SettingType.UPDATE);
		session.settings.setAntiLostInfo(ADDRESS, antiLost(), SettingType.UPDATE);
		session.settings.setHeartRateDetectionInfo(ADDRESS, heartRate(true), SettingType.UPDATE);
		session.settings.setPedometerUserInfo(new PedometerUserInfo(), SettingType.UPDATE);
		session.waitForWrites(7);
		// The pause lets any late write arrive before the exact list is compared.
		Thread.sleep(200);
		assertEquals(Arrays.asList("0001 0301", "8000 710100", "8000 710101071e", "8000 730100", "8000 73010108001200003c",
				"8000 7201", "8000 740100000000"), session.phoneWrites());
	}

	@Test
	public void refusesSettingsForACallServiceOnlyDevice() throws Exception {
		session.connectAndLogIn();
		// Switching to CALL_SERVICE after login makes the handler drop every setting update. Only
		// the login reply may remain after the pause.
		session.settings.setDeviceEanableService(ADDRESS, GattServiceType.CALL_SERVICE);
		session.settings.setAlarmClockSetting(ADDRESS, alarm(true), SettingType.UPDATE);
		session.settings.setSedentarySetting(ADDRESS, sedentary(true), SettingType.UPDATE);
		session.settings.setAntiLostInfo(ADDRESS, antiLost(), SettingType.UPDATE);
		session.settings.setHeartRateDetectionInfo(ADDRESS, heartRate(true), SettingType.UPDATE);
		Thread.sleep(300);
		assertEquals(Arrays.asList("0001 0301"), session.phoneWrites());
	}

	@Test
	public void sendsCallMessagesThroughTheAncsChannel() throws Exception {
		session.settings.setDeviceEanableService(ADDRESS, GattServiceType.ALL);
		session.connect();
		session.events.expect("caller AVAILABLE " + ADDRESS);
		// The RINGING and IDLE messages go out on the call characteristic in order. Disconnecting
		// then reports DISCONNECTED before caller UNAVAILABLE.
		session.settings.setPhoneStateMessage(ADDRESS, call("12345", PhoneState.RINGING), SettingType.UPDATE);
		session.settings.setPhoneStateMessage(ADDRESS, call(null, PhoneState.IDLE), SettingType.UPDATE);
		session.waitForWrites(2);
		assertEquals(Arrays.asList("a601 0109010105313233343503", "a601 010401020003"), session.phoneWrites());
		session.handler.disconnectWithDevice();
		session.events.expect("state DISCONNECTED " + ADDRESS + " " + BROADCAST_ID);
		session.events.expect("caller UNAVAILABLE " + ADDRESS);
	}

	@Test
	public void givesUpAfterThreeMoreTriesWhenDiscoveryKeepsFailing() throws Exception {
		session.pedometer.failServiceDiscovery();
		session.handler.connectWithDevice(session.device, ADDRESS,
				ProtocolClassifier.initBleMessageQueue("A5", session.device, null, null, null, null, null, ManagerStatus.DATA_RECEIVE));
		session.events.expect("state CONNECTED_FAILED " + ADDRESS + " " + BROADCAST_ID);
		session.events.expect("state DISCONNECTED " + ADDRESS + " " + BROADCAST_ID);
		// Four GATT connections means the first try plus three retries, reported as
		// CONNECTED_FAILED followed by DISCONNECTED.
		assertEquals(4, shadowOf(session.pedometer.getDevice()).getBluetoothGatts().size());
	}

	@Test
	public void sendsAStoredCallMessageOnceNotificationsAreOn() throws Exception {
		session.settings.setDeviceEanableService(ADDRESS, GattServiceType.ALL);
		// A NEW call message stored before connecting is written once notifications are on, even
		// though no login took place.
		session.settings.setPhoneStateMessage(ADDRESS, call("12345", PhoneState.RINGING), SettingType.NEW);
		session.connect();
		session.waitForWrites(1);
		assertEquals(Arrays.asList("a601 0109010105313233343503"), session.phoneWrites());
	}

	@Test
	public void refusesCallMessagesForAUserDefinedDevice() throws Exception {
		session.connectAndLogIn();
		// Under the default USER_DEFINED type, call messages are never written.
		session.settings.setPhoneStateMessage(ADDRESS, call("12345", PhoneState.RINGING), SettingType.UPDATE);
		Thread.sleep(300);
		assertEquals(Arrays.asList("0001 0301"), session.phoneWrites());
	}

	@Test
	public void endsTheSessionWhenTheDeviceDropsTheLink() throws Exception {
		session.connectAndLogIn();
		// After the device drops the link the handler reports DISCONNECTED. A new connect must
		// then go through like a first one.
		session.pedometer.dropLink();
		session.events.expect("state DISCONNECTED " + ADDRESS + " " + BROADCAST_ID);
		Thread.sleep(200); // the handler frees itself right after it reports
		session.connect();
	}

	@Test
	public void disconnectsBeforeAnyDeviceWasConnected() throws Exception {
		// Disconnecting while nothing is connected must leave the handler able to connect
		// normally.
		session.handler.disconnectWithDevice();
		session.connect();
	}

	private static byte[] corrupted(byte[] frames) {
		// Flips the lowest bit of the last byte in place, which changes the caller's array, so the
		// CRC check fails while the length and leading bytes stay intact.
		frames[frames.length - 1] ^= 0x01;
		return frames;
	}

	/**
	 * Only the anti-lost switch is set, so its write does not depend on other fields.
	 */
	private static PedometerAntiLostInfo antiLost() {
		PedometerAntiLostInfo antiLost = new PedometerAntiLostInfo();
		antiLost.setEnableAntiLost(true);
		return antiLost;
	}

	/**
	 * Times and the interval are fixed so the expected bytes stay stable; only the enable flag
	 * varies between calls.
	 */
	private static PedometerSedentarySetting sedentary(boolean enable) {
		PedometerSedentaryInfo info = new PedometerSedentaryInfo();
		info.setStartTime("08:00");
		info.setEndTime("18:00");
		info.setReminderInterval(60);
		PedometerSedentarySetting setting = new PedometerSedentarySetting();
		setting.setEnable(enable);
		setting.setSedentaryInfos(Collections.singletonList(info));
		return setting;
	}

	private static PedometerAlarmClockSetting alarm(boolean enable) {
		PedometerAlarmClock clock = new PedometerAlarmClock();
		clock.setAlarmTime("07:30");
		PedometerAlarmClockSetting setting = new PedometerAlarmClockSetting();
		setting.setEnable(enable);
		setting.setAlarmClocks(Collections.singletonList(clock));
		return setting;
	}

	/**
	 * The detection window runs from 22:00 to 07:00, across midnight.
	 */
	private static HeartRateDetectionInfo heartRate(boolean enable) {
		HeartRateDetectionInfo info = new HeartRateDetectionInfo();
		info.setEnableSwitch(enable);
		info.setStartTime("22:00");
		info.setEndTime("07:00");
		return info;
	}
}
