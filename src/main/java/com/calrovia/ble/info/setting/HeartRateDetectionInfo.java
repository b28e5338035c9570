/*
 * A plain settings holder. Its fields start as false and null and are stored exactly as given,
 * with no check on the time format.
 */
package com.calrovia.ble.info.setting;

/**
 * Heart-rate detection of a pedometer: on all day, or off between the start and end times ("HH:mm").
 */
public class HeartRateDetectionInfo {
	private boolean enableSwitch;
	private String startTime;
	private String endTime;

	public boolean isEnableSwitch() {
		return enableSwitch;
	}
	public void setEnableSwitch(boolean enableSwitch) {
		this.enableSwitch = enableSwitch;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * Lists all three fields for logging.
	 */
	@Override
	public String toString() {
		return "HeartRateDetectionInfo [enableSwitch=" + enableSwitch + ", startTime=" + startTime + ", endTime=" + endTime + "]";
	}
}
