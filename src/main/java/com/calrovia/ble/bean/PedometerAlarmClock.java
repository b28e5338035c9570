/*
 * Holds one "HH:mm" time, which getPedometerAlarmClockCommand splits into an hour byte and a
 * minute byte, so "07:30" becomes 07 1e.
 */
package com.calrovia.ble.bean;

/**
 * One alarm clock of a pedometer, at a time of day in "HH:mm" form.
 */
public class PedometerAlarmClock {
	private String alarmTime;

	public String getAlarmTime() {
		return alarmTime;
	}
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}
	@Override
	public String toString() {
		return "PedometerAlarmClock [alarmTime=" + alarmTime + "]";
	}
}
