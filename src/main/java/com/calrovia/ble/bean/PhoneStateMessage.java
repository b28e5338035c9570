/*
 * Pairs a caller's number with a PhoneState; the number matters only for RINGING. toString prints
 * both fields, and a null field appears as "null".
 */
package com.calrovia.ble.bean;

/**
 * An incoming-call message for the pedometer: the caller's number and the phone's call state.
 */
public class PhoneStateMessage {
	private String callNumber;
	private PhoneState phoneState;

	public String getCallNumber() {
		return callNumber;
	}
	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}
	public PhoneState getPhoneState() {
		return phoneState;
	}
	public void setPhoneState(PhoneState phoneState) {
		this.phoneState = phoneState;
	}
	@Override
	public String toString() {
		return "PhoneStateMessage [callNumber=" + callNumber + ", phoneState=" + phoneState + "]";
	}
}
