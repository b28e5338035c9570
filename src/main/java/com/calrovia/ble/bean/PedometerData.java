/*
 * Carries the same measurement values as PedometerBatching plus the broadcast and device IDs that
 * tie a record to its device. Here they are named walkSteps, examount, battery and intensityLevel,
 * where PedometerBatching has step, examout, batteryLevel and exerciseIntensityLevel. Every field
 * defaults to 0 or null, and no setter checks its input.
 */
package com.calrovia.ble.bean;

/**
 * One measurement record of a pedometer with the device's IDs, as DataWrapper decodes it.
 */
public class PedometerData {
	/**
	 * Same kind of value that the example sets on LsDeviceInfo with setBroadcastID before
	 * connecting.
	 */
	private String broadcastId;
	private String deviceId;
	private int walkSteps;
	private long utc;
	/**
	 * The device sends examount and calories in DatatypeFormater's float encoding, the way the
	 * example builds 3.25 and 212.5 with floatToHexString.
	 */
	private float examount;
	private float calories;
	private int exerciseTime;
	private int distance;
	private int battery;
	private int sleepStatus;
	private int intensityLevel;
	private float batteryVoltage;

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
	public int getWalkSteps() {
		return walkSteps;
	}
	public void setWalkSteps(int walkSteps) {
		this.walkSteps = walkSteps;
	}
	public long getUtc() {
		return utc;
	}
	public void setUtc(long utc) {
		this.utc = utc;
	}
	public float getExamount() {
		return examount;
	}
	public void setExamount(float examount) {
		this.examount = examount;
	}
	public float getCalories() {
		return calories;
	}
	public void setCalories(float calories) {
		this.calories = calories;
	}
	public int getExerciseTime() {
		return exerciseTime;
	}
	public void setExerciseTime(int exerciseTime) {
		this.exerciseTime = exerciseTime;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getBattery() {
		return battery;
	}
	public void setBattery(int battery) {
		this.battery = battery;
	}
	public int getSleepStatus() {
		return sleepStatus;
	}
	public void setSleepStatus(int sleepStatus) {
		this.sleepStatus = sleepStatus;
	}
	public int getIntensityLevel() {
		return intensityLevel;
	}
	public void setIntensityLevel(int intensityLevel) {
		this.intensityLevel = intensityLevel;
	}
	public float getBatteryVoltage() {
		return batteryVoltage;
	}
	public void setBatteryVoltage(float batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}
}
