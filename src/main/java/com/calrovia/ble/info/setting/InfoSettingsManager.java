package com.calrovia.ble.info.setting;

import android.annotation.SuppressLint;

import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.commom.DeviceUserInfoType;
import com.calrovia.ble.protocol.caller.CallerServiceWorker;

import java.util.HashMap;
import java.util.Map;

/**
 * Product personalized information setting management class
 *
 */
@SuppressLint("DefaultLocale") public class InfoSettingsManager {

	
	/**
	 * Listener keys are used exactly as given, with no case change, so lookups need the same
	 * spelling used at registration. The incoming-call listener is keyed by the
	 * CallerServiceWorker class name followed by the address.
	 */
	private Map<String, OnInfoUpdatesListener> listenerMap = new HashMap<String,OnInfoUpdatesListener>(); 
	
	
	//Service to open when the target device is connected, keyed by upper-case device address
	private Map<String, GattServiceType> targetDeviceServiceMap = new HashMap<String,GattServiceType>();
	/**
	 *  Default enabled service
	 */
	private static final GattServiceType DEFAULT_ENABLE_SERVICE = GattServiceType.USER_DEFINED;
	
	/**
	 * Returns USER_DEFINED for any address with no stored entry, including when nothing has been
	 * set. The address is upper-cased first, so case does not matter; it must be non-null once any
	 * entry exists.
	 */
	public GattServiceType getEnableGattServiceType(String macAddress){
		GattServiceType retService = null;
		if(targetDeviceServiceMap != null
				&& targetDeviceServiceMap.size()>0){
			String key = macAddress.toUpperCase();
			if(targetDeviceServiceMap.containsKey(key)){
				retService = targetDeviceServiceMap.get(key);
			}else{
				retService = DEFAULT_ENABLE_SERVICE;
			}
		}else{
			retService = DEFAULT_ENABLE_SERVICE;
		}
		return retService;
	}
	
	/**
	 * A null or empty address is ignored. A later call for the same address, in any case, replaces
	 * the earlier service.
	 */
	public void setDeviceEanableService(String macAddress,GattServiceType serviceType){
		if(macAddress != null && macAddress.length()>0){
			String formatMacAddress = macAddress.toUpperCase();
			if(targetDeviceServiceMap.containsKey(formatMacAddress)){
				targetDeviceServiceMap.remove(formatMacAddress);
			}
			targetDeviceServiceMap.put(formatMacAddress, serviceType);
		}
	}
	
	/**
	 * Clears the stored message. UNKNOWN with an empty address means no listener is notified.
	 */
	public void removePhoneStateMessage(){
		this.setPhoneStateMessage("", null, SettingType.UNKNOWN);
	}
	/**
	 * Removes only a listener registered under this exact string.
	 */
	public void unregisterUpdatesListener(String macAddress){
		if(macAddress != null && macAddress.length()>0){
			if(listenerMap != null && listenerMap.containsKey(macAddress)){
				listenerMap.remove(macAddress);
			}
		}
	}
	public void registerUpdatesListener(String macAddress ,OnInfoUpdatesListener updatesListener){
		if(macAddress != null && macAddress.length()>0){
			if(updatesListener != null){
				if(listenerMap != null){
					if(listenerMap.containsValue(macAddress)){
						listenerMap.remove(macAddress);
					}
					listenerMap.put(macAddress, updatesListener);
				}
			}
		}
	}

	/**
	 * Each setting is held once for the whole manager, not per device. A setter overwrites the
	 * previous value whatever the address; the address only selects which listener is told.
	 */
	private PedometerUserInfo pedometerUserInfo = null;
	private PedometerAntiLostInfo antiLostInfo = null;
	
	private  PedometerAlarmClockSetting alarmClockSetting = null;
	private PedometerSedentarySetting sedentarySetting = null;
	private PhoneStateMessage phoneStateMessage = null;
	private HeartRateDetectionInfo heartRateDetectionInfo = null;

