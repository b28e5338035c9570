/*
 * Callback interface through which pedometer protocol code reports device details, connection
 * state changes with MAC address and broadcast ID, measured data packets tagged by command and
 * packet profile, and caller reminder service state for a MAC address.
 */
package com.calrovia.ble.protocol.pedometer;

import com.calrovia.ble.CallerServiceState;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.LsDeviceInfo;

public interface OnPedometerProtocolListener {
	
	 /**
	  * Delivers the device's identity details as an LsDeviceInfo.
	  */
	 void onReceivedDeviceInfo(LsDeviceInfo deviceInfo);
	 
	 /**
	  * 监听设备连接状态
	  * @param connectState
	  * @param macAddress
	  * @param broadcastId
	  */
	 void onDeviceConnectStateChange(DeviceConnectState connectState,String macAddress,String broadcastId);
	 
	 //接收到设备测量的数据
	void  onReceiveedMeasuredDataFromDeviceA5(LsDeviceInfo deviceInfo,String cmd,PacketProfile profile);
	
	//手机短信功能提醒
	void onCallerServiceState(String macAddress,CallerServiceState serviceState);

}
