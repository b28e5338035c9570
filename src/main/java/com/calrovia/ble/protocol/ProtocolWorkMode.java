package com.calrovia.ble.protocol;

/**
 * Work mode of the protocol engine; each mode names the protocol type and phase (pairing or
 * uploading) it serves.
 */
public enum ProtocolWorkMode {
	
	//空闲模式
	WORKING_FREE, 
	//配对类型为A2的体脂秤设备
	WORKING_DEVICE_PAIRING_FOR_A2,
	//运营模式为A2的体脂秤设备
	WORKING_DATA_UPLOADING_FOR_A2, 
	//体重秤配对工作模式
	WORKING_DEVICE_PAIRING_FOR_A3,
	//体重秤测量工作模式
	WORKING_DATA_UPLOADING_FOR_A3,
	//脂肪秤测量工作模式
	WORKING_DATA_UPLOADING_FOR_GENERIC_FAT,
	//血糖仪测量工作模式
	WORKING_DATA_UPLOADING_FOR_GLUCOSE_METER, 
	//血氧配对工作模式
	WORKING_DEVICE_PAIRING_FOR_A4,
	//厨房秤测量工作模式
	WORKING_DATA_UPLOADING_FOR_KITCHEN_SCALE,
	//处理现场开始的在现场测量的血压值
	WORKING_DATA_UPLOADING_FOR_COMMAND_START,
	//新的点对点制定方式命令工作模式
	WORKING_DATA_UPLOADING_FOR_A3_1,
	//点对点计步模式
	WORKING_DEVICE_PAIRING_FOR_A5,
	//呼叫服务模式
	WORKING_CALL_SERVICE_FOR_PEDOMETER
	
}
