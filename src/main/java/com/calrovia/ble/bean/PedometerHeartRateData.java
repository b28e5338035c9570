/*
 * Holds a run of heart rates in which sample i belongs to utc + i * deltaUtc; with utc 1000 and
 * deltaUtc 60, the third sample is at 1120. Each value is added in arrival order through
 * addHeartRates.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Heart rates measured every deltaUtc seconds from the given UTC time, as DataWrapper decodes them.
 */
public class PedometerHeartRateData {
	private String broadcastId;
	private String deviceId;
	private long utc;
	private int deltaUtc;
	private int remainCount;

	public String getBroadcastId() {
		return broadcastId;
	}
	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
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
	/**
	 * Created once and returned live, so a list from getHeartRates shows later addHeartRates
	 * calls; the class has no way to clear it.
	 */
	private final List<Integer> heartRates = new ArrayList<Integer>();
	public List<Integer> getHeartRates() {
		return heartRates;
	}
	public void addHeartRates(int value) {
		heartRates.add(value);
	}
}
