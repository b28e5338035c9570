/*
 * Passed to onCallerServiceState together with the device's MAC address.
 */
package com.calrovia.ble;

/**
 * Whether a device's incoming-call (ANCS) service can take call messages
 */
public enum CallerServiceState {
	AVAILABLE, UNAVAILABLE
}
