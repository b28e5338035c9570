/*
 * Carries an on/off switch and a list of sedentary alert entries that InfoSettingsManager stores
 * and, on an UPDATE with a non-null setting, passes to the device's listener as
 * A5_PEDOMETER_SEDENTARY.
 */
package com.calrovia.ble.info.setting;

import com.calrovia.ble.bean.PedometerSedentaryInfo;

import java.util.List;

/**
 * Pedometer sedentary alert personalization setup information
 * 
 *
 **/
public class PedometerSedentarySetting {
	private boolean enable;
	private List<PedometerSedentaryInfo> sedentaryInfos;
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public List<PedometerSedentaryInfo> getSedentaryInfos() {
		return sedentaryInfos;
	}
	/**
	 * Stores the given list itself, so later edits by the caller show through the getter.
	 */
	public void setSedentaryInfos(List<PedometerSedentaryInfo> sedentaryInfos) {
		this.sedentaryInfos = sedentaryInfos;
	}
	@Override
	public String toString() {
		return "PedometerSedentarySetting [enable=" + enable + ", sedentaryInfos=" + sedentaryInfos + "]";
	}
	
}
