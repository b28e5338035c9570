package com.calrovia.ble.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.calrovia.ble.bean.GattServiceConstants;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for an A5 pedometer, the device this SDK talks to; it is not rebuilt, only played on
 * Robolectric's Bluetooth shadows. It advertises the A5 service to the phone's running scans,
 * accepts GATT connections and offers the A5 service (a501 indicate, a502 write, a503 notify),
 * the device information service with the values it is given and the ANCS service (write, and
 * read/indicate). It answers reads, sends the frames it is handed as notifications, keeps every
 * value the phone writes in order and can drop the link. It speaks no protocol of its own: a
 * test or the example plays the device's side with the SDK's own DataPackageHandler.
 */
public class StandInPedometer {

	public static final UUID A5_INDICATE_CHARACTERISTIC = uuid16(0xa501);
	public static final UUID A5_NOTIFY_CHARACTERISTIC = uuid16(0xa503);

	private static final int MAX_FRAME_LENGTH = 20;

	/**
	 * A value the phone wrote, and the characteristic it wrote it to
	 */
	public static class Write {
		public final UUID characteristic;
		public final byte[] value;

		Write(UUID characteristic, byte[] value) {
			this.characteristic = characteristic;
			this.value = value;
		}
	}

	private final Context context;
	private final BluetoothDevice device;
	private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
	private final List<Write> writes = Collections.synchronizedList(new ArrayList<Write>());
	private final ScanResult advertisement;
	private final Map<UUID, byte[]> sendWhenEnabled = new HashMap<UUID, byte[]>();
	private boolean discoverable = true;
	private boolean listed;
	private BluetoothGatt gatt;
	private BluetoothGattCallback phone;

