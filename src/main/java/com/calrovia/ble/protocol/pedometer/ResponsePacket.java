/*
 * Holds one response to send: the characteristic UUID to write to and the response text, with its
 * length kept by the text setter, behind synchronized accessors.
 */
package com.calrovia.ble.protocol.pedometer;

import com.calrovia.ble.commom.BleToolsCenter;

import java.util.UUID;

public class ResponsePacket {
	private UUID writeCharacter;
	private String responseData;
	/**
	 * Character count of responseData from String.length(); it has no setter of its own.
	 */
	private int length;
	public synchronized UUID getWriteCharacter() {
		return writeCharacter;
	}
	public synchronized void setWriteCharacter(UUID writeCharacter) {
		this.writeCharacter = writeCharacter;
	}
	public synchronized String getResponseData() {
		return responseData;
	}
	public synchronized void setResponseData(String responseData) {
		this.responseData = responseData;
		// A null response leaves the previous length in place, so the length can outlast its text.
		if(this.responseData!=null){
			this.length=this.responseData.length();
		}
	}
	public synchronized int getLength() {
		return length;
	}
	@Override
	public String toString() {
		// writeCharacter is shown through BleToolsCenter.getLogogram instead of the UUID's own
		// string form.
		return "ResponsePacketMessage [writeCharacter=" + BleToolsCenter.getLogogram(writeCharacter) + ", responseData=" + responseData + ", length=" + length + "]";
	}
	
	
}
