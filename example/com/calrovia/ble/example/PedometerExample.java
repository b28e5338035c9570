/*
 * Runs one A5 pedometer session end to end under Robolectric. It turns on the shadow Bluetooth
 * adapter, builds the pedometer object and a PedometerProtocolHandler that shares an
 * InfoSettingsManager with the test, and connects. The listener puts device info and uploads into
 * the heard queue, and next() takes them off it with a timeout, so the test thread waits for
 * callbacks instead of polling them. Device packets go in through sendFrames, and the phone's
 * replies are found by counting writes with waitForWrites. The steps run in a fixed order (login,
 * alarm push, upload, acknowledgement) because the write indexes read later rely on that order.
 */
package com.calrovia.ble.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.calrovia.ble.CallerServiceState;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerBatching;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.commom.HandlerMessage;
import com.calrovia.ble.info.setting.InfoSettingsManager;
import com.calrovia.ble.info.setting.PedometerAlarmClockSetting;
import com.calrovia.ble.info.setting.SettingType;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.protocol.pedometer.OnPedometerProtocolListener;
import com.calrovia.ble.protocol.pedometer.PedometerProtocolHandler;
import com.calrovia.ble.protocol.pedometer.common.DataPackageHandler;
import com.calrovia.ble.protocol.pedometer.common.DatatypeFormater;
import com.calrovia.ble.raw.DataWrapper;
import com.calrovia.ble.stubs.StandInPedometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An app's part, with Robolectric as its Android host and the stand-in pedometer as the device:
 * connect, read the device information, push an alarm clock, take one uploaded measurement,
 * decode it and disconnect. Run it with: mvn -q test -Dtest=PedometerExample
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerExample {
	/**
	 * The same MAC goes to the pedometer object, the LsDeviceInfo, connectWithDevice and
	 * setAlarmClockSetting; keep them equal when changing it.
	 */
	private static final String ADDRESS = "C0:11:22:33:44:55";

	/**
	 * Listener callbacks add events here, and next() takes them in arrival order. Device info
	 * arrives as an LsDeviceInfo and an upload as Object[] {device, hex data, profile}, so callers
	 * cast by position.
	 */
	private final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The adapter is enabled before the pedometer object and the handler are created.
		shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		StandInPedometer pedometer = new StandInPedometer(context, ADDRESS, "Calrovia", "PM-A5", "00A1B2C3", "H1.0", "F2.1", "S3.2");

		InfoSettingsManager settings = new InfoSettingsManager();
		PedometerProtocolHandler handler = new PedometerProtocolHandler(context, settings);
		handler.registerBlePeripheralListener(new OnPedometerProtocolListener() {
			public void onReceivedDeviceInfo(LsDeviceInfo deviceInfo) {
				heard.add(deviceInfo);
			}

			public void onDeviceConnectStateChange(DeviceConnectState connectState, String macAddress, String broadcastId) {
				print("connect state " + connectState + " of " + macAddress + " (broadcast ID " + broadcastId + ")");
			}

			public void onReceiveedMeasuredDataFromDeviceA5(LsDeviceInfo deviceInfo, String data, PacketProfile profile) {
				heard.add(new Object[] { deviceInfo, data, profile });
			}

			public void onCallerServiceState(String macAddress, CallerServiceState serviceState) {
			}
		});

		LsDeviceInfo device = new LsDeviceInfo();
		device.setMacAddress(ADDRESS);
		device.setBroadcastID("A1B2C3");
		// The queue is built for protocol A5 in DATA_RECEIVE mode. The next event is cast to
		// LsDeviceInfo, so it fails if an upload arrives before the device info.
		handler.connectWithDevice(device, ADDRESS,
				ProtocolClassifier.initBleMessageQueue("A5", device, null, null, null, null, null, ManagerStatus.DATA_RECEIVE));
		LsDeviceInfo info = (LsDeviceInfo) next();
		print("device info: " + info.getManufactureName() + " " + info.getModelNumber() + ", device ID " + info.getDeviceId()
				+ ", SN " + info.getDeviceSn() + ", hardware " + info.getHardwareVersion() + ", firmware "
				+ info.getFirmwareVersion() + ", software " + info.getSoftwareVersion() + ", protocol " + info.getProtocolType());

		// the pedometer asks to log in once its indications are on, and the phone answers
		while (!pedometer.sendFrames(StandInPedometer.A5_INDICATE_CHARACTERISTIC, frames("0001", "02"))) {
			// Retries every 10 ms until sendFrames returns true and has no limit of its own;
			// payload 0x02 is the PEDOMETER_LOGIN_REQUEST command, sent with serial 0001.
			Thread.sleep(10);
		}
		// Write 1 is the phone's login answer. waitForWrites gives up silently after about ten
		// seconds, so a missing write shows up later as an index error, not here.
		waitForWrites(pedometer, 1);

		PedometerAlarmClock alarm = new PedometerAlarmClock();
		alarm.setAlarmTime("07:30");
		PedometerAlarmClockSetting alarmSetting = new PedometerAlarmClockSetting();
		alarmSetting.setEnable(true);
		alarmSetting.setAlarmClocks(Collections.singletonList(alarm));
		// No explicit send follows: the test expects the alarm as the second write after this
		// UPDATE and reads it at index 1.
		settings.setAlarmClockSetting(ADDRESS, alarmSetting, SettingType.UPDATE);
		waitForWrites(pedometer, 2);
		// Index 0 is the login answer and index 1 the alarm. By getPedometerAlarmClockCommand, the
		// alarm payload for 07:30 is 71 01 01 07 1e inside its frame.
		List<byte[]> written = pedometer.getWrites(GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID);
		print("pushed " + alarmSetting + ", the pedometer received frame " + BleToolsCenter.byte2hexString(written.get(1)));

		// the pedometer uploads one measurement: 8642 steps at 1765000000, 3.25 examount,
		// 212.5 calories, 95 minutes, 6120 distance, status 0x62, voltage 0x46
		String measurement = "57" + hex(8642, 8) + hex(1765000000, 8) + DatatypeFormater.floatToHexString(3.25f)
				+ DatatypeFormater.floatToHexString(212.5f) + hex(95, 4) + hex(6120, 4) + "62" + "46";
		// The payload is 0x57 (PEDOMETER_MEASUREMENT_PER_TIME), then steps 000021c2, the UTC in
		// eight hex digits, two DatatypeFormater floats, minutes 005f, distance 17e8 and the two
		// trailing bytes. Serial 0002 follows the login's 0001.
		pedometer.sendFrames(StandInPedometer.A5_INDICATE_CHARACTERISTIC, frames("0002", measurement));
		// Index 1 is the upload's hex data string and index 2 its PacketProfile, in the order the
		// listener built the array.
		Object[] upload = (Object[]) next();
		print("uploaded " + upload[2] + ": " + upload[1]);
		HandlerMessage message = new HandlerMessage();
		message.setLsDevice((LsDeviceInfo) upload[0]);
		message.setData(upload[1]);
		// wrapToList reads the device and the data from a HandlerMessage, so the upload's parts
		// are copied into one first. It returns a list, so the loop prints every record decoded.
		for (PedometerBatching record : DataWrapper.wrapToList(PedometerBatching.class, message)) {
			print("decoded: " + record.getStep() + " steps at utc " + record.getUtc() + ", examount " + record.getExamout()
					+ ", calories " + record.getCalories() + ", exercise time " + record.getExerciseTime() + ", distance "
					+ record.getDistance() + ", battery level " + record.getBatteryLevel() + ", sleep status "
					+ record.getSleepStatus() + ", intensity " + record.getExerciseIntensityLevel() + ", battery voltage "
					+ record.getBatteryVoltage() + ", sending period " + record.getSendingPeriod());
		}
		// Write 3 is read as the acknowledgement of the upload; a normal response payload starts
		// with command 0x00 and ends with the acknowledged command, here 0x57.
		waitForWrites(pedometer, 3);
		print("the phone acknowledged it with frame " + BleToolsCenter.byte2hexString(
				pedometer.getWrites(GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID).get(2)));

		handler.disconnectWithDevice();
		// Prints the pedometer object's own state right after disconnectWithDevice returns;
		// nothing waits for the disconnect to finish first.
		print("pedometer still connected: " + pedometer.isConnected());
	}

	/**
	 * Blocks up to ten seconds for the next listener event and throws IllegalStateException on
	 * timeout, so a silent device fails the test instead of hanging it.
	 */
	private Object next() throws InterruptedException {
		Object event = heard.poll(10, TimeUnit.SECONDS);
		if (event == null) {
			throw new IllegalStateException("the pedometer did not answer");
		}
		return event;
	}

	/**
	 * Frames a device-to-phone packet from a serial and a hex payload through
	 * formatResponsePacket. decodeHex throws on an odd-length or non-hex payload.
	 */
	private static byte[] frames(String serial, String payloadHex) {
		return new DataPackageHandler(null).formatResponsePacket(serial, BleToolsCenter.decodeHex(payloadHex.toCharArray()));
	}

	/**
	 * The hex digits come from Integer.toHexString and are fitted to length characters by
	 * formatWithFixedLength; 95 starts as "5f", and a negative value starts as eight
	 * two's-complement digits.
	 */
	private static String hex(int value, int length) {
		return DatatypeFormater.formatWithFixedLength(Integer.toHexString(value), length);
	}

	private static void waitForWrites(StandInPedometer pedometer, int count) throws InterruptedException {
		// Checks every 10 ms, at most 1000 times (about ten seconds), and returns quietly either
		// way. It counts with the no-argument getWrites(), while frames are later read with
		// getWrites(uuid).
		for (int i = 0; i < 1000 && pedometer.getWrites().size() < count; i++) {
			Thread.sleep(10);
		}
	}

	private static void print(String line) {
		System.out.println("[example] " + line);
	}
}
