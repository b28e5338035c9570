/*
 * Selects whether BleConnectors delays a descriptor write after notifications are enabled.
 */
package com.calrovia.ble.commom;

/**
 * Phone makers whose Bluetooth stack needs a pause between enabling a characteristic's
 * notifications and writing its descriptor (SAMSUNG); COMMON needs none
 */
public enum PhoneBrand {
	COMMON, SAMSUNG
}
