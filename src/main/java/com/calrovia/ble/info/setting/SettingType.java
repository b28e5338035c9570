package com.calrovia.ble.info.setting;

/**
 * Product information setup type
 * 
 *
 */
public enum SettingType {
	 /**
	  * Only UPDATE makes InfoSettingsManager setters notify a registered listener.
	  */
	 UNKNOWN,NEW,UPDATE,INCOMMING_CALL
}