	/**
	 * Sets the user information of the current pedometer,
	 * If the modified information without settings.type==SettingType.UPDATE notifications will not as an update object to handle the callback 
	 * @param pedometerUserInfo
	 */
	public synchronized void setPedometerUserInfo(PedometerUserInfo pedometerUserInfo, SettingType type) {
		// The listener is found by the address inside the info object rather than a separate
		// argument. A null info is stored but never reported.
		this.pedometerUserInfo = pedometerUserInfo;
		// Listeners run while this object's lock is held, so a slow callback delays every other
		// getter and setter.
		if(type == SettingType.UPDATE){
			if(pedometerUserInfo!= null){
				String macAddress = pedometerUserInfo.getMacAddress();
				OnInfoUpdatesListener listern = getListenerFromMap(macAddress);
				if(listern != null){
					listern.onUpdateMessage(pedometerUserInfo, DeviceUserInfoType.A5_PEDOMETER_USER_INFO);
				}
			}
			 
		}
	}
	/**
	 * Sets the anti-lost mode of the current pedometer,
	 * If the modified information without settings.type==SettingType.UPDATE notifications will not as an update object to handle the callback 
	 * @param antiLostInfo
	 */
	public synchronized void setAntiLostInfo(String macAddress ,PedometerAntiLostInfo antiLostInfo, SettingType type) {
		this.antiLostInfo = antiLostInfo;
		
		if(type == SettingType.UPDATE){
			if(antiLostInfo!= null){
				OnInfoUpdatesListener listern = getListenerFromMap(macAddress);
				if(listern != null){
					listern.onUpdateMessage(antiLostInfo, DeviceUserInfoType.A5_PEDOMETER_ANTI_LOST); 
				}
			}
			 
		}
	}
	/**
	 * Set the pedometer's reminder mode
	 * If the modified information without settings.type==SettingType.UPDATE notifications will not as an update object to handle the callback 
	 * @param macAddress
	 * @param alarmClockSetting
	 * @param type
	 */
	public synchronized void setAlarmClockSetting(String macAddress,PedometerAlarmClockSetting alarmClockSetting, SettingType type) {
		// Unlike the other setters, this notifies on UPDATE even when the setting is null.
		this.alarmClockSetting = alarmClockSetting; 
		if(type == SettingType.UPDATE){
			OnInfoUpdatesListener listern = getListenerFromMap(macAddress);
			if(listern != null){
				listern.onUpdateMessage(alarmClockSetting, DeviceUserInfoType.A5_PEDOMETER_ALARM_CLOCK); 
			}	 
		}
	}
	/**
	 * Set the sedentary alert of the current pedometer,
	 * If the modified information without settings.type==SettingType.UPDATE notifications will not as an update object to handle the callback 
	 * @param sedentarySetting
	 */
	public synchronized void setSedentarySetting(String macAddress,PedometerSedentarySetting sedentarySetting, SettingType type) {
		this.sedentarySetting = sedentarySetting;
		if(type == SettingType.UPDATE){
			if(sedentarySetting!= null){
				OnInfoUpdatesListener listern = getListenerFromMap(macAddress);
				if(listern != null){
					listern.onUpdateMessage(sedentarySetting, DeviceUserInfoType.A5_PEDOMETER_SEDENTARY); 
				}
			}
			 
		}
	}
	
	/**
	 * Set the incoming call to the pedometer
	 * @param macAddress
	 * @param phoneStateMessage
	 * @param type
	 */
	public synchronized void setPhoneStateMessage(String macAddress,PhoneStateMessage phoneStateMessage, SettingType type) {
		this.phoneStateMessage = phoneStateMessage;
		if(type == SettingType.UPDATE){
			if(phoneStateMessage!= null){
				//A listener registered under the caller worker's class name plus the address takes precedence over one registered under the address alone
				String key = CallerServiceWorker.class.getName();
				// At most one listener is notified per message.
				OnInfoUpdatesListener listern = getListenerFromMap(key+macAddress);
				if(listern != null){
					listern.onUpdateMessage(phoneStateMessage, DeviceUserInfoType.PEDOMETER_INCOMING_CALL_MESSAGE); 
				}else{
					listern = getListenerFromMap(macAddress);
					if(listern != null){
						listern.onUpdateMessage(phoneStateMessage, DeviceUserInfoType.PEDOMETER_INCOMING_CALL_MESSAGE);
					}
				}
			}
			 
		}
	}
	/**
	 * Set target device heart rate detection info
	 * @param macAddress
	 * @param heartRateDetectionInfo
	 * @param type
	 */
	public synchronized void setHeartRateDetectionInfo(String macAddress,HeartRateDetectionInfo  heartRateDetectionInfo,SettingType type) {
		this.heartRateDetectionInfo = heartRateDetectionInfo;
		if(type == SettingType.UPDATE){
			if(heartRateDetectionInfo != null){
				OnInfoUpdatesListener listern = getListenerFromMap(macAddress);
				if(listern != null){
					listern.onUpdateMessage(heartRateDetectionInfo, DeviceUserInfoType.A5_HEART_RATE_DETECTION); 
				}
			}
		}
	}
	/**
	 * Get the current heart rate detection info setting
	 * @return
	 */
	public synchronized HeartRateDetectionInfo getHeartRateDetectionInfo() {
		return heartRateDetectionInfo;
	}
	/**
	 * Get the current incoming call message setting object
	 * @return
	 */
	public synchronized PhoneStateMessage getPhoneStateMessage() {
		return phoneStateMessage;
	}
	/**
	 * Get current pedometer user information
	 * @return
	 */
	public synchronized PedometerUserInfo getPedometerUserInfo() {
		return pedometerUserInfo;
	}
	/**
	 * Get the current anti-lost setting
	 * @return
	 */
	public synchronized PedometerAntiLostInfo getAntiLostInfo() {
		return antiLostInfo;
	}
 
	public synchronized PedometerAlarmClockSetting getAlarmClockSetting() {
		return alarmClockSetting;
	}
	public synchronized PedometerSedentarySetting getSedentarySetting() {
		return sedentarySetting;
	}
	/**
	 * Returns null for a null, empty or unregistered key, and callers then skip notification.
	 */
	private OnInfoUpdatesListener getListenerFromMap(String macAddress){
		OnInfoUpdatesListener retListener = null;
		if(macAddress != null && macAddress.length()>0){
			if(listenerMap != null && listenerMap.containsKey(macAddress)){
				retListener = listenerMap.get(macAddress);
			}
		}
		return retListener;
	}
}
