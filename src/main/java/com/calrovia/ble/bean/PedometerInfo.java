/*
 * Holds the device information from a 0x50 upload. It is kept apart from LsDeviceInfo, which is
 * filled from the device information service instead. Every field defaults to null, 0 or false.
 */
package com.calrovia.ble.bean;

/**
 * Device information that a pedometer uploads, as DataWrapper decodes it.
 */
public class PedometerInfo {
	private String macAddress;
	private String modelNumber;
	/**
	 * These versions come in the upload itself, alongside the ones LsDeviceInfo holds for the same
	 * device.
	 */
	private String softwareVersion;
	private String hardwareVersion;
	/**
	 * A plain int with no unit or range checked here.
	 */
	private int currentTimeZone;
	/**
	 * The same three settings that PedometerUserInfo sends to the device as enableHeartRateDetect
	 * and the two disable-detection times.
	 */
	private boolean enableHeartRateDetection;
	private String disableDetectionStartTime;
	private String disableDetectionEndTime;

	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getModelNumber() {
		return modelNumber;
	}
	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
	public String getHardwareVersion() {
		return hardwareVersion;
	}
	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}
	public int getCurrentTimeZone() {
		return currentTimeZone;
	}
	public void setCurrentTimeZone(int currentTimeZone) {
		this.currentTimeZone = currentTimeZone;
	}
	public boolean isEnableHeartRateDetection() {
		return enableHeartRateDetection;
	}
	public void setEnableHeartRateDetection(boolean enableHeartRateDetection) {
		this.enableHeartRateDetection = enableHeartRateDetection;
	}
	public String getDisableDetectionStartTime() {
		return disableDetectionStartTime;
	}
	public void setDisableDetectionStartTime(String disableDetectionStartTime) {
		this.disableDetectionStartTime = disableDetectionStartTime;
	}
	public String getDisableDetectionEndTime() {
		return disableDetectionEndTime;
	}
	public void setDisableDetectionEndTime(String disableDetectionEndTime) {
		this.disableDetectionEndTime = disableDetectionEndTime;
	}
}
