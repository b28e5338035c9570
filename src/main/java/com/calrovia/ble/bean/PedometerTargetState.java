/*
 * STEP is the only value, so getPedometerUserInfoByte always sends its ordinal, 0, as one byte.
 */
package com.calrovia.ble.bean;

/**
 * What the weekly target of a pedometer user counts
 */
public enum PedometerTargetState {
	STEP
}