	public StandInPedometer(Context context, String address, String manufacturer, String model, String serialNumber,
			String hardwareVersion, String firmwareVersion, String softwareVersion) {
		this.context = context;
		this.device = adapter().getRemoteDevice(address);
		shadowOf(device).setName("Pedometer");

		BluetoothGattService a5 = new BluetoothGattService(GattServiceConstants.PEDOMETER_SERVICE_UUID_A5,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		a5.addCharacteristic(withDescriptor(A5_INDICATE_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_INDICATE));
		a5.addCharacteristic(new BluetoothGattCharacteristic(GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		a5.addCharacteristic(withDescriptor(A5_NOTIFY_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
		services.add(a5);

		BluetoothGattService info = new BluetoothGattService(GattServiceConstants.DEVICEINFO_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		info.addCharacteristic(readable(GattServiceConstants.DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID, manufacturer));
		info.addCharacteristic(readable(GattServiceConstants.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID, model));
		info.addCharacteristic(readable(GattServiceConstants.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID, serialNumber));
		info.addCharacteristic(readable(GattServiceConstants.DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID, hardwareVersion));
		info.addCharacteristic(readable(GattServiceConstants.DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID, firmwareVersion));
		info.addCharacteristic(readable(GattServiceConstants.DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID, softwareVersion));
		services.add(info);

		BluetoothGattService ancs = new BluetoothGattService(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		ancs.addCharacteristic(new BluetoothGattCharacteristic(GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic ancsRead = withDescriptor(GattServiceConstants.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_INDICATE);
		// This characteristic always holds the single byte 00, since nothing here changes it,
		// unlike a real device, whose value can change.
		ancsRead.setValue(new byte[] { 0x00 });
		ancs.addCharacteristic(ancsRead);
		services.add(ancs);

		// flags, the complete list of 16-bit services (A5) and the complete local name
		byte[] name = "Pedometer".getBytes(Charset.forName("US-ASCII"));
		byte[] record = new byte[3 + 4 + 2 + name.length];
		byte[] head = { 0x02, 0x01, 0x06, 0x03, 0x03, 0x00, (byte) 0xa5, (byte) (name.length + 1), 0x09 };
		System.arraycopy(head, 0, record, 0, head.length);
		System.arraycopy(name, 0, record, head.length, name.length);
		// Every scan result carries a fixed RSSI of -60 and timestamp 0, unlike Android, where
		// these change with each sighting.
		advertisement = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0);

		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/**
	 * Offers no services from the next connection on, so that their discovery fails
	 */
	public void failServiceDiscovery() {
		discoverable = false;
	}

	/**
	 * Advertises to the phone's running scans whose filters it matches, and to the scans started
	 * later
	 */
	public void advertise() {
		BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
		ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
		shadowScanner.addScanResult(advertisement);
		for (ShadowBluetoothLeScanner.ScanParams scan : shadowScanner.getActiveScans()) {
			if (matches(scan.scanFilters())) {
				scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
			}
		}
	}

	/**
	 * Sends frames back to back, as DataPackageHandler.formatResponsePacket gives them, one
	 * notification each 20 bytes; nothing is sent unless the phone enabled the characteristic
	 * 
	 * @return whether they were sent
	 */
	public synchronized boolean sendFrames(UUID characteristicUUID, byte[] frames) {
		BluetoothGattCharacteristic characteristic = characteristic(characteristicUUID);
		if (!isConnected() || !isEnabled(characteristicUUID)) {
			return false;
		}
		for (int offset = 0; offset < frames.length; offset += MAX_FRAME_LENGTH) {
			byte[] frame = Arrays.copyOfRange(frames, offset, Math.min(frames.length, offset + MAX_FRAME_LENGTH));
			characteristic.setValue(frame);
			// The phone's callback runs at once, on the calling thread and under this lock, where
			// Android delivers GATT callbacks on its own binder thread.
			phone.onCharacteristicChanged(gatt, characteristic, frame);
		}
		return true;
	}

	/**
	 * Sends the frames as soon as the phone enables the characteristic, before the phone hears
	 * that its descriptor was written
	 */
	public synchronized void sendWhenEnabled(UUID characteristicUUID, byte[] frames) {
		sendWhenEnabled.put(characteristicUUID, frames);
	}

	/**
	 * Drops the link, as a device going out of range does
	 */
	public void dropLink() {
		BluetoothGatt connected;
		synchronized (this) {
			if (!isConnected()) {
				return;
			}
			connected = gatt;
		}
		shadowOf(connected).notifyDisconnection(device.getAddress());
	}

	public synchronized boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
	}

	/**
	 * Whether the phone enabled notifications or indications of a characteristic
	 */
	public boolean isEnabled(UUID characteristicUUID) {
		BluetoothGattDescriptor descriptor = characteristic(characteristicUUID).getDescriptor(GattServiceConstants.DESCRIPTOR_UUID);
		byte[] value = descriptor != null ? descriptor.getValue() : null;
		return Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
				|| Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
	}

	/**
	 * Every value the phone wrote, in order
	 */
	public List<Write> getWrites() {
		synchronized (writes) {
			return new ArrayList<Write>(writes);
		}
	}

	/**
	 * The values the phone wrote to one characteristic, in order
	 */
	public List<byte[]> getWrites(UUID characteristicUUID) {
		List<byte[]> values = new ArrayList<byte[]>();
		for (Write write : getWrites()) {
			if (write.characteristic.equals(characteristicUUID)) {
				values.add(write.value);
			}
		}
		return values;
	}

	private synchronized void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
		phone = new Recorder(shadowGatt.getGattCallback());
		shadowGatt.setGattCallback(phone);
		if (discoverable) {
			for (BluetoothGattService service : services) {
				shadowGatt.addDiscoverableService(service);
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					shadowGatt.allowCharacteristicNotification(characteristic);
				}
			}
		}
		if (!listed) {
			listed = true;
			BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			// The manager lists the device as connected once and never removes it, so it stays
			// listed after dropLink, unlike Android's manager, which follows the real link.
			shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
		}
		shadowGatt.notifyConnection(device.getAddress());
	}

	private boolean matches(List<ScanFilter> filters) {
		if (filters == null || filters.isEmpty()) {
			return true;
		}
		for (ScanFilter filter : filters) {
			if (filter.matches(advertisement)) {
				return true;
			}
		}
		return false;
	}

	private BluetoothGattCharacteristic characteristic(UUID characteristicUUID) {
		for (BluetoothGattService service : services) {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
			if (characteristic != null) {
				return characteristic;
			}
		}
		throw new IllegalArgumentException("No characteristic " + characteristicUUID);
	}

	private BluetoothAdapter adapter() {
		return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	private static UUID uuid16(int shortUuid) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
	}

	private static BluetoothGattCharacteristic withDescriptor(UUID uuid, int properties) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ);
		characteristic.addDescriptor(new BluetoothGattDescriptor(GattServiceConstants.DESCRIPTOR_UUID,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		return characteristic;
	}

	private static BluetoothGattCharacteristic readable(UUID uuid, String value) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		characteristic.setValue(value);
		return characteristic;
	}

	/**
	 * Keeps each value the phone writes, and hands every callback on to the phone's
	 */
	private class Recorder extends BluetoothGattCallback {
		private final BluetoothGattCallback phone;

		Recorder(BluetoothGattCallback phone) {
			this.phone = phone;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			phone.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// a phone lists the services in the order the device declares them
			List<BluetoothGattService> discovered = ReflectionHelpers.getField(shadowOf(gatt), "services");
			discovered.clear();
			discovered.addAll(services);
			phone.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			phone.onCharacteristicRead(gatt, characteristic, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			writes.add(new Write(characteristic.getUuid(), characteristic.getValue().clone()));
			phone.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			phone.onCharacteristicChanged(gatt, characteristic, value);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			byte[] frames;
			synchronized (StandInPedometer.this) {
				frames = sendWhenEnabled.remove(descriptor.getCharacteristic().getUuid());
			}
			if (frames != null) {
				sendFrames(descriptor.getCharacteristic().getUuid(), frames);
			}
			phone.onDescriptorWrite(gatt, descriptor, status);
		}
	}
}
