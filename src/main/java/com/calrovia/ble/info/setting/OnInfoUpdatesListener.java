package com.calrovia.ble.info.setting;

import com.calrovia.ble.commom.DeviceUserInfoType;

/**
 *  Product information update callback monitoring
 *  
 *
 **/
public interface OnInfoUpdatesListener {
	/**
	 * Called when a setting is updated
	 * @param infoMessage
	 * @param type
	 */
	void onUpdateMessage(Object infoMessage, DeviceUserInfoType type);
}
