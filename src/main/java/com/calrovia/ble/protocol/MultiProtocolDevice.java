/*
 * Pairs the Android Bluetooth device with its LsDeviceInfo so that code holding one can reach the
 * other. Both start null and are set independently.
 */
package com.calrovia.ble.protocol;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * A device that the phone holds connected over GATT, with the SDK's information about it.
 */
public class MultiProtocolDevice {
	private BluetoothDevice bleDevice;
	private LsDeviceInfo lsDevcie;

	public BluetoothDevice getBleDevice() {
		return bleDevice;
	}
	public void setBleDevice(BluetoothDevice bleDevice) {
		this.bleDevice = bleDevice;
	}
	public LsDeviceInfo getLsDevcie() {
		return lsDevcie;
	}
	public void setLsDevcie(LsDeviceInfo lsDevcie) {
		this.lsDevcie = lsDevcie;
	}
}
