package com.calrovia.ble.protocol.pedometer.common;

import java.util.Collection;

/**
 * 数据包处理计时监听接口
 * 
 *
 */
public interface OnDataPackageHandlerListener {

	/**
	 * 数据包处理机制解析未处理完毕的包
	 * 
	 * @param untreatedDataPackageCollection
	 */
	public void onUntreatedDataPackage(
			Collection<DeviceDataPackage> untreatedDataPackageCollection);

	/**
	 * 数据包处理机制解析接收到登录包
	 * 
	 * @param deviceDataPackage
	 */
	public void onLoginRequestDataPackage(DeviceDataPackage deviceDataPackage);

	/**
	 * 接收到测量数据的数据包
	 * 
	 * @param deviceDataPackage
	 */
	public void onMeasuredDataDataPackage(DeviceDataPackage deviceDataPackage);
}
