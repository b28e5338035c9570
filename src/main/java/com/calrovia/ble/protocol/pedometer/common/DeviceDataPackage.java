/*
 * Mutable holder for one packet reported by the device. It carries the packet's serial number and
 * command as strings, the total packet length, one frame's serial number and length within it, the
 * frame count, the data and CRC text, and whether the check passed. Nothing here parses or checks
 * anything; each field changes only through its setter.
 */
package com.calrovia.ble.protocol.pedometer.common;

/**
 * 设备返回的数据包信息
 * 
 *
 */
public class DeviceDataPackage {

	/** 数据包序号 */
	private String packetSerialNumber;
	/** 数据包命令 */
	private String packetCommand;
	/** 总包长 */
	private int totalPacketLength;
	/** 分包序号 */
	private int frameSerialNumber;
	/** 分包长度 */
	private int frameLength;
	/** 数据内容 */
	private String data;
	/** 校验数据 */
	private String crc32Value;
	/** 校验数据是否通过 */
	private boolean isVerified;

	/** 单个数据包中的分包总数 */
	private int frameCount;

	public String getPacketCommand() {
		return packetCommand;
	}

	public void setPacketCommand(String packetCommand) {
		this.packetCommand = packetCommand;
	}

	public String getPacketSerialNumber() {
		return packetSerialNumber;
	}

	public void setPacketSerialNumber(String packetSerialNumber) {
		this.packetSerialNumber = packetSerialNumber;
	}

	public int getTotalPacketLength() {
		return totalPacketLength;
	}

	public void setTotalPacketLength(int totalPacketLength) {
		this.totalPacketLength = totalPacketLength;
	}

	public int getFrameSerialNumber() {
		return frameSerialNumber;
	}

	public void setFrameSerialNumber(int frameSerialNumber) {
		this.frameSerialNumber = frameSerialNumber;
	}

	public int getFrameLength() {
		return frameLength;
	}

	public void setFrameLength(int frameLength) {
		this.frameLength = frameLength;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCrc32Value() {
		return crc32Value;
	}

	public void setCrc32Value(String crc32Value) {
		this.crc32Value = crc32Value;
	}

	/**
	 * False until setVerified is called, since the field has no initializer; nothing in this class
	 * compares crc32Value with the data.
	 */
	public boolean isVerified() {
		return isVerified;
	}

	public void setVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	/**
	 * The label printed is PedometerDataPackage rather than the class name, and the data is
	 * printed last, after every counter and flag.
	 */
	@Override
	public String toString() {
		return "PedometerDataPackage [packetSerialNumber=" + packetSerialNumber
				+ ", totalPacketLength=" + totalPacketLength
				+ ", frameSerialNumber=" + frameSerialNumber + ", frameLength="
				+ frameLength + ", packetCommand=" + packetCommand
				+ ", crc32Value=" + crc32Value + ", isVerified=" + isVerified
				+ ", frameCount=" + frameCount + ", data=" + data + "]";
	}

}
