/*
 * Its one value, DATA_RECEIVE, is what the example passes to initBleMessageQueue.
 */
package com.calrovia.ble;

/**
 * What the SDK is doing with a device when it builds its protocol queue
 */
public enum ManagerStatus {
	DATA_RECEIVE
}
