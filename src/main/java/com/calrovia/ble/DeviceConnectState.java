/*
 * Passed to onDeviceConnectStateChange with the device's MAC address and broadcast ID.
 */
package com.calrovia.ble;

/**
 * Connection state of a device as the protocol handlers report it
 */
public enum DeviceConnectState {
	CONNECTED_SUCCESS, DISCONNECTED, CONNECTED_FAILED
}
