/*
 * Names the successive steps of a device operation flow. The steps are connecting, reading device
 * info, enabling notify or indicate, the handshake writes (broadcast ID, XOR result, auth and init
 * responses), user, alarm, time and command writes, waiting for data, disconnecting, and
 * post-pairing or post-measurement processing.
 */
package com.calrovia.ble.protocol;

/**
 * The constants have no fields or methods, so only identity and declaration order tell them apart.
 * ordinal() and compareTo follow the order listed, and inserting a constant shifts every later
 * ordinal.
 */
public enum ProtocolWorkflow {
	
	//操作流程为空闲流程
	OPERATING_FREE, 
	//连接蓝牙
	OPERATING_CONNECT_DEVICE, 
	//读取设备信息
	OPERATING_READ_DEVICE_INFO,
	//接收到设备返还的密码
	OPERATING_RECEIVE_PASSWORD,
	//打开蓝牙读的通知功能
	OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS,
	//打开通知读通道
	OPERATING_SET_NOTIFY_FOR_DESCRIPTOR,
	//发送广播品牌编号	
    OPERATING_WRITE_BROADCAST_ID,
    //接收随机数
    OPERATING_RECEIVE_RANDOM_NUMBER,
    //发送异或结果
    OPERATING_WRITE_XOR_RESULTS,
    //发送所要绑定的用户号码
    OPERATING_WRITE_BIND_USER_NUMBER,
    //发送所要解绑定的用户号码
    OPERATING_WRITE_UNBIND_USER_NUMBER,
    //发送用户信息
    OPERATING_WRITE_USER_INFO,
    //发送闹钟
    OPERATING_WRITE_ALARM_CLOCK,
    //发送UTC时间
    OPERATING_WRITE_UTC_TIME,
    //写断开蓝牙
    OPERATING_WRITE_DISCONNECT,
    
    //配对之后的处理流程
    OPERATING_PAIRED_RESULTS_PROCESS,
    //测量之后的处理流程
    OPERATING_UPLOADED_RESULTS_PROCESS,
    //设置指示读操作
    OPERATING_SET_INDICATE_FOR_CHARACTERISTICS,
    
    //发送认证回应
    OPERATING_WRITE_AUTH_RESPONSE,
    //发送所初始化结果的值
    OPERATING_WRITE_INIT_RESPONSE,
    
    //等待接收数据
    OPERATING_WAITING_TO_RECEIVE_DATA,
    //写入C7数据
    OPERATING_WRITE_C7_COMMAND_TO_DEVICE,
    //写入C4数据
    OPERATING_WRITE_C4_COMMAND_TO_DEVICE,
    //写入C9数据
    OPERATING_WRITE_C9_COMMAND_TO_DEVICE,
    //写入CA数据
    OPERATING_WRITE_CA_COMMAND_TO_DEVICE,
    //写入CB数据
    OPERATING_WRITE_CB_COMMAND_TO_DEVICE,
    //写入CE数据
    OPERATING_WRITE_CE_COMMAND_TO_DEVICE,
    //写入CC数据
    OPERATING_WRITE_CC_COMMAND_TO_DEVICE,
    //写入C3数据
    OPERATING_WRITE_C3_COMMAND_TO_DEVICE,
    //写入振动声音
    OPERATING_WRITE_VIBRATION_VOICE,
    //传送当前运动状态字
    OPERATING_WRITE_CURRENT_STATE_FOR_PEDOMETER_A2,
    
    //厨房秤打开通知功能
    OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE,
    //发送开始测量命令到设备上
    OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE,
    
    //下发到计步器的用户信息
    OPERATING_WRITE_USER_MESSAGE_TO_PEDOMETER,
    //下发人体当前的计步信息到计步器上
    OPERATING_WRITE_CURRENT_STATE_TO_PEDOMETER,
    //下发人体当前的计步目标信息到计步器上
    OPERATING_WRITE_TARGET_STATE_TO_PEDOMETER,
    
    //下发单位换算系数到计步器上
    OPERATING_WRITE_UNIT_CONVERSION_TO_PEDOMETER,
    //同步广播ID
    OPERATING_WRITE_BROADCAST_ID_ON_SYNC,
    //等待发送来电及SMS短信内容
    OPERATING_WAITING_TO_SEND_CALL_MESSAGE
}
