/*
 * Drives BleConnectors under Robolectric against a StandInPedometer at a fixed address and checks
 * connecting, discovery, reads, writes, indications, scanning and the failure paths. Every
 * OnBleConnectorListener callback is turned into one short text line in the shared Events record.
 * Each test then asserts the exact lines it expects, in order, or that none arrived. setUp enables
 * the shadow Bluetooth adapter before initWithContext, registers the listener, and only then does
 * any test connect. Services and characteristics are shown by their getLogogram short form so the
 * expected lines stay readable.
 */
package com.calrovia.ble.connector;

import static com.calrovia.ble.bean.GattServiceConstants.DESCRIPTOR_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.DEVICEINFO_SERVICE_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.PEDOMETER_SERVICE_UUID_A5;
import static com.calrovia.ble.stubs.StandInPedometer.A5_INDICATE_CHARACTERISTIC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.stubs.StandInPedometer;
import com.calrovia.ble.testing.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleConnectorsTest {
	private static final String ADDRESS = "C0:11:22:33:44:55";

	/**
	 * Collects the listener's lines; tests check them with expect, next and expectNone.
	 */
	private final Events events = new Events();
	private Context context;
	private StandInPedometer pedometer;
	private BleConnectors connector;

	/**
	 * Read values are shown as ASCII text and written or changed values as hex, to match the model
	 * string and raw frames that the tests compare.
	 */
	private final OnBleConnectorListener listener = new OnBleConnectorListener() {
		public void onDisconnectedGatt() {
			events.add("disconnected");
		}

		public void onFailToDiscoverGattServices() {
			events.add("failed");
		}

		public void onDiscoveredGattServicesCharacteristic(UUID serviceUUID, Queue<CharacteristicMessage> notify,
				Queue<CharacteristicMessage> info) {
			events.add("discovered " + BleToolsCenter.getLogogram(serviceUUID) + " " + names(notify) + " " + names(info));
		}

		public void onChangeForCharacteristic(UUID serviceUUID, UUID characterUUID, byte[] value) {
			events.add("changed " + BleToolsCenter.getLogogram(characterUUID) + " " + BleToolsCenter.byte2hexString(value));
		}

		public void onReadForCharacteristic(UUID serviceUUID, UUID characterUUID, byte[] value) {
			events.add("read " + BleToolsCenter.getLogogram(characterUUID) + " " + BleToolsCenter.asciiCodeBytes2String(value));
		}

		public void onWriteForCharacteristic(UUID serviceUUID, UUID characterUUID, byte[] value) {
			events.add("wrote " + BleToolsCenter.getLogogram(characterUUID) + " " + BleToolsCenter.byte2hexString(value));
		}

		public void onWriteForDescriptor(UUID serviceUUID, UUID descriptorUUID) {
			events.add("descriptor " + BleToolsCenter.getLogogram(serviceUUID) + " " + BleToolsCenter.getLogogram(descriptorUUID));
		}
	};

	/**
	 * The names are sorted so the expected discovery line does not depend on the order in which
	 * the queue yields its characteristics.
	 */
	private static List<String> names(Queue<CharacteristicMessage> queue) {
		List<String> names = new ArrayList<String>();
		for (CharacteristicMessage message : queue) {
			names.add(BleToolsCenter.getLogogram(message.getCharacterUUID()));
		}
		java.util.Collections.sort(names);
		return names;
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The adapter must be on before initWithContext, which is asserted to succeed.
		// refusesWhatCannotBeDone turns it off again later.
		shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		// "PM-A5" later comes back as the value read from the model characteristic.
		pedometer = new StandInPedometer(context, ADDRESS, "Calrovia", "PM-A5", "0A1B2C3D", "H1", "F2", "S3");
		connector = new BleConnectors();
		assertTrue(connector.initWithContext(context));
		connector.setBleConnectorCallback(listener);
	}

	@Test
	public void connectsByAddressAndReportsTheA5ServiceWithItsQueues() throws Exception {
		assertTrue(connector.connectDeviceWithAddress(ADDRESS));
		// The line lists the a500 service, then the sorted notify queue, then the sorted info
		// queue; a602 is in both.
		events.expect("discovered a500 [a501, a503, a602] [2a24, 2a25, 2a26, 2a27, 2a28, 2a29, a602]");
	}

	/**
	 * Connects through the BluetoothDevice object instead of the address and waits for the same
	 * discovery line. The read, write and indication tests rely on this precondition.
	 */
	private void connected() throws Exception {
		assertTrue(connector.connectBluetoothDevice(pedometer.getDevice()));
		events.expect("discovered a500 [a501, a503, a602] [2a24, 2a25, 2a26, 2a27, 2a28, 2a29, a602]");
	}

	@Test
	public void connectsABluetoothDeviceAndReadsItsInfo() throws Exception {
		connected();
		assertTrue(connector.readValueFromCharacteristic(DEVICEINFO_SERVICE_UUID, DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID));
		events.expect("read 2a24 PM-A5");
	}

	@Test
	public void enablesIndicationsAndHearsThem() throws Exception {
		connected();
		// Before indications are enabled the pedometer refuses to send. The later true result
		// therefore shows that the descriptor write reached it.
		assertFalse(pedometer.sendFrames(A5_INDICATE_CHARACTERISTIC, new byte[] { 7 }));
		assertTrue(connector.setNotifyForCharacteristic(PEDOMETER_SERVICE_UUID_A5, A5_INDICATE_CHARACTERISTIC, true));
		// Enabling takes two calls in this order: local notification on the characteristic, then
		// the descriptor write, whose completion is reported as "descriptor a500 2902".
		assertTrue(connector.setIndicatForDescriptor(PEDOMETER_SERVICE_UUID_A5, A5_INDICATE_CHARACTERISTIC, DESCRIPTOR_UUID));
		events.expect("descriptor a500 2902");
		assertTrue(pedometer.isEnabled(A5_INDICATE_CHARACTERISTIC));
		assertTrue(pedometer.sendFrames(A5_INDICATE_CHARACTERISTIC, new byte[] { 7 }));
		events.expect("changed a501 07");
	}

	@Test
	public void writesToTheDevice() throws Exception {
		connected();
		assertTrue(connector.writeValueForCharacteristic(PEDOMETER_SERVICE_UUID_A5, PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, new byte[] { 1, 2 }));
		events.expect("wrote a502 0102");
		// The device side records the bytes it received, so this checks the payload arrived
		// unchanged and not only that the callback fired.
		assertArrayEquals(new byte[] { 1, 2 }, pedometer.getWrites(PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID).get(0));
	}

	@Test
	public void disconnectsWithoutReportingIt() throws Exception {
		connected();
		// A disconnect the connector asks for is expected to raise no onDisconnectedGatt, unlike a
		// link the device drops.
		assertTrue(connector.disconnectedDevice());
		assertFalse(pedometer.isConnected());
		events.expectNone();
	}

	@Test
	public void findsTheAdvertisingPedometerOnlyWhenItOffersTheAskedService() throws Exception {
		final Events found = new Events();
		OnScanResultsListener scanListener = new OnScanResultsListener() {
			public void onScanResults(BluetoothDevice device, int rssi, byte[] scanRecord) {
				found.add(device.getAddress());
			}
		};
		// An unfiltered scan reports any advertiser, and isScanning follows the start and stop
		// calls.
		assertTrue(connector.startScanning(scanListener));
		assertTrue(connector.isScanning());
		pedometer.advertise();
		found.expect(ADDRESS);
		assertTrue(connector.stopScanning());
		assertFalse(connector.isScanning());

		// A filter for a service the pedometer does not advertise yields no result. The A5 service
		// UUID below yields its address again.
		assertTrue(connector.statrScanningWithServices(scanListener, new UUID[] { UUID.fromString("0000b500-0000-1000-8000-00805f9b34fb") }));
		pedometer.advertise();
		found.expectNone();
		connector.stopScanning();

		assertTrue(connector.statrScanningWithServices(scanListener, new UUID[] { PEDOMETER_SERVICE_UUID_A5 }));
		pedometer.advertise();
		found.expect(ADDRESS);
	}

	@Test
	public void delaysTheDescriptorWriteOnPhonesThatNeedIt() throws Exception {
		// The brand must be set before connecting. With SAMSUNG, the time from the descriptor call
		// to the reported write must be at least DESCRIPTOR_WRITE_DELAY milliseconds.
		connector.setPhoneBrand(com.calrovia.ble.commom.PhoneBrand.SAMSUNG);
		connected();
		assertTrue(connector.setNotifyForCharacteristic(PEDOMETER_SERVICE_UUID_A5, A5_INDICATE_CHARACTERISTIC, true));
		long start = System.currentTimeMillis();
		assertTrue(connector.setIndicatForDescriptor(PEDOMETER_SERVICE_UUID_A5, A5_INDICATE_CHARACTERISTIC, DESCRIPTOR_UUID));
		events.expect("descriptor a500 2902");
		assertTrue(System.currentTimeMillis() - start >= BleConnectors.DESCRIPTOR_WRITE_DELAY);
	}

	@Test
	public void reportsAFailedDiscoveryAndADroppedLink() throws Exception {
		// When discovery fails, onFailToDiscoverGattServices fires and the device is left
		// disconnected.
		pedometer.failServiceDiscovery();
		connector.connectDeviceWithAddress(ADDRESS);
		events.expect("failed");
		assertFalse(pedometer.isConnected());

		// A new device at another address gives a fresh connection; next consumes its discovery
		// line without checking it.
		StandInPedometer second = new StandInPedometer(context, "C0:11:22:33:44:66", "Calrovia", "PM-A5", "01", "H", "F", "S");
		connector.connectBluetoothDevice(second.getDevice());
		events.next();
		// After the device drops the link, the listener hears "disconnected", and both writing and
		// a second disconnect are refused.
		second.dropLink();
		events.expect("disconnected");
		assertFalse(connector.writeValueForCharacteristic(PEDOMETER_SERVICE_UUID_A5, PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, new byte[] { 1 }));
		assertFalse(connector.disconnectedDevice());
	}

	@Test
	public void refusesWhatCannotBeDone() throws Exception {
		// A malformed address is rejected, and reads and writes fail while nothing is connected.
		assertFalse(connector.connectDeviceWithAddress("not an address"));
		assertFalse(connector.writeValueForCharacteristic(PEDOMETER_SERVICE_UUID_A5, PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, new byte[] { 1 }));
		assertFalse(connector.readValueFromCharacteristic(DEVICEINFO_SERVICE_UUID, DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID));
		connector.connectDeviceWithAddress(ADDRESS);
		events.next();
		// After connecting, a characteristic paired with the wrong service is refused for a write,
		// and so is a descriptor on the info service.
		assertFalse(connector.writeValueForCharacteristic(PEDOMETER_SERVICE_UUID_A5, DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID, new byte[] { 1 }));
		assertFalse(connector.setNotifyForDescriptor(DEVICEINFO_SERVICE_UUID, DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID, DESCRIPTOR_UUID));

		// Low-energy support follows the package manager's feature flag, which is off until the
		// shadow sets it.
		assertFalse(connector.isLowEnergySupported());
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		assertTrue(connector.isLowEnergySupported());
		assertTrue(connector.isBluetoothEnabled());
		// With the adapter off, isBluetoothEnabled turns false and scanning cannot start.
		shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
		assertFalse(connector.isBluetoothEnabled());
		assertFalse(connector.startScanning(new OnScanResultsListener() {
			public void onScanResults(BluetoothDevice device, int rssi, byte[] scanRecord) {
			}
		}));
	}
}
