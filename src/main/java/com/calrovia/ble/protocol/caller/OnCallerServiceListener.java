/*
 * Reports to the app, by MAC address, each change in whether a device's caller service is active.
 */
package com.calrovia.ble.protocol.caller;

import com.calrovia.ble.CallerServiceState;

/**
 * Tells the app when a device's caller service becomes available or unavailable
 */
public interface OnCallerServiceListener {

	void onActivationResults(CallerServiceState serviceState, String macAddress);
}
