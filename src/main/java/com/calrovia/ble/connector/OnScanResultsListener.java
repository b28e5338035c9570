package com.calrovia.ble.connector;

import android.bluetooth.BluetoothDevice;

/**
 * Scan callback event
 */
public interface OnScanResultsListener {

	/**
	 * Called once for each advertisement of a device found
	 * 
	 * @param device
	 *            the device
	 * @param rssi
	 *            signal strength
	 * @param scanRecord
	 *            the advertisement data, or null
	 */
	void onScanResults(BluetoothDevice device, int rssi, byte[] scanRecord);
}
