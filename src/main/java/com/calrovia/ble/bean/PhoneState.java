/*
 * Held by PhoneStateMessage together with the caller's number.
 */
package com.calrovia.ble.bean;

/**
 * Call state of the phone: a ringing call is sent to the pedometer with its number, any other
 * state clears the call on the pedometer
 */
public enum PhoneState {
	RINGING, OFFHOOK, IDLE
}
