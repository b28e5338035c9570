/*
 * Manages one caller-service worker per device address and tells a registered listener when each
 * becomes available or unavailable. Public calls do not connect or disconnect directly. They post
 * MSG_CONNECT or MSG_DISCONNECT to a private HandlerThread, which builds a CallerServiceWorker
 * with a CALL_SERVICE message queue, or disconnects an existing worker. A worker enters
 * callerWorkerMap only when its shared callback reports CONNECTED_SUCCESS, and leaves it on any
 * other state. Map keys and enabled addresses are upper-cased MACs, so lookups ignore case.
 */
package com.calrovia.ble.protocol.caller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.CallerServiceState;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.info.setting.InfoSettingsManager;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.protocol.MultiProtocolDevice;
import com.calrovia.ble.protocol.ProtocolClassifier;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.protocol.ProtocolType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class CallerServiceManager {

	private Context mContext;
	private InfoSettingsManager mInfoSettingsManager;
	private OnCallerServiceListener mStateListener;
	
	/**
	 * Addresses enabled through addCallerDevice, kept apart from the connected workers. Being a
	 * list, it can hold the same address twice.
	 */
	private List<String> mCallerDevices;
	/**
	 * Holds only workers that have reported a successful connection, so a worker that is still
	 * connecting is not found here.
	 */
	private Map<String, CallerServiceWorker> callerWorkerMap;
	
	private HandlerThread callerServiceManagerThread;
	private Handler callerServiceManagerHandler;
	/**
	 * These codes travel in Message.arg1, not in what, and the handler switches on arg1.
	 */
	private static final int MSG_CONNECT = 1;
	private static final int MSG_DISCONNECT = 2;
	
	public CallerServiceManager(Context appContext, InfoSettingsManager infoSettingsManager)
	{
		this.callerWorkerMap=new HashMap<String, CallerServiceWorker>();
		this.mContext=appContext;
		this.mInfoSettingsManager=infoSettingsManager;
		callerServiceManagerThread=new HandlerThread("CallerServiceMangaeHandler");
		callerServiceManagerThread.start();
		callerServiceManagerHandler=new CallerServiceManagerHandler(
				callerServiceManagerThread.getLooper());
		mCallerDevices=new ArrayList<String>();
	}
	
	public synchronized void addCallerDevice(String address)
	{
		String key=formatMapKey(address);
		// A null or empty address is ignored. "aa:bb" is stored as "AA:BB".
		if(key!=null){mCallerDevices.add(key);}
	}
	
	public synchronized boolean isEnableCallerService(String address)
	{
		String key=formatMapKey(address);
		if(key!=null)
		{
			return mCallerDevices.contains(key);
		}
		else
		{
			return false;
		}
	}
	
	public void registerCallerServiceListener(OnCallerServiceListener stateListener)
	{
		this.mStateListener=stateListener;
	}
	
	
	public void unregisterCallerServiceListener()
	{
		this.mStateListener=null;
	}
	
	/**
	 * Example: after "AA:BB" connects, a query with "aa:bb" upper-cases to the same key and
	 * returns true.
	 */
	public boolean isCallerServiceAvailable(String address)
	{
		if(callerWorkerMap==null || callerWorkerMap.size()<=0)
		{
			return false;
		}
		
		String key=formatMapKey(address);
		if(key!=null)
		{
			return callerWorkerMap.containsKey(key);
		}else
		{
			return false;
		}
		
	}
	
	public void closeCallerService(final String address)
	{
		// The map lookup happens later on the handler thread. A worker that has not yet reported
		// CONNECTED_SUCCESS is not in the map, so the request does nothing.
		String key=formatMapKey(address);
		
		if(key!=null && callerWorkerMap!=null){
			Message msg=callerServiceManagerHandler.obtainMessage();
			msg.arg1=MSG_DISCONNECT;
			msg.obj=key;
			callerServiceManagerHandler.sendMessage(msg);
		}
	}
	
	
	public void createCallerServiceWorker(final MultiProtocolDevice mDevice)
	{
		if(mDevice!=null)
		{
			// Only connected workers count here. Two calls made before the first connection
			// succeeds each post MSG_CONNECT.
			boolean hasService=this.isCallerServiceAvailable(mDevice.getLsDevcie().getMacAddress());
			if(hasService)
			{
				BleDebugLogger.printMessage(this, "Warning..failed to repeat create caller worker.....", 1);
			}
			else
			{
				Message msg=callerServiceManagerHandler.obtainMessage();
				msg.arg1=MSG_CONNECT;
				msg.obj=mDevice;
				callerServiceManagerHandler.sendMessage(msg);
			}
		}
	}
	
	
	private String formatMapKey(String key)
	{
		String ret=null;
		if(key!=null && key.length()>0)
		{
			ret=key.toUpperCase();
		}
		return ret;
	}
	
	private class CallerServiceManagerHandler extends Handler
	{
		public CallerServiceManagerHandler(Looper myLooper)
		{
			super(myLooper);
		}
		
		@Override
        public void handleMessage(Message msg) {
			// Workers are created and disconnected on this thread, in the order the requests were
			// posted.
			switch (msg.arg1) {
			case MSG_CONNECT:
				if(msg.obj!=null && msg.obj instanceof MultiProtocolDevice)
				{
					MultiProtocolDevice mDevice=(MultiProtocolDevice)msg.obj;
					LsDeviceInfo lsDevice=mDevice.getLsDevcie();
					BluetoothDevice bleDevice=mDevice.getBleDevice();
					CallerServiceWorker callWorker=new CallerServiceWorker(mContext, mInfoSettingsManager);
					callWorker.registerCallerWorkerListener(onCallerWorkerListener);
					
					// Builds the message queue for the CALL_SERVICE protocol in DATA_RECEIVE
					// status, with the remaining parameters null.
					Queue<ProtocolMessage> callProtocolQueue=ProtocolClassifier.initBleMessageQueue(ProtocolType.CALL_SERVICE.toString(),
							 lsDevice, null, null, 
					         null, null,null, ManagerStatus.DATA_RECEIVE);
					
					// When a BluetoothDevice is already known, it is reused through
					// connectBluetoothDevice. Otherwise connectWithDevice starts from the
					// LsDeviceInfo and MAC address.
					if(bleDevice!=null){
						BleDebugLogger.printMessage(this, "new caller worker with connect again...", 1);
						callWorker.connectBluetoothDevice(lsDevice.getMacAddress(), bleDevice, lsDevice, callProtocolQueue);
					}else{
						BleDebugLogger.printMessage(this, "new caller worker with first connect...", 1);
						callWorker.connectWithDevice(lsDevice, lsDevice.getMacAddress(), callProtocolQueue);
					}
				}
				break;
			case MSG_DISCONNECT:
				String key=(String)msg.obj;
				// An unknown key, never connected or already removed, leaves the worker null and
				// the message is dropped.
				CallerServiceWorker callerServiceWorker = callerWorkerMap.get(key);
		    	if(callerServiceWorker!=null){
		    		BleDebugLogger.printMessage(this, "cancel caller worker with key...:"+key, 1);
		    		callerServiceWorker.disconnectWithDevice();
		    	}
				break;
			default:
				break;
			}
       }
		
	}
	
	
	/**
	 * All workers share this one listener. Each worker passes itself in, so the map stores the
	 * worker that actually connected.
	 */
	private OnCallerWorkerListener onCallerWorkerListener=new OnCallerWorkerListener() {
		
		@Override
		public void onReceivedDeviceInfo(LsDeviceInfo lsDeviceInfo) {
			
		}
		
		@Override
		public void onConnectStateChange(DeviceConnectState connectedState,
				String macAddress, CallerServiceWorker callerWorker) {
			if(macAddress==null || macAddress.length()==0)
			{
				BleDebugLogger.printMessage(this, "Error of key ....on caller worker listener...", 1);
				return;
			}
			
			if(connectedState==DeviceConnectState.CONNECTED_SUCCESS)
			{
				String key=formatMapKey(macAddress);
				if(callerWorkerMap!=null){
					// Any earlier worker under the same key is replaced by the one that just
					// connected.
					if(callerWorkerMap.containsKey(key)){callerWorkerMap.remove(key);}
					callerWorkerMap.put(key, callerWorker);
				}
				updateCallerServiceState(CallerServiceState.AVAILABLE, macAddress);
			}
			else
			{
				// Any state other than CONNECTED_SUCCESS counts as loss of the service, and the
				// worker is removed.
				if(callerWorkerMap!=null){
					callerWorkerMap.remove(formatMapKey(macAddress));
				}
				updateCallerServiceState(CallerServiceState.UNAVAILABLE, macAddress);
			}
		}
	};
	
	
	private void updateCallerServiceState(CallerServiceState serviceState, String macAddress)
	{
		// With no listener registered, the state change is dropped.
		if(mStateListener!=null){
			mStateListener.onActivationResults(serviceState, macAddress);
		}
	}
	
}
