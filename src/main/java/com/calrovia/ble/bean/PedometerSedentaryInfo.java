/*
 * Holds one sedentary reminder. getSedentaryReminderInfoCommand packs it as start hour, start
 * minute, end hour, end minute and a two-byte interval, so 09:00 to 18:00 every 60 minutes gives
 * 09 00 12 00 00 3c.
 */
package com.calrovia.ble.bean;

/**
 * One sedentary reminder: between the start and end times ("HH:mm") the pedometer reminds the user after the given minutes without steps.
 */
public class PedometerSedentaryInfo {
	private String startTime;
	private String endTime;
	/**
	 * Sent as two bytes, so keep it within 0 to 65535.
	 */
	private int reminderInterval;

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
	public int getReminderInterval() {
		return reminderInterval;
	}
	public void setReminderInterval(int reminderInterval) {
		this.reminderInterval = reminderInterval;
	}
	@Override
	public String toString() {
		return "PedometerSedentaryInfo [startTime=" + startTime + ", endTime=" + endTime + ", reminderInterval=" + reminderInterval + "]";
	}
}
