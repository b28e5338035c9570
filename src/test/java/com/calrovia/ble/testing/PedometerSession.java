/*
 * Joins a PedometerProtocolHandler to an InfoSettingsManager and plays the device with a
 * StandInPedometer on Robolectric's Bluetooth shadows. The handler's listener writes each callback
 * as a text event, so a test calls connect or connectAndLogIn and then reads events in order.
 * Device packets are framed with DataPackageHandler and sent on the indicate characteristic.
 * phoneWrites reads back the phone's writes, reassembling A5 packets as the device would. connect
 * must come first, since nothing is sent until the phone enables the characteristic.
 */
package com.calrovia.ble.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.calrovia.ble.CallerServiceState;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PhoneState;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.info.setting.InfoSettingsManager;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.protocol.pedometer.OnPedometerProtocolListener;
import com.calrovia.ble.protocol.pedometer.PedometerProtocolHandler;
import com.calrovia.ble.protocol.pedometer.common.DataPackageHandler;
import com.calrovia.ble.protocol.pedometer.common.DeviceDataPackage;
import com.calrovia.ble.protocol.pedometer.common.OnDataPackageHandlerListener;
import com.calrovia.ble.stubs.StandInPedometer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * An app's settings manager and pedometer handler, joined as an app joins them, with a stand-in
 * pedometer as the device; events are what the handler's listener heard
 */
public class PedometerSession {
	public static final String ADDRESS = "C0:11:22:33:44:55";
	public static final String BROADCAST_ID = "11223344";

	public final Events events = new Events();
	public final Context context = RuntimeEnvironment.getApplication();
	public final InfoSettingsManager settings = new InfoSettingsManager();
	public final PedometerProtocolHandler handler;
	public final StandInPedometer pedometer;
	public final LsDeviceInfo device = new LsDeviceInfo();

	public PedometerSession() {
		// Turns the shadow adapter on before StandInPedometer asks it for the remote device and
		// before the handler connects.
		shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		pedometer = new StandInPedometer(context, ADDRESS, "Calrovia", "PM-A5", "0A1B2C3D", "H1", "F2", "S3");
		device.setMacAddress(ADDRESS);
		device.setBroadcastID(BROADCAST_ID);
		handler = new PedometerProtocolHandler(context, settings);
		handler.registerBlePeripheralListener(new OnPedometerProtocolListener() {
			public void onReceivedDeviceInfo(LsDeviceInfo info) {
				events.add("info " + info.getManufactureName() + " " + info.getModelNumber() + " " + info.getDeviceId() + " "
						+ info.getDeviceSn() + " " + info.getHardwareVersion() + " " + info.getFirmwareVersion() + " "
						+ info.getSoftwareVersion() + " " + info.getProtocolType());
			}

			public void onDeviceConnectStateChange(DeviceConnectState state, String macAddress, String broadcastId) {
				events.add("state " + state + " " + macAddress + " " + broadcastId);
			}

			public void onReceiveedMeasuredDataFromDeviceA5(LsDeviceInfo info, String data, PacketProfile profile) {
				events.add("data " + profile + " " + data);
			}

			public void onCallerServiceState(String macAddress, CallerServiceState state) {
				events.add("caller " + state + " " + macAddress);
			}
		});
	}

	/**
	 * Connects by address, through the device info, up to the handler's notifications being on
	 */
	public void connect() throws Exception {
		// The queue is built for protocol A5 with the DATA_RECEIVE status and no other settings.
		handler.connectWithDevice(device, ADDRESS,
				ProtocolClassifier.initBleMessageQueue("A5", device, null, null, null, null, null, ManagerStatus.DATA_RECEIVE));
		// The connection state comes first, then the device info, before notifications are
		// awaited.
		events.expect("state CONNECTED_SUCCESS " + ADDRESS + " " + BROADCAST_ID);
		// Device SN 169552957 is 0x0A1B2C3D, the serial StandInPedometer was given, in decimal.
		events.expect("info Calrovia PM-A5 0A1B2C3D 169552957 H1 F2 S3 A5");
		waitForNotifications();
	}

	/**
	 * Connects and logs in: the device's login request, answered after notifications are on
	 */
	public void connectAndLogIn() throws Exception {
		connect();
		Thread.sleep(100);
		// Serial 0001 with payload 0201 is a login request, as DataPackageHandlerTest shows; the
		// wait is for the phone's one answering write.
		send("0001", "0201");
		waitForWrites(1);
	}

	public void waitForNotifications() throws Exception {
		Events.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pedometer.isEnabled(StandInPedometer.A5_INDICATE_CHARACTERISTIC)
						&& pedometer.isEnabled(StandInPedometer.A5_NOTIFY_CHARACTERISTIC);
			}
		});
	}

	/**
	 * Sends one packet from the device on its indicate characteristic
	 */
	public void send(String serial, String payloadHex) {
		// sendFrames returns false and sends nothing when the link is down or the characteristic
		// is off. That result is dropped here, so such a packet is lost without failing the test.
		pedometer.sendFrames(StandInPedometer.A5_INDICATE_CHARACTERISTIC, frame(serial, payloadHex));
	}

	public static PhoneStateMessage call(String number, PhoneState state) {
		PhoneStateMessage message = new PhoneStateMessage();
		message.setCallNumber(number);
		message.setPhoneState(state);
		return message;
	}

	public static byte[] frame(String serial, String payloadHex) {
		// Only the formatting is used, so the handler gets no listener.
		return new DataPackageHandler(null).formatResponsePacket(serial, BleToolsCenter.decodeHex(payloadHex.toCharArray()));
	}

	public void waitForWrites(final int count) throws Exception {
		Events.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pedometer.getWrites().size() >= count;
			}
		}, new Object() {
			public String toString() {
				return "phone wrote only " + phoneWrites();
			}
		});
	}

	/**
	 * What the phone wrote, in order: A5 packets as "serial payload", reassembled as the device
	 * does, other characteristics' values as "uuid hex"
	 */
	public List<String> phoneWrites() {
		final List<String> packets = new ArrayList<String>();
		// A fresh handler parses the whole write history on each call, so no packet is split
		// across calls. Login requests are listed like data, and untreated packets are left out.
		DataPackageHandler device = new DataPackageHandler(new OnDataPackageHandlerListener() {
			public void onUntreatedDataPackage(Collection<DeviceDataPackage> untreated) {
			}

			public void onLoginRequestDataPackage(DeviceDataPackage packet) {
				onMeasuredDataDataPackage(packet);
			}

			public void onMeasuredDataDataPackage(DeviceDataPackage packet) {
				packets.add(packet.getPacketSerialNumber() + " " + packet.getData() + (packet.isVerified() ? "" : " bad crc"));
			}
		});
		for (StandInPedometer.Write write : pedometer.getWrites()) {
			UUID characteristic = write.characteristic;
			// Only writes to the A5 write characteristic are reassembled; any other
			// characteristic's writes are listed raw under its short name.
			if (characteristic.equals(com.calrovia.ble.bean.GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID)) {
				device.parsingDataPackage(characteristic, write.value);
			} else {
				packets.add(BleToolsCenter.getLogogram(characteristic) + " " + BleToolsCenter.byte2hexString(write.value));
			}
		}
		return packets;
	}
}
