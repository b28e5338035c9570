/*
 * Holds one decoded record, which the example prints field by field after wrapToList. The floats
 * hold values the device sends in DatatypeFormater's float encoding, and utc is a long, wide
 * enough for any four-byte time.
 */
package com.calrovia.ble.bean;

/**
 * One measurement record of a pedometer, as DataWrapper decodes it; sendingPeriod is 1 for records of command 0x57.
 */
public class PedometerBatching {
	private int sendingPeriod;
	private int step;
	private long utc;
	private float examout;
	private float calories;
	/**
	 * In the example upload this is 95, sent as two bytes 005f.
	 */
	private int exerciseTime;
	/**
	 * In the example upload this is 6120, sent as two bytes 17e8.
	 */
	private int distance;
	private int batteryLevel;
	/**
	 * The example upload ends with a status byte 0x62 and a voltage byte 0x46 after the distance.
	 * How those bytes fill batteryLevel, sleepStatus, exerciseIntensityLevel and batteryVoltage is
	 * decided by DataWrapper.
	 */
	private int sleepStatus;
	private int exerciseIntensityLevel;
	private float batteryVoltage;

	public int getSendingPeriod() {
		return sendingPeriod;
	}
	public void setSendingPeriod(int sendingPeriod) {
		this.sendingPeriod = sendingPeriod;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public long getUtc() {
		return utc;
	}
	public void setUtc(long utc) {
		this.utc = utc;
	}
	public float getExamout() {
		return examout;
	}
	public void setExamout(float examout) {
		this.examout = examout;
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
	public int getBatteryLevel() {
		return batteryLevel;
	}
	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	public int getSleepStatus() {
		return sleepStatus;
	}
	public void setSleepStatus(int sleepStatus) {
		this.sleepStatus = sleepStatus;
	}
	public int getExerciseIntensityLevel() {
		return exerciseIntensityLevel;
	}
	public void setExerciseIntensityLevel(int exerciseIntensityLevel) {
		this.exerciseIntensityLevel = exerciseIntensityLevel;
	}
	public float getBatteryVoltage() {
		return batteryVoltage;
	}
	public void setBatteryVoltage(float batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}
}
