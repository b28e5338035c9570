/*
 * Finds which stored multi-protocol devices are currently connected over GATT.
 * checkMultiProtocolDevices must run first: it filters a measured-device map down to devices whose
 * protocol type appears in protocolServiceMap, which currently holds only A5, and keeps that list.
 * Until then, both find methods return null. The find methods ask the system BluetoothManager for
 * GATT-connected devices and match them to the stored list by MAC address, ignoring case. Each
 * match becomes a MultiProtocolDevice that holds both the BluetoothDevice and the LsDeviceInfo.
 * All public methods synchronize on the instance, so they read the stored list consistently.
 */
package com.calrovia.ble.protocol;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.log.BleDebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 多协议设备工作流管理器
 *
 */
@SuppressLint({"NewApi", "InlinedApi"}) @SuppressWarnings("deprecation")
public class MultiProtocolDeviceManager {
	private Context mContext;
	// Null until checkMultiProtocolDevices succeeds, and replaced with a new list on each such
	// call. Readers treat null and empty alike.
	private List<LsDeviceInfo> multiProtocolDevices;
	
	// Only the keys are consulted, through containsKey. With the single A5 entry, only devices
	// whose protocol type string is "A5" count as multi-protocol.
	private static final Map<String, String> protocolServiceMap;
    static
    {
    	Map<String, String> aMap = new HashMap<String, String>();
    	aMap.put(ProtocolType.A5.toString(), GattServiceConstants.PEDOMETER_SERVICE_UUID_A5.toString());
    	protocolServiceMap = Collections.unmodifiableMap(aMap);
         
    }
	
	
	
	public MultiProtocolDeviceManager(Context appContext)
	{
		this.mContext = appContext;
		this.multiProtocolDevices = null;
	}
	
	/**
	 * 查找已配对连接的多协议设备信息
	 * @param address
	 * @return
	 */
	public synchronized MultiProtocolDevice findTargetMultiProtocolDevice(String address)
	{
		MultiProtocolDevice multiProtocolDevice=null;
		// Returns null when nothing is stored or nothing is connected, the same result as finding
		// no match.
		if(multiProtocolDevices==null || multiProtocolDevices.size()==0)
		{
			return multiProtocolDevice;
		}
		
		List<BluetoothDevice> devicelist=this.getConnectedBleDevices();
		if(devicelist==null || devicelist.size()==0)
		{
			return multiProtocolDevice;
		}
		
		for(BluetoothDevice device : devicelist)
		{
			
			String macAddress=device.getAddress();
			// If address is null, equalsIgnoreCase is false for every device, so the loop skips
			// them all and the method returns null.
			if(macAddress==null || macAddress.length()<=0 || !macAddress.equalsIgnoreCase(address))
			{
				continue;
			}
			
			for(LsDeviceInfo lsDevice : multiProtocolDevices)
			{
				// Returns on the first stored entry whose MAC matches, so any later duplicate
				// entries for that MAC are ignored.
				if(macAddress.equalsIgnoreCase(lsDevice.getMacAddress()))
				{
					multiProtocolDevice=new MultiProtocolDevice();
					multiProtocolDevice.setBleDevice(device);
					multiProtocolDevice.setLsDevcie(lsDevice);
					return multiProtocolDevice;
				}
			}
		}
		return multiProtocolDevice;
	}
	
	
	/**
	 * 查找已配对连接的多协议设备信息
	 * @return
	 */
	public synchronized List<MultiProtocolDevice> findTargetBluetoothDevices()
	{
		List<MultiProtocolDevice> targetlist=null;
		// Returns null rather than an empty list when nothing is stored or nothing is connected.
		// If devices are connected but none match, it returns an empty list instead.
		if(multiProtocolDevices==null || multiProtocolDevices.size()==0)
		{
			return null;
		}
		
		List<BluetoothDevice> devicelist=this.getConnectedBleDevices();
		if(devicelist==null || devicelist.size()==0)
		{
			return null;
		}
		
		targetlist=new ArrayList<MultiProtocolDevice>();
		for(BluetoothDevice device : devicelist)
		{
			String macAddress=device.getAddress();
			if(macAddress==null || macAddress.length()<=0)
			{
				continue;
			}
			
			for(LsDeviceInfo lsDevice : multiProtocolDevices)
			{
				// There is no break here, so two stored entries with the same MAC produce two
				// wrappers for one connected device.
				if(macAddress.equalsIgnoreCase(lsDevice.getMacAddress()))
				{
					MultiProtocolDevice multiProtocolDevice=new MultiProtocolDevice();
					multiProtocolDevice.setBleDevice(device);
					multiProtocolDevice.setLsDevcie(lsDevice);
					targetlist.add(multiProtocolDevice);
				}
			}
		}
		
		return targetlist;
	}
	
	
	public synchronized boolean hasMultiProtocolDevices()
	{
		if(multiProtocolDevices==null || multiProtocolDevices.size()==0){
			BleDebugLogger.printMessage(this, "no multi protocol devices.....", 3);
			return false;
		}else{
			return true;
		}
	}
	
	public synchronized List<LsDeviceInfo> checkMultiProtocolDevices(Map<String, LsDeviceInfo> measuredDeviceMap)
	{
		// A null or empty map leaves the previously stored list in place. Example: a map with one
		// A5 device and one A2 device stores and returns a list holding only the A5 device.
		if(measuredDeviceMap==null || measuredDeviceMap.size()<=0){return null;}
		multiProtocolDevices=new ArrayList<LsDeviceInfo>();
		Iterator<Map.Entry<String, LsDeviceInfo>> it = measuredDeviceMap.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<String, LsDeviceInfo> entry=it.next();
            LsDeviceInfo device=entry.getValue();
            if(device!=null && protocolServiceMap.containsKey(device.getProtocolType()))
            {
            	multiProtocolDevices.add(device);
            }
        }
        return multiProtocolDevices;
	}
	
	
	private synchronized List<BluetoothDevice> getConnectedBleDevices()
	{
		// This is private and called only from synchronized methods, which already hold the
		// instance lock that it takes again.
		BluetoothManager mBluetoothManager=(BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		// Only devices connected over GATT are listed.
		return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
	}
	
	
}
