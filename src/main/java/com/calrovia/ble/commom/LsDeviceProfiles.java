/*
 * Tells whether a service UUID string belongs to the SDK by comparing it with a fixed list that
 * holds the A5 pedometer service.
 */
package com.calrovia.ble.commom;

import com.calrovia.ble.bean.GattServiceConstants;

import java.util.UUID;

/**
 * The device services that the SDK speaks to
 */
public class LsDeviceProfiles {

	private static final UUID[] DEVICE_SERVICES = { GattServiceConstants.PEDOMETER_SERVICE_UUID_A5 };

	public static LsDeviceProfiles newInstance() {
		return new LsDeviceProfiles();
	}

	/**
	 * True for a known device service, in any case
	 */
	public boolean isDeviceServiceUUID(String serviceUUID) {
		// The comparison is on string forms, so a null argument matches nothing.
		for (UUID service : DEVICE_SERVICES) {
			if (service.toString().equalsIgnoreCase(serviceUUID)) {
				return true;
			}
		}
		return false;
	}
}
