/*
 * Holds one swimming session decoded from a 0x5A upload, tagged with the broadcast and device IDs
 * like the other decoded records. Its length is endUtc minus startUtc, so a session from 1000 to
 * 1600 lasts 600.
 */
package com.calrovia.ble.bean;

/**
 * A swimming session: its start and end UTC times and the number of turns, as DataWrapper decodes it.
 */
public class SwimmingData {
	private String broadcastId;
	private String deviceId;
	private long startUtc;
	private long endUtc;
	private int numberOfTurns;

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
	public long getStartUtc() {
		return startUtc;
	}
	public void setStartUtc(long startUtc) {
		this.startUtc = startUtc;
	}
	public long getEndUtc() {
		return endUtc;
	}
	public void setEndUtc(long endUtc) {
		this.endUtc = endUtc;
	}
	public int getNumberOfTurns() {
		return numberOfTurns;
	}
	public void setNumberOfTurns(int numberOfTurns) {
		this.numberOfTurns = numberOfTurns;
	}
}
