/*
 * Plain constants without fields or behaviour; ALL is a value of its own, not a combination the
 * enum computes.
 */
package com.calrovia.ble;

/**
 * GATT services opened on a connected pedometer: the A5 data service (USER_DEFINED), the
 * incoming-call service (CALL_SERVICE), or both (ALL)
 */
public enum GattServiceType {
	USER_DEFINED, CALL_SERVICE, ALL
}
