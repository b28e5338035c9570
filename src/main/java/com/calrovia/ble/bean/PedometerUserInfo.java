/*
 * Holds the settings that getPedometerUserInfoByte turns into the 0x70 push; the order and widths
 * in that method, not the field order here, fix the wire layout. Unset fields default to 0, false
 * or null. A null targetState throws NullPointerException at ordinal(), while null detection times
 * go out as 00 00.
 */
package com.calrovia.ble.bean;

/**
 * User information sent to a pedometer when it asks for it; the MAC address selects the device's listener.
 */
public class PedometerUserInfo {
	private String macAddress;
	/**
	 * Weight and height go out through DatatypeFormater.floatToHexString.
	 */
	private float weight;
	private float height;
	private PedometerTargetState targetState;
	/**
	 * Sent as four bytes; a negative value goes out as its two's-complement hex, -1 as ffffffff,
	 * and 70000 goes out as 00011170.
	 */
	private int weekTargetSteps;
	/**
	 * Sent as four bytes, the same way as weekTargetSteps.
	 */
	private int previousDeviceSteps;
	/**
	 * Both flags go out as one byte, 01 for true and 00 for false.
	 */
	private boolean clearData;
	private boolean enableHeartRateDetect;
	/**
	 * An "HH:mm" time whose hour and minute each go out as one byte. A value without a colon
	 * throws ArrayIndexOutOfBoundsException in getTimeMinuteValue, and a non-numeric part throws
	 * NumberFormatException.
	 */
	private String disableDetectStartTime;
	private String disableDetectEndTime;

	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public PedometerTargetState getTargetState() {
		return targetState;
	}
	public void setTargetState(PedometerTargetState targetState) {
		this.targetState = targetState;
	}
	public int getWeekTargetSteps() {
		return weekTargetSteps;
	}
	public void setWeekTargetSteps(int weekTargetSteps) {
		this.weekTargetSteps = weekTargetSteps;
	}
	public int getPreviousDeviceSteps() {
		return previousDeviceSteps;
	}
	public void setPreviousDeviceSteps(int previousDeviceSteps) {
		this.previousDeviceSteps = previousDeviceSteps;
	}
	public boolean isClearData() {
		return clearData;
	}
	public void setClearData(boolean clearData) {
		this.clearData = clearData;
	}
	public boolean isEnableHeartRateDetect() {
		return enableHeartRateDetect;
	}
	public void setEnableHeartRateDetect(boolean enableHeartRateDetect) {
		this.enableHeartRateDetect = enableHeartRateDetect;
	}
	public String getDisableDetectStartTime() {
		return disableDetectStartTime;
	}
	public void setDisableDetectStartTime(String disableDetectStartTime) {
		this.disableDetectStartTime = disableDetectStartTime;
	}
	public String getDisableDetectEndTime() {
		return disableDetectEndTime;
	}
	public void setDisableDetectEndTime(String disableDetectEndTime) {
		this.disableDetectEndTime = disableDetectEndTime;
	}
	@Override
	public String toString() {
		return "PedometerUserInfo [macAddress=" + macAddress + ", weight=" + weight + ", height=" + height + ", targetState=" + targetState + ", weekTargetSteps=" + weekTargetSteps + ", previousDeviceSteps=" + previousDeviceSteps + ", clearData=" + clearData + ", enableHeartRateDetect=" + enableHeartRateDetect + ", disableDetectStartTime=" + disableDetectStartTime + ", disableDetectEndTime=" + disableDetectEndTime + "]";
	}
}
