/*
 * A plain pair of uploaded data and its source device. Both fields start null and are set
 * independently, with no checks.
 */
package com.calrovia.ble.commom;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * Uploaded data and the device it came from, as handed to DataWrapper.
 */
public class HandlerMessage {
	private Object data;
	private LsDeviceInfo lsDevice;

	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	public LsDeviceInfo getLsDevice() {
		return lsDevice;
	}
	public void setLsDevice(LsDeviceInfo lsDevice) {
		this.lsDevice = lsDevice;
	}
}
