/*
 * Six setting kinds: four A5 pedometer settings, A5 heart-rate detection and pedometer call
 * messages.
 */
package com.calrovia.ble.commom;

/**
 * Kinds of settings that InfoSettingsManager hands to a device's listener
 */
public enum DeviceUserInfoType {
	A5_PEDOMETER_USER_INFO,
	A5_PEDOMETER_ANTI_LOST,
	A5_PEDOMETER_ALARM_CLOCK,
	A5_PEDOMETER_SEDENTARY,
	A5_HEART_RATE_DETECTION,
	PEDOMETER_INCOMING_CALL_MESSAGE
}
