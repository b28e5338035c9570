/*
 * Mutable holder for one device. The example fills in the MAC and broadcast ID before connecting
 * and gets the object back with the rest filled in through onReceivedDeviceInfo. Every field
 * starts null or 0, and no setter checks its input.
 */
package com.calrovia.ble.bean;

/**
 * A device as the SDK knows it: identity from the scan, protocol from discovery, and the values read from its device information service.
 */
public class LsDeviceInfo {
	/**
	 * The example sets this to the same value it passes to connectWithDevice and the settings
	 * manager.
	 */
	private String macAddress;
	/**
	 * The example sets a six-hex-digit ID here; onDeviceConnectStateChange reports a broadcast ID
	 * beside the MAC.
	 */
	private String broadcastID;
	private String protocolType;
	private String deviceType;
	/**
	 * These strings are what the example prints from the device information service;
	 * asciiCodeBytes2String is the helper that turns such ASCII bytes into text without trailing
	 * NULs.
	 */
	private String manufactureName;
	private String modelNumber;
	private String deviceId;
	private String deviceSn;
	private String hardwareVersion;
	private String firmwareVersion;
	private String softwareVersion;
	/**
	 * getMaxUserNumberFromDevice returns 1 for any input, the value for an A5 pedometer.
	 */
	private int maxUserQuantity;

	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getBroadcastID() {
		return broadcastID;
	}
	public void setBroadcastID(String broadcastID) {
		this.broadcastID = broadcastID;
	}
	public String getProtocolType() {
		return protocolType;
	}
	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getManufactureName() {
		return manufactureName;
	}
	public void setManufactureName(String manufactureName) {
		this.manufactureName = manufactureName;
	}
	public String getModelNumber() {
		return modelNumber;
	}
	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceSn() {
		return deviceSn;
	}
	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}
	public String getHardwareVersion() {
		return hardwareVersion;
	}
	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
	public int getMaxUserQuantity() {
		return maxUserQuantity;
	}
	public void setMaxUserQuantity(int maxUserQuantity) {
		this.maxUserQuantity = maxUserQuantity;
	}
}
