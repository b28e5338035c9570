package com.calrovia.ble.protocol;

/**
 * 通信协议类型
 *
 */
public enum ProtocolType {
	
	//未知协议
	UNKNOWN, 
	//表示连续上传通信协议
	A2, 
	//点对点制定方式命令工作模式
	A3, 
	//脂肪秤信息
	GENERIC_FAT,
	//血糖仪协议
	GLUCOSE_METER_PROTOCOL, 
	//血氧工作模式
	A4, 
	//厨房秤模式
	KITCHEN_PROTOCOL,
	//血压计上传
	BLOOD_PRESSURE_COMMAND_START_PROTOCOL,
	//体脂秤微信模式
	WECHAT,
	//新的点对点制定方式命令工作模式 012三帧类型
	A3_1,
	//点对点计步模式
	A5,
	//呼叫服务模式
	CALL_SERVICE
}
