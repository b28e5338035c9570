/*
 * Carries an on/off switch and a list of alarm clocks that InfoSettingsManager stores and, on an
 * UPDATE, passes to the device's listener as A5_PEDOMETER_ALARM_CLOCK.
 */
package com.calrovia.ble.info.setting;

import com.calrovia.ble.bean.PedometerAlarmClock;

import java.util.List;

/**
 * Pedometer reminder personalization settings
 * 
 *
 **/
public class PedometerAlarmClockSetting {
	private boolean enable;
	private List<PedometerAlarmClock> alarmClocks;
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public List<PedometerAlarmClock> getAlarmClocks() {
		return alarmClocks;
	}
	/**
	 * Keeps the caller's list by reference; no copy is made.
	 */
	public void setAlarmClocks(List<PedometerAlarmClock> alarmClocks) {
		this.alarmClocks = alarmClocks;
	}
	@Override
	public String toString() {
		return "PedometerAlarmClockSetting [enable=" + enable + ", alarmClocks=" + alarmClocks + "]";
	}
}
