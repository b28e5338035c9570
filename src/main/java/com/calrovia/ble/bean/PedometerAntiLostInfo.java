/*
 * Its one flag becomes the only body byte of getAntiLostInfoCommand: true sends 72 01, and false,
 * the default, sends 72 00.
 */
package com.calrovia.ble.bean;

/**
 * Anti-lost mode of a pedometer: whether it warns when the phone goes out of range.
 */
public class PedometerAntiLostInfo {
	private boolean enableAntiLost;

	public boolean isEnableAntiLost() {
		return enableAntiLost;
	}
	public void setEnableAntiLost(boolean enableAntiLost) {
		this.enableAntiLost = enableAntiLost;
	}
	@Override
	public String toString() {
		return "PedometerAntiLostInfo [enableAntiLost=" + enableAntiLost + "]";
	}
}
