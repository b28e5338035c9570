/*
 * Wraps Android's Bluetooth LE APIs so the SDK can scan, hold one GATT connection, enable
 * notifications, and read and write characteristics and descriptors. initWithContext must run
 * first, because it picks the adapter and starts the thread onto which every scan and GATT
 * callback is reposted. Each connection gets its own GattCallback. The callback's closed flag,
 * together with an identity check against mBluetoothGatt, keeps events from an old link away from
 * the listener. Methods that change scan or GATT state synchronize on the connector.
 */
package com.calrovia.ble.connector;

import android.annotation.SuppressLint;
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
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;

import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.commom.LsDeviceProfiles;
import com.calrovia.ble.commom.PhoneBrand;
import com.calrovia.ble.log.BleDebugLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * The Bluetooth communication layer over Android's BluetoothManager, BluetoothLeScanner and
 * BluetoothGatt: one device at a time. Every callback reaches the listener in order from this
 * connector's own thread, after the call that caused it has returned.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class BleConnectors implements BleConnectorsible {

	/**
	 * Pause before a descriptor write on phones that need one
	 */
	public static final long DESCRIPTOR_WRITE_DELAY = 300;

	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	private OnBleConnectorListener mConnectorListener;
	private PhoneBrand mPhoneBrand = PhoneBrand.COMMON;

	/**
	 * This thread is created once and is not stopped in this class. All listener calls and delayed
	 * descriptor writes run on it, one after another.
	 */
	private HandlerThread callbackThread;
	private Handler callbackHandler;

	private BluetoothLeScanner mScanner;
	/**
	 * Identifies the active scan. A queued result whose callback is no longer this one is dropped,
	 * so results from a stopped or replaced scan never reach the listener.
	 */
	private ScanCallback mScanCallback;
	private boolean isScanning;

	/**
	 * The current connection, or null when there is none. It is replaced or cleared only while the
	 * connector's lock is held.
	 */
	private BluetoothGatt mBluetoothGatt;
	private GattCallback mGattCallback;
	/**
	 * Set by setNotifyForCharacteristic. It is consumed by the next descriptor write, which then
	 * waits DESCRIPTOR_WRITE_DELAY ms first.
	 */
	private boolean delayNextDescriptorWrite;

	public void setPhoneBrand(PhoneBrand phoneBrand) {
		this.mPhoneBrand = phoneBrand;
	}

	/**
	 * Before initWithContext, mContext is null and this returns false.
	 */
	public boolean isLowEnergySupported() {
		return mContext != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean initWithContext(Context context) {
		if (context == null) {
			return false;
		}
		// The application context is preferred, so a long-lived connector does not keep an
		// Activity alive.
		this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
		// Only the first call starts the thread. Later calls reuse it, so callbacks stay on one
		// thread across re-initialisation.
		if (callbackThread == null) {
			callbackThread = new HandlerThread("BleConnectorsCallback");
			callbackThread.start();
			callbackHandler = new Handler(callbackThread.getLooper());
		}
		// The callback thread is started even when this returns false on a phone with no adapter.
		return mBluetoothAdapter != null;
	}

	public boolean isBluetoothEnabled() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public void setBleConnectorCallback(OnBleConnectorListener listener) {
		this.mConnectorListener = listener;
	}

	public boolean startScanning(OnScanResultsListener onScanResultListener) {
		return statrScanningWithServices(onScanResultListener, null);
	}

	public synchronized boolean statrScanningWithServices(final OnScanResultsListener onScanResultListener, UUID[] serviceUUIDs) {
		// Refuses when there is no listener, when a scan is already running, or when Bluetooth is
		// off. A null or empty UUID array scans without filters.
		if (onScanResultListener == null || isScanning || !isBluetoothEnabled()) {
			return false;
		}
		mScanner = mBluetoothAdapter.getBluetoothLeScanner();
		if (mScanner == null) {
			return false;
		}
		List<ScanFilter> filters = null;
		if (serviceUUIDs != null && serviceUUIDs.length > 0) {
			filters = new ArrayList<ScanFilter>();
			for (UUID service : serviceUUIDs) {
				// One filter is built per UUID, and the scanner reports a device that matches any
				// of them.
				filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(service)).build());
			}
		}
		mScanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, final ScanResult result) {
				final ScanCallback scan = this;
				callbackHandler.post(new Runnable() {
					public void run() {
						// The check runs on the callback thread, so a result queued before
						// stopScanning, or before a newer scan replaced mScanCallback, is dropped.
						if (scan == mScanCallback) {
							onScanResultListener.onScanResults(result.getDevice(), result.getRssi(),
									result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
						}
					}
				});
			}
		};
		isScanning = true;
		mScanner.startScan(filters, new ScanSettings.Builder().build(), mScanCallback);
		return true;
	}

	public synchronized boolean stopScanning() {
		if (!isScanning) {
			return false;
		}
		// With Bluetooth off, the scanner is not asked to stop. The state is still reset so that a
		// new scan can start later.
		if (isBluetoothEnabled()) {
			mScanner.stopScan(mScanCallback);
		}
		isScanning = false;
		mScanCallback = null;
		return true;
	}

	public synchronized boolean isScanning() {
		return isScanning;
	}

	public boolean connectDeviceWithAddress(String macAddress) {
		// A malformed address is logged and refused before getRemoteDevice is called, because that
		// call throws on an invalid address.
		if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
			BleDebugLogger.printMessage(this, "Error,failed to connect device with address:" + macAddress, 1);
			return false;
		}
		return connectBluetoothDevice(mBluetoothAdapter.getRemoteDevice(macAddress));
	}

	public synchronized boolean connectBluetoothDevice(BluetoothDevice bluetoothDevice) {
		if (bluetoothDevice == null || mContext == null) {
			return false;
		}
		// Only one link is kept at a time. Any earlier connection is closed and silenced first,
		// with no disconnect report.
		closeGatt();
		mGattCallback = new GattCallback();
		// autoConnect is false, so this is a direct attempt. The outcome arrives later through
		// GattCallback; the return value only says whether the request was made.
		mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	/**
	 * Closes the link; the disconnection is not reported back
	 */
	public synchronized boolean disconnectedDevice() {
		// Also false after the phone dropped the link, because lost() clears mBluetoothGatt.
		if (mBluetoothGatt == null) {
			return false;
		}
		closeGatt();
		return true;
	}

	public synchronized boolean setNotifyForCharacteristic(UUID dviceService, UUID dviceCharacter, boolean delay) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(dviceService, dviceCharacter);
		if (characteristic == null) {
			return false;
		}
		// Recomputed on every call. A later call with delay false, or on a COMMON phone, clears a
		// pending delay. For example, SAMSUNG with delay true makes the next descriptor write wait
		// 300 ms.
		delayNextDescriptorWrite = delay && mPhoneBrand == PhoneBrand.SAMSUNG;
		// This only enables local delivery. The device starts sending once the descriptor is
		// written through setNotifyForDescriptor or setIndicatForDescriptor.
		return mBluetoothGatt.setCharacteristicNotification(characteristic, true);
	}

	public boolean setNotifyForDescriptor(UUID dviceService, UUID dviceCharacter, UUID notifyUUID) {
		return writeDescriptor(dviceService, dviceCharacter, notifyUUID, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	public boolean setIndicatForDescriptor(UUID dviceService, UUID dviceCharacter, UUID indicatUUID) {
		return writeDescriptor(dviceService, dviceCharacter, indicatUUID, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
	}

	public synchronized boolean readValueFromCharacteristic(UUID dviceService, UUID dviceCharacter) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(dviceService, dviceCharacter);
		// False when there is no connection, the characteristic is unknown, or the system refuses
		// the read. A successful read arrives later through onReadForCharacteristic.
		return characteristic != null && mBluetoothGatt.readCharacteristic(characteristic);
	}

	public synchronized boolean writeValueForCharacteristic(UUID dviceService, UUID dviceCharacter, byte[] value) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(dviceService, dviceCharacter);
		if (characteristic == null || value == null) {
			BleDebugLogger.printMessage(this, "Error,failed to write characteristic:" + dviceCharacter, 1);
			return false;
		}
		// The value is set on the shared characteristic object, so setting it and writing it
		// happen under one lock.
		characteristic.setValue(value);
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Sets the descriptor's value and writes it at once. When a delay is pending, it instead posts
	 * the write to the callback thread and returns whether the post succeeded, not whether the
	 * write was accepted.
	 */
	private synchronized boolean writeDescriptor(UUID dviceService, UUID dviceCharacter, UUID descriptorUUID, byte[] value) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(dviceService, dviceCharacter);
		final BluetoothGattDescriptor descriptor = characteristic != null ? characteristic.getDescriptor(descriptorUUID) : null;
		if (descriptor == null) {
			BleDebugLogger.printMessage(this, "Error,failed to write descriptor of characteristic:" + dviceCharacter, 1);
			return false;
		}
		descriptor.setValue(value);
		if (!delayNextDescriptorWrite) {
			return mBluetoothGatt.writeDescriptor(descriptor);
		}
		delayNextDescriptorWrite = false;
		// The connection is captured so the delayed write is skipped if the link was closed or
		// replaced during the pause.
		final BluetoothGatt gatt = mBluetoothGatt;
		// the pause is taken on this connector's own thread, which keeps the callbacks in order
		return callbackHandler.post(new Runnable() {
			public void run() {
				try {
					Thread.sleep(DESCRIPTOR_WRITE_DELAY);
				} catch (InterruptedException e) {
					// An interrupt cuts the pause short but the write still goes ahead; the
					// thread's interrupt flag is restored.
					Thread.currentThread().interrupt();
				}
				synchronized (BleConnectors.this) {
					if (gatt == mBluetoothGatt) {
						gatt.writeDescriptor(descriptor);
					}
				}
			}
		});
	}

	/**
	 * Null when there is no connection or when the service or characteristic is missing. Callers
	 * hold the lock while they use the result with mBluetoothGatt.
	 */
	private BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characterUUID) {
		if (mBluetoothGatt == null) {
			return null;
		}
		BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
		return service != null ? service.getCharacteristic(characterUUID) : null;
	}

	private void closeGatt() {
		if (mBluetoothGatt != null) {
			// The callback is marked closed before disconnecting, so events already queued or
			// still arriving for this link are dropped. Callers hold the connector's lock.
			mGattCallback.closed = true;
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			mGattCallback = null;
		}
	}

	/**
	 * The callbacks of one connection; those of a connection the phone closed are dropped
	 */
	private class GattCallback extends BluetoothGattCallback {
		/**
		 * Volatile because it is set under the connector's lock but read on binder threads and on
		 * the callback thread without it.
		 */
		private volatile boolean closed;
		/**
		 * Set once the link is closed after a failure, so later state changes from the same link
		 * are ignored and no second loss is reported.
		 */
		private boolean ended;
		/**
		 * Chooses which loss to report: a drop before discovery counts as a failed discovery, and
		 * a drop after it counts as a disconnection.
		 */
		private boolean discovered;

		private void deliver(final Runnable callback) {
			callbackHandler.post(new Runnable() {
				public void run() {
					// The check happens when the runnable runs, not when it is posted, so closing
					// a link also cancels events already queued. With a null listener, the event
					// is dropped.
					if (!closed && mConnectorListener != null) {
						callback.run();
					}
				}
			});
		}

		/**
		 * Closes a connection that failed or dropped, then reports it through the given callback
		 */
		private void lost(BluetoothGatt gatt, Runnable callback) {
			synchronized (BleConnectors.this) {
				ended = true;
				// The lost link is always closed. mBluetoothGatt is cleared only if it still
				// refers to this link, so a newer connection is left alone.
				gatt.close();
				if (mBluetoothGatt == gatt) {
					mBluetoothGatt = null;
					mGattCallback = null;
				}
			}
			deliver(callback);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (closed || ended) {
				return;
			}
			// A successful connect starts discovery, and a disconnect with any status ends the
			// link. If discoverServices cannot even start, this counts as a failed discovery.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				if (!gatt.discoverServices()) {
					lost(gatt, failToDiscover);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				lost(gatt, discovered ? disconnected : failToDiscover);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (closed || ended) {
				return;
			}
			if (status != BluetoothGatt.GATT_SUCCESS) {
				lost(gatt, failToDiscover);
				return;
			}
			discovered = true;
			UUID deviceService = null;
			final Queue<CharacteristicMessage> notifyQueue = new LinkedList<CharacteristicMessage>();
			final Queue<CharacteristicMessage> infoQueue = new LinkedList<CharacteristicMessage>();
			// Walks every service. The first service that LsDeviceProfiles recognises becomes the
			// device service, every notifying or indicating characteristic joins the notify queue,
			// and readable characteristics of the device information service, plus the ANCS read
			// characteristic, join the info queue.
			for (BluetoothGattService service : gatt.getServices()) {
				UUID serviceUUID = service.getUuid();
				// Only the first match is kept. The listener receives null when no service is
				// recognised.
				if (deviceService == null && LsDeviceProfiles.newInstance().isDeviceServiceUUID(serviceUUID.toString())) {
					deviceService = serviceUUID;
				}
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					int properties = characteristic.getProperties();
					if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
						notifyQueue.add(toMessage(serviceUUID, characteristic.getUuid()));
					}
					boolean infoService = GattServiceConstants.DEVICEINFO_SERVICE_UUID.equals(serviceUUID)
							|| GattServiceConstants.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID.equals(characteristic.getUuid());
					if (infoService && (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
						infoQueue.add(toMessage(serviceUUID, characteristic.getUuid()));
					}
				}
			}
			final UUID service = deviceService;
			deliver(new Runnable() {
				public void run() {
					mConnectorListener.onDiscoveredGattServicesCharacteristic(service, notifyQueue, infoQueue);
				}
			});
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The older callback form forwards to the newer one with the characteristic's current
			// value, so both system versions share one path.
			onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value, int status) {
			// A failed read is only logged. The listener hears nothing about it.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				BleDebugLogger.printMessage(BleConnectors.this, "Error,failed to read characteristic:" + characteristic.getUuid(), 1);
				return;
			}
			deliver(new Runnable() {
				public void run() {
					mConnectorListener.onReadForCharacteristic(characteristic.getService().getUuid(), characteristic.getUuid(), value);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				BleDebugLogger.printMessage(BleConnectors.this, "Error,failed to write characteristic:" + characteristic.getUuid(), 1);
				return;
			}
			// The value is taken now, on the binder thread, because a later
			// writeValueForCharacteristic can set a new value on the same characteristic before
			// the runnable runs.
			final byte[] value = characteristic.getValue();
			deliver(new Runnable() {
				public void run() {
					mConnectorListener.onWriteForCharacteristic(characteristic.getService().getUuid(), characteristic.getUuid(), value);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
			// Changes are delivered with no status check, together with the value passed in.
			deliver(new Runnable() {
				public void run() {
					mConnectorListener.onChangeForCharacteristic(characteristic.getService().getUuid(), characteristic.getUuid(), value);
				}
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
			// A failed descriptor write is only logged and not reported to the listener.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				BleDebugLogger.printMessage(BleConnectors.this, "Error,failed to write descriptor:" + descriptor.getUuid(), 1);
				return;
			}
			deliver(new Runnable() {
				public void run() {
					mConnectorListener.onWriteForDescriptor(descriptor.getCharacteristic().getService().getUuid(), descriptor.getUuid());
				}
			});
		}

		/**
		 * These two shared runnables report losses. They read mConnectorListener when they run,
		 * after deliver has checked that it is not null.
		 */
		private final Runnable failToDiscover = new Runnable() {
			public void run() {
				mConnectorListener.onFailToDiscoverGattServices();
			}
		};

		private final Runnable disconnected = new Runnable() {
			public void run() {
				mConnectorListener.onDisconnectedGatt();
			}
		};
	}

	/**
	 * Builds the service and characteristic pair that is queued for the listener.
	 */
	private static CharacteristicMessage toMessage(UUID serviceUUID, UUID characterUUID) {
		CharacteristicMessage message = new CharacteristicMessage();
		message.setServiceUUID(serviceUUID);
		message.setCharacterUUID(characterUUID);
		return message;
	}
}
