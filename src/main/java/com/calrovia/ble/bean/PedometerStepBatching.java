/*
 * Holds step counts in which slot i starts at utc + i * deltaUtc. Unlike the sleep and heart-rate
 * records, it carries batteryVoltage and no device IDs.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps counted in 20-second slots from the given UTC time, as DataWrapper decodes them.
 */
public class PedometerStepBatching {
	private long utc;
	private int deltaUtc;
	private int remainCount;
	private float batteryVoltage;

	public long getUtc() {
		return utc;
	}
	public void setUtc(long utc) {
		this.utc = utc;
	}
	public int getDeltaUtc() {
		return deltaUtc;
	}
	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}
	public int getRemainCount() {
		return remainCount;
	}
	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}
	public float getBatteryVoltage() {
		return batteryVoltage;
	}
	public void setBatteryVoltage(float batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}
	/**
	 * Created once and returned live, so a list from getSteps shows later addSteps calls; nothing
	 * clears it.
	 */
	private final List<Integer> steps = new ArrayList<Integer>();
	public List<Integer> getSteps() {
		return steps;
	}
	public void addSteps(int value) {
		steps.add(value);
	}
}
