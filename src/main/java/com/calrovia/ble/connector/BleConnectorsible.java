package com.calrovia.ble.connector;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.calrovia.ble.commom.PhoneBrand;

import java.util.UUID;

/**
 * A low level Bluetooth connection layer for downstream protocol parsing<br>
 * Use this interface API to interact with your mobile phone's Bluetooth hardware
 */
public interface BleConnectorsible {
	/**
	 * Set the current mobile phone manufacturer
	 * 
	 * @param phoneBrand
	 *            Cell phone brand {@link PhoneBrand}
	 */
	void setPhoneBrand(PhoneBrand phoneBrand);

	/**
	 * Check if the current phone Bluetooth hardware supports Bluetooth LE
	 *
	 * @return True means support
	 */
	boolean isLowEnergySupported();

	/**
	 * Initializes the parameters of the internal Bluetooth communication layer
	 * 
	 * @param context
	 * @return Whether the initialization was successful
	 */
	boolean initWithContext(Context context);

	/**
	 * Check if Bluetooth is turned on
	 * 
	 * @return true is started
	 */
	boolean isBluetoothEnabled();

	/**
	 * Provide a callback listener API for internal Bluetooth communication
	 * layers
	 * 
	 * @param listener
	 *            to monitor the Bluetooth communication layer callback message,
	 *            interface {@link OnBleConnectorListener}
	 */
	void setBleConnectorCallback(OnBleConnectorListener listener);

	/**
	 * Start scanning for available Bluetooth devices
	 * 
	 * @param onScanResultListener
	 *            scan callback event, interface {@link OnScanResultsListener}
	 * @return true scan successfully
	 */
	boolean startScanning(OnScanResultsListener onScanResultListener);

	/**
	 * Scan for Bluetooth devices offering the specified service UUIDs
	 * 
	 * @param onScanResultListener
	 *            scan callback event, interface {@link OnScanResultsListener}
	 * @param serviceUUIDs
	 *            service UUIDs to scan for
	 */
	boolean statrScanningWithServices(OnScanResultsListener onScanResultListener, UUID[] serviceUUIDs);

	/**
	 * Stop scanning for available Bluetooth devices
	 * 
	 * @return true stop scanning successfully
	 */
	boolean stopScanning();

	/**
	 * Connect to a Bluetooth device by its address
	 * 
	 * @param macAddress
	 *            Bluetooth address
	 * @return Whether the connection was successful
	 */
	boolean connectDeviceWithAddress(String macAddress);

	/**
	 * Connect to a Bluetooth device
	 * 
	 * @param bluetoothDevice
	 *            The Bluetooth device{@link BluetoothDevice}
	 * @return Whether the connection was successful
	 */
	boolean connectBluetoothDevice(BluetoothDevice bluetoothDevice);

	/**
	 * Check if the Bluetooth device is scanning
	 * 
	 * @return Whether the scanning
	 */
	boolean isScanning();

	/**
	 * Disconnect all Bluetooth connections
	 * 
	 * @return Whether the operation was successful
	 */
	boolean disconnectedDevice();

	/**
	 * Sets the monitoring of the characteristic value of the Bluetooth device.
	 * 
	 * @param dviceService
	 *            Bluetooth service UUID
	 * @param dviceCharacter
	 *            Bluetooth feature UUID
	 * @param delay
	 *            Notify if you need to delay sending
	 * @return Whether the notification was opened successfully
	 */
	boolean setNotifyForCharacteristic(UUID dviceService, UUID dviceCharacter, boolean delay);

	/**
	 * Sends a message to the characteristic value of the Bluetooth device.
	 * 
	 * @param dviceService
	 *            Bluetooth service UUID
	 * @param dviceCharacter
	 *            Bluetooth feature UUID
	 * @param value
	 *            The message content
	 * @return Whether the message was sent successfully
	 */
	boolean writeValueForCharacteristic(UUID dviceService, UUID dviceCharacter, byte[] value);

	/**
	 * Read the characteristics value of the Bluetooth device
	 * 
	 * @param dviceService
	 *            Bluetooth service UUID
	 * @param dviceCharacter
	 *            Bluetooth feature UUID
	 * @return Whether the reading operation was successful
	 */
	boolean readValueFromCharacteristic(UUID dviceService, UUID dviceCharacter);

	/**
	 * Set a descriptor so that the Bluetooth device sends a notification
	 * 
	 * @param dviceService
	 *            Bluetooth service UUID
	 * @param dviceCharacter
	 *            Bluetooth feature UUID
	 * @param notifyUUID
	 *            notification UUID
	 * @return Whether the operation was successful
	 */
	boolean setNotifyForDescriptor(UUID dviceService, UUID dviceCharacter, UUID notifyUUID);

	/**
	 * Set the descriptor for indication to Bluetooth devices
	 * 
	 * @param dviceService
	 *            Bluetooth service UUID
	 * @param dviceCharacter
	 *            Bluetooth feature UUID
	 * @param indicatUUID
	 *            indication UUID
	 * @return Whether the operation was successful
	 */
	boolean setIndicatForDescriptor(UUID dviceService, UUID dviceCharacter, UUID indicatUUID);

}
