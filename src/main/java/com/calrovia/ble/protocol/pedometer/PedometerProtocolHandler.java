/*
 * Drives one BLE pedometer session at a time: it connects, discovers the device service, reads
 * device-info characteristics, enables notifications, answers the device's login request, then
 * stays in a data phase where it acknowledges device packets and pushes settings and call alerts.
 * The steps come from a caller-supplied queue of ProtocolMessage directives, and GATT callbacks
 * from BleConnectors advance through it with getNextWorkingflow and handleProtocolWorkingflow.
 * Incoming bytes are assembled by DataPackageHandler, whose listener posts verified packets to a
 * private handler thread that builds the reply. Outgoing data is cut into hex chunks in a queue
 * and written one at a time, each write callback releasing the next, with the isWriting flag and
 * the settings manager's lock shared by the handler thread, BLE callbacks and settings pushes.
 */
package com.calrovia.ble.protocol.pedometer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.CallerServiceState;
import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerTargetState;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PhoneState;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.commom.BleCommandProfiles;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.commom.DataTranslateUtil;
import com.calrovia.ble.commom.DeviceUserInfoType;
import com.calrovia.ble.commom.LsDeviceProfiles;
import com.calrovia.ble.connector.BleConnectors;
import com.calrovia.ble.connector.CharacteristicMessage;
import com.calrovia.ble.connector.OnBleConnectorListener;
import com.calrovia.ble.info.setting.HeartRateDetectionInfo;
import com.calrovia.ble.info.setting.InfoSettingsManager;
import com.calrovia.ble.info.setting.OnInfoUpdatesListener;
import com.calrovia.ble.info.setting.PedometerAlarmClockSetting;
import com.calrovia.ble.info.setting.PedometerSedentarySetting;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.protocol.ProtocolType;
import com.calrovia.ble.protocol.ProtocolWorkflow;
import com.calrovia.ble.protocol.pedometer.common.DataPackageHandler;
import com.calrovia.ble.protocol.pedometer.common.DeviceDataPackage;
import com.calrovia.ble.protocol.pedometer.common.OnDataPackageHandlerListener;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import static com.calrovia.ble.bean.GattServiceConstants.DESCRIPTOR_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID;
import static com.calrovia.ble.bean.GattServiceConstants.PEDOMETER_SERVICE_UUID_A5;

public class PedometerProtocolHandler
{
	/**
	 * Carries out the connect, read, write and descriptor calls; their results come back through
	 * bleConnectorCallback, which moves the session to its next step.
	 */
	private BleConnectors lsBleConnector;

	/**
	 * Device being served; device-info reads are stored into it and it is passed to listener
	 * callbacks, and saveDeviceInfo and onDiscoveredGattServicesCharacteristic dereference it, so
	 * a connect method must set it first.
	 */
	private LsDeviceInfo   currentConnectedDevice;

	private OnPedometerProtocolListener   mPedometerProtocolListener;

	private Handler callbackHandler;

	private DeviceConnectState currentConnectState;

	/**
	 * Thread started in the constructor; verified device packets are answered on it rather than on
	 * the thread that delivered the notification.
	 */
	private HandlerThread   callbackHandlerThread;

	/**
	 * Device-info characteristics found at discovery. The first is removed when the read step
	 * starts; later ones stay at the head until their read callback removes them.
	 */
	private Queue<CharacteristicMessage> infoCharacteristicQueue;

	/**
	 * Characteristics whose notify or indicate descriptor must be written, consumed like the info
	 * queue: the first is removed on start, later ones stay at the head until their descriptor
	 * write completes.
	 */
	private Queue<CharacteristicMessage> notifyCharacteristicQueue;

	/**
	 * Snapshot of the directive queue taken before its first entry is removed, so a reconnect
	 * after a drop during the notify step replays every directive from the start.
	 */
	private Queue<ProtocolMessage> bleMessageQueueCopy;

	/**
	 * Caller's directive queue, consumed in place; after the first step the current directive sits
	 * at its head, and getNextWorkingflow removes it and peeks the next.
	 */
	private Queue<ProtocolMessage>   currentProtocolMessageQueue;

	/**
	 * Set only when discovery succeeds; both write methods return without writing while it is
	 * null.
	 */
	private UUID                currentServiceUuid;

	private UUID                currentInfoCharacteristic;

	private UUID                currentNotifyCharacteristic;

	/**
	 * Mapped from the discovered service UUID; writeCommandToDevice writes only when this is A5.
	 */
	private ProtocolType        currentProtocolType;

	/**
	 * Current step of the session; callbacks compare against it to decide whether an event belongs
	 * to this step, and teardown resets it to OPERATING_FREE.
	 */
	private ProtocolWorkflow    currentWorkingflow;

	private ProtocolMessage     currentProtocolMessage;

	private CharacteristicMessage currentInfoCharacterMessage;

	private CharacteristicMessage currentNotifyCharacterMessage;

	/**
	 * Size at discovery, kept because the queue shrinks as it is consumed; a value of one tells
	 * getNextNotifyCharacterMessage that an empty queue means its single entry is done rather than
	 * missing.
	 */
	private int                   notifyCharacteristicQueueSize;

	/**
	 * Size at discovery, used the same way by getNextInfoCharacterMessage for a one-entry info
	 * queue.
	 */
	private int                   infoCharacteristicQueueSize;

	/**
	 * Set when the last info read has completed; onReadForCharacteristic clears it and moves to
	 * the next directive.
	 */
	private boolean isFinishedRead;

	/**
	 * True once the notify queue is exhausted; the auth reply and call messages started from the
	 * notify chain wait for it.
	 */
	private boolean isSetNotifyDone;

	/**
	 * The login request may arrive before or after the notify chain finishes; this flag lets
	 * whichever of the two comes last send the auth reply.
	 */
	private boolean  isCompletedOfReceiveAuthRequest;

	/**
	 * Set when the ANCS descriptor write completes; at teardown it decides whether the listener
	 * hears that the caller service is unavailable.
	 */
	private boolean  isEnableCallerService;

	/**
	 * Both connect methods start only from FREE_STATUS; they set DATA_UPLOAD_STATUS and teardown
	 * returns it to FREE_STATUS.
	 */
	private HandlerWorkingStatus currentWorkingStatus;

	private BluetoothDevice targetBluetoothDeivce;

	/**
	 * Selects the connect method a reconnect replays: true for the BluetoothDevice path, false for
	 * the address path; teardown clears it.
	 */
	private boolean  isConnectBluetoothDevice;

	/**
	 * Last verified device packet; the auth reply reuses its serial number.
	 */
	private DeviceDataPackage   currentDataPackage;

	private DataPackageHandler   mDataDataPackageHandler;

	/**
	 * Outgoing packets as hex chunks, each tagged with the characteristic it goes to; the chunk
	 * being written stays at the head until its write callback, when getNextResponsePackage
	 * removes it.
	 */
	private Queue<ResponsePacket> respondingPacketQueue;

	/**
	 * Chunk last taken from the head of respondingPacketQueue; getNextResponsePackage removes
	 * exactly this object before peeking the next.
	 */
	private ResponsePacket      currentResponsePackage;

	/**
	 * Cleared whenever a chunk is queued; getNextResponsePackage sets it when the queue runs
	 * empty.
	 */
	private boolean isFinishedResponse;

	private boolean isWriting;

	/**
	 * Source of stored settings and also the lock that serializes device replies, setting pushes
	 * and write callbacks.
	 */
	private InfoSettingsManager  mInfoSettingsManager;

	private String  mDeviceAddress;

	/**
	 * Read at connect time: notify setup enables ANCS characteristics for ALL or CALL_SERVICE and
	 * A5 characteristics for ALL or USER_DEFINED. Setting pushes re-read the current value from
	 * the settings manager instead.
	 */
	private GattServiceType enableGattService;

	/**
	 * Failed service discoveries since the last connect or teardown.
	 */
	private int reconnectCount;

	/**
	 * Failures one to three each retry the connect; the fourth reports CONNECTED_FAILED.
	 */
	private static final int ENABLE_RECONNECT_COUNT   = 3;

	/**
	 * Derived from the firmware version and device type when the firmware characteristic is read,
	 * and stored on the device as well.
	 */
	private int    maxUserNumber;

	/**
	 * Serial number for packets the phone pushes on its own; replies instead reuse the serial
	 * number of the device packet they answer.
	 */
	private static final String DEFAULT_PUSH_PACKET_SERILNUMBER   = "8000";

	/**
	 * Message.arg1 value marking a verified device packet posted to the handler thread.
	 */
	private static final int   MSG_RESPONSE_PACKET  = 1;

	/**
	 * Result code placed in replies to verified packets and in the login reply.
	 */
	private static final String RESPONSE_SUCCESS    = "01";

	/**
	 * Result code placed in replies to packets that fail verification.
	 */
	private static final String RESPONSE_FAILED    = "00";

	/**
	 * Session state gating the connect methods; only FREE_STATUS accepts a new connection.
	 */
	private enum HandlerWorkingStatus
	{
		FREE_STATUS,
		PAIR_DEVICE_STATUS,
		DATA_UPLOAD_STATUS,

	}

	/**
	 * Runs on callbackHandlerThread and turns each verified device packet into a reply, holding
	 * the settings manager's lock so queuing a reply cannot interleave with a write callback
	 * taking the next chunk.
	 */
	private class ResponsePacketHandler extends Handler
	{
		public ResponsePacketHandler(Looper mLooper)
		{
			super(mLooper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			synchronized (mInfoSettingsManager)
			{
				handleResponseMessage(msg);
			}
		}

		/**
		 * Records the packet as currentDataPackage, then either answers a device-info request with
		 * user info and the stored settings, or acknowledges any other command with a success
		 * reply.
		 */
		private void handleResponseMessage(Message msg)
		{
			switch (msg.arg1)
			{
				case MSG_RESPONSE_PACKET:

					DeviceDataPackage dataPackage  = (DeviceDataPackage)msg.obj;
					String packetCommand = dataPackage.getPacketCommand();
					String packetSerialNumber  = dataPackage.getPacketSerialNumber();
					// The command arrives as a hex string and is compared numerically with
					// PacketProfile values; a command that is not hex throws NumberFormatException
					// here.
					int commandValue   = Integer.parseInt(packetCommand, 16);
					byte[] responseData;
					byte[] responseDataPacket;

					currentDataPackage   = dataPackage;

					// The device-info request is answered with the stored user info, or
					// getDefaultPedometerUserInfo when none is stored, and the other stored
					// settings are queued behind it so the device gets the user info first.
					if(PacketProfile.PEDOMETER_DEVIE_INFO.getCommndValue() == commandValue)
					{
						byte[] userInfoBytes = null;

						if (mInfoSettingsManager.getPedometerUserInfo() == null)
						{
							userInfoBytes = BleCommandProfiles.getPedometerUserInfoByte(getDefaultPedometerUserInfo());
						}
						else
						{
							userInfoBytes = BleCommandProfiles.getPedometerUserInfoByte(mInfoSettingsManager.getPedometerUserInfo());
						}

						byte[] userInfoPacket = mDataDataPackageHandler.formatResponsePacket(packetSerialNumber, userInfoBytes);

						putResponsePackageToQueue(userInfoPacket, PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID);
						// The update methods called from here may start the write chain themselves
						// when the step is waiting-for-data and nothing is being written.
						initOtherSettingInfo();
						// Starts the write chain, unless a setting queued above already started
						// it; each write callback sends the next queued packet.
						if(!getWorkingStatus()){
							// The head is not removed here; its write callback removes it through
							// getNextResponsePackage and writes the next.
							currentResponsePackage = respondingPacketQueue.peek();

							handleResponsePacket(currentResponsePackage, false);
						}

						return;
					}

					 // Any other command gets a success reply that echoes its serial number.
					 responseData = BleCommandProfiles.getNormalResponsePackage(RESPONSE_SUCCESS, packetCommand);
					 responseDataPacket = mDataDataPackageHandler.formatResponsePacket(packetSerialNumber, responseData);


					// While a write is pending the reply joins the queue, so replies go out one
					// write at a time; when idle it is written at once.
					if(getWorkingStatus()){
						putResponsePackageToQueue(responseDataPacket, PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID);
					}
					else{
						writeCommandToDevice(responseDataPacket);

					}


					break;

				default:
					break;
			}
		}

	}

	/**
	 * Sets FREE_STATUS, which both connect methods require, wires the connector and packet handler
	 * to this object's listeners and starts the reply thread; with a null context none of this is
	 * set up.
	 */
	public PedometerProtocolHandler(Context appContext,InfoSettingsManager managerSettings)
	{
		if(appContext!= null){
			this.mInfoSettingsManager = managerSettings;

			this.lsBleConnector  = new BleConnectors();
			lsBleConnector.initWithContext(appContext);
			lsBleConnector.setBleConnectorCallback(bleConnectorCallback);
			currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
			currentWorkingflow   = ProtocolWorkflow.OPERATING_FREE;
			currentProtocolMessageQueue = null;
			bleMessageQueueCopy         = null;
			currentProtocolMessage      = null;
			respondingPacketQueue        =  new LinkedList<ResponsePacket>();
			mDataDataPackageHandler       =  new DataPackageHandler(onDataPackageHandlerListener);

			isConnectBluetoothDevice = false;
			setWorkingStatus(false, "new instance");



			callbackHandlerThread = new HandlerThread("LsBleManagerHandler");
			callbackHandlerThread.start();
			callbackHandler       = new ResponsePacketHandler(callbackHandlerThread.getLooper());
		}


	}
	/**
	 * Stores the new state and reports it with the device's MAC and broadcast ID; with no listener
	 * or no device the state is stored but not reported.
	 */
	protected void updatePedometerConnectState(DeviceConnectState connectState)
	{
		this.currentConnectState = connectState;
		if(mPedometerProtocolListener!=null&&currentConnectedDevice!=null)
			mPedometerProtocolListener.onDeviceConnectStateChange(connectState, currentConnectedDevice.getMacAddress(),currentConnectedDevice.getBroadcastID());
	}



	/**
	 * Only one listener is held; registering replaces the previous one.
	 */
	public void registerBlePeripheralListener(OnPedometerProtocolListener listenerCallback){
		this.mPedometerProtocolListener   = listenerCallback;
	}


	public void unregisterBlePeripheralListener(){
		this.mPedometerProtocolListener   = null;
	}

	/**
	 * Starts a session by address: registers for setting updates, snapshots the directive queue
	 * for reconnects, removes the first directive and runs it. Ignored with a log unless the
	 * address and queue are non-null and no session is running. The queue must hold at least one
	 * directive, as Queue.remove throws NoSuchElementException on an empty queue.
	 */
	public void connectWithDevice(LsDeviceInfo connectDeviceInfo,String deviceAddress, Queue<ProtocolMessage> messageQueue)
	{

		if(deviceAddress != null && messageQueue != null && this.currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS)
		{
			mInfoSettingsManager.registerUpdatesListener(connectDeviceInfo.getMacAddress(), onInfoUpdatesListener);
			enableGattService = mInfoSettingsManager.getEnableGattServiceType(deviceAddress);

			currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;


			currentConnectedDevice = connectDeviceInfo;


			currentProtocolMessageQueue = messageQueue;
			// Copied before the first remove so the copy keeps every directive.
			bleMessageQueueCopy         = new LinkedList<ProtocolMessage>(messageQueue);
			isSetNotifyDone             = false;
			setWorkingStatus(false,"connect deivce");
			mDeviceAddress  = deviceAddress;
			BleDebugLogger.printMessage(this, "upload address - " + deviceAddress, 1);
			reconnectCount      = 0;
			isConnectBluetoothDevice = false;
			// Example: for directives connect, read info, set indicate, auth reply, wait, this
			// removes connect and runs it; the first later getNextWorkingflow call finds read info
			// at the head and keeps it there as current.
			currentProtocolMessage  = currentProtocolMessageQueue.remove();
			currentWorkingflow      = currentProtocolMessage.getOperatingDirective();
			handleProtocolWorkingflow(currentWorkingflow);
		}
		else {
			BleDebugLogger.printMessage(this, "Error,Failed to read measure data,for null..." + (deviceAddress == null), 1);

		}
	}

	/**
	 * Ends the session through the same teardown as a failure, reporting DISCONNECTED and
	 * returning to FREE_STATUS.
	 */
	public void disconnectWithDevice()
	{
		cancelDeviceConnected();
	}

	public DeviceConnectState getConnectState(){
		return this.currentConnectState;
	}
	/**
	 * Returns "unknown" before any device is set.
	 */
	public  String getPeripheralBroadcastId(){
		return currentConnectedDevice!=null?currentConnectedDevice.getBroadcastID():"unknown";
	}


	/**
	 * Same setup as connectWithDevice, but connects the given BluetoothDevice directly instead of
	 * running the first directive; that directive is still removed and recorded as the current
	 * step, so discovery advances from it. Marks the session so a reconnect replays this method.
	 */
	public void connectBluetoothDevice(String deviceAddress, BluetoothDevice  bluetoothDevice,LsDeviceInfo connectDeviceInfo, Queue<ProtocolMessage> messageQueue)
	{
		if(deviceAddress != null && messageQueue != null && this.currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS)
		{
			setWorkingStatus(false, "connect deivce");
			mInfoSettingsManager.registerUpdatesListener(deviceAddress, onInfoUpdatesListener);
			enableGattService = mInfoSettingsManager.getEnableGattServiceType(deviceAddress);
			currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
			currentConnectedDevice = connectDeviceInfo;
			currentProtocolMessageQueue = messageQueue;
			bleMessageQueueCopy         = new LinkedList<ProtocolMessage>(messageQueue);
			isSetNotifyDone             = false;
			targetBluetoothDeivce  = bluetoothDevice;
			mDeviceAddress  = deviceAddress;
			reconnectCount      = 0;

			currentProtocolMessage  = currentProtocolMessageQueue.remove();
			currentWorkingflow      = currentProtocolMessage.getOperatingDirective();
			isConnectBluetoothDevice = true;
			lsBleConnector.connectBluetoothDevice(bluetoothDevice);
		}
		else {
			BleDebugLogger.printMessage(this, "Error,Failed to read measure data,for null..." + (deviceAddress == null), 1);

		}
	}

	/**
	 * isWriting is set and read from the handler thread and from BLE callbacks, so access is
	 * synchronized. True means a write was issued and its callback has not yet arrived. The
	 * replies, the settings pushes and the write callbacks check it and take from the write queue
	 * under the settings manager's lock, which its setters hold while they push, so that no two
	 * of them write the same queued packet.
	 */
	private synchronized void  setWorkingStatus(boolean isWriting,String from){
		BleDebugLogger.printMessage(this, "set status is working...." + from, 3);
		this.isWriting   = isWriting;
	}

	private synchronized boolean getWorkingStatus(){
		return this.isWriting;
	}


	/**
	 * Turns setting changes from the settings manager into device pushes. The object is cast
	 * according to updateInfoType, so a mismatched type throws ClassCastException, and the GATT
	 * service type is re-read for each update.
	 */
	private OnInfoUpdatesListener onInfoUpdatesListener    = new OnInfoUpdatesListener() {

		public void onUpdateMessage(Object newMessageObject, DeviceUserInfoType updateInfoType) {
			BleDebugLogger.printMessage(this, "[PedometerHandler] receive push info update :" + newMessageObject, 3);


			if (newMessageObject != null)
			{
				// CALL_SERVICE devices receive none of the A5 setting pushes below; each such
				// update is only logged.
				GattServiceType tempGattService = mInfoSettingsManager.getEnableGattServiceType(mDeviceAddress);
				if (updateInfoType == DeviceUserInfoType.A5_PEDOMETER_ALARM_CLOCK)
				{
					if (tempGattService == GattServiceType.CALL_SERVICE)
					{
						BleDebugLogger.printMessage(this, "No permission to push message to device...reason for gatt service:" + tempGattService, 1);
					}
					else
					{
						PedometerAlarmClockSetting alarmClockSetting = (PedometerAlarmClockSetting) newMessageObject;
						updatePedometerAlarmClock(alarmClockSetting.isEnable(), alarmClockSetting.getAlarmClocks());
					}

				}
				else if (updateInfoType == DeviceUserInfoType.A5_PEDOMETER_ANTI_LOST)
				{
					if (tempGattService == GattServiceType.CALL_SERVICE)
					{
						BleDebugLogger.printMessage(this, "No permission to push message to device...reason for gatt service:" + tempGattService, 1);
					}
					else
					{
						PedometerAntiLostInfo antiLostInfo = (PedometerAntiLostInfo) newMessageObject;
						updatePedometerAntiLostInfo(antiLostInfo);
					}
				}
				else if (updateInfoType == DeviceUserInfoType.A5_PEDOMETER_SEDENTARY)
				{
					if (tempGattService == GattServiceType.CALL_SERVICE)
					{
						BleDebugLogger.printMessage(this, "No permission to push message to device...reason for gatt service:" + tempGattService, 1);
					}
					else
					{
						PedometerSedentarySetting sedentarySetting = (PedometerSedentarySetting) newMessageObject;
						updatePedometerSedentary(sedentarySetting.isEnable(), sedentarySetting.getSedentaryInfos());
					}
				}
				else if (updateInfoType == DeviceUserInfoType.A5_PEDOMETER_USER_INFO)
				{
					if (tempGattService == GattServiceType.CALL_SERVICE)
					{
						BleDebugLogger.printMessage(this, "No permission to push message to device...reason for gatt service:" + tempGattService, 1);
					}
					else
					{
						// A user-info update is only logged; user info reaches the device in the
						// reply to its device-info request on the handler thread.
						PedometerUserInfo userInfo = (PedometerUserInfo) newMessageObject;
						BleDebugLogger.printMessage(this, "receive update user info message:" + userInfo.toString(), 3);
					}
				}
				else if (updateInfoType == DeviceUserInfoType.PEDOMETER_INCOMING_CALL_MESSAGE)
				{

					// Call messages are refused only for USER_DEFINED devices; CALL_SERVICE and
					// ALL devices both receive them.
					if (mInfoSettingsManager.getEnableGattServiceType(mDeviceAddress) != GattServiceType.USER_DEFINED)
					{
						PhoneStateMessage phoneStateMessage = (PhoneStateMessage) newMessageObject;
						sendPhoneStateMessageToDevice(phoneStateMessage.getCallNumber(), phoneStateMessage.getPhoneState());

					}
					else
					{

						BleDebugLogger.printMessage(this, "No permission to send call message to device:" + mDeviceAddress, 1);
					}

				}
				else if (updateInfoType == DeviceUserInfoType.A5_HEART_RATE_DETECTION)
				{
					if (tempGattService == GattServiceType.CALL_SERVICE)
					{
						BleDebugLogger.printMessage(this, "No permission to push message to device...reason for gatt service:" + tempGattService, 1);
					}
					else
					{
						HeartRateDetectionInfo heartRateInfo = (HeartRateDetectionInfo)newMessageObject;
						updateHeartRateDetectionInfo(heartRateInfo.isEnableSwitch(), heartRateInfo.getStartTime(), heartRateInfo.getEndTime());
					}
				}


			}

		}



	};


	/**
	 * A ringing call is formatted into hex message strings, queued on the ANCS characteristic and
	 * started when connected, notifications are done and nothing is being written. Any other phone
	 * state sends a fixed byte sequence, written at once under the same conditions or queued
	 * otherwise.
	 */
	private void sendPhoneStateMessageToDevice(String callNumber, PhoneState phoneState)
	{

		if(phoneState == PhoneState.RINGING)
		{
			List<String> callMessage = mDataDataPackageHandler.formatTelephonyCallMessage(callNumber);
			for(String oneMessage:callMessage)
			{
				byte[] messageBytes      = BleToolsCenter.decodeHex(oneMessage.toCharArray());
				putResponsePackageToQueue(messageBytes, PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);

			}
			// When not connected the messages stay in respondingPacketQueue until a later write
			// callback reaches them.
			if(this.currentConnectState == DeviceConnectState.CONNECTED_SUCCESS)
			{
				if((!getWorkingStatus())&&isSetNotifyDone)
				{
					currentResponsePackage = respondingPacketQueue.peek();

					handleResponsePacket(currentResponsePackage, true);
				}

			}
			else
			{
				BleDebugLogger.printMessage(this, "Warning,failed to send telephony call message to device..reason connect state", 1);
			}


		}
		else
		{

			byte[] removeCallBytes  = {0x01,0x04,0x01,0x02,0x00,0x03};
			if((!this.getWorkingStatus())&&isSetNotifyDone&&this.currentConnectState == DeviceConnectState.CONNECTED_SUCCESS)
			{
				writePhoneStateMessageToDevice(removeCallBytes);

			}
			else{
				// A packet queued here is not started now; it goes out when a write callback
				// reaches it in the queue.
				putResponsePackageToQueue(removeCallBytes, PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);

			}

		}

	}

	/**
	 * Null input is ignored. The packet is queued and written now only in the waiting-for-data
	 * step with no write pending; otherwise it waits for the write-callback chain.
	 */
	private void updatePedometerAntiLostInfo(PedometerAntiLostInfo parameterAntiLostInfo)
	{
		if(parameterAntiLostInfo != null)
		{
			byte[] antilostByte = BleCommandProfiles.getAntiLostInfoCommand(parameterAntiLostInfo);

			byte[]    antilostPacket = mDataDataPackageHandler.formatResponsePacket(DEFAULT_PUSH_PACKET_SERILNUMBER, antilostByte);

			putResponsePackageToQueue(antilostPacket,	PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID);

			if(currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA && (!getWorkingStatus()))
			{
				currentResponsePackage = respondingPacketQueue.peek();
				handleResponsePacket(currentResponsePackage,false);
			}
		}
	}

	/**
	 * Enabled with at least one alarm sends the full alarm command; disabled, or a null or empty
	 * list, sends a three-byte packet of the command byte followed by 0x01 and 0x00. Casting the
	 * command value to byte keeps only its low eight bits.
	 */
	private void updatePedometerAlarmClock(boolean enable,List<PedometerAlarmClock> alarmClockList)
	{
		byte[] alarmBytesPacket = null;
		if(enable && alarmClockList!=null && alarmClockList.size()>0)
		{
			byte[] tempAlarmByte = BleCommandProfiles.getPedometerAlarmClockCommand(alarmClockList);
			alarmBytesPacket      = mDataDataPackageHandler.formatResponsePacket(DEFAULT_PUSH_PACKET_SERILNUMBER, tempAlarmByte);
		}
		else
		{
			byte enableByte       = (byte)PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue();
			byte[] alarmBytes     = {enableByte,0x01,0x00};
			alarmBytesPacket      = mDataDataPackageHandler.formatResponsePacket(DEFAULT_PUSH_PACKET_SERILNUMBER, alarmBytes);
		}

		putResponsePackageToQueue(alarmBytesPacket,PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID);

		if(currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA && (!getWorkingStatus()))
		{
			currentResponsePackage = respondingPacketQueue.peek();
			handleResponsePacket(currentResponsePackage,false);
		}
	}

	/**
	 * Starts from the same three-byte short form as the alarm push and replaces it with the full
	 * reminder command when enabled with a non-empty list; queuing and starting follow the
	 * anti-lost push.
	 */
	private void updatePedometerSedentary(boolean enabled,List<PedometerSedentaryInfo> sedentaryInfoList)
	{
		byte enableByte       = (byte)PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER.getCommndValue();
		byte[] sedentaryBytes     = {enableByte,0x01,0x00};

		byte[]       sedentaryBytesPacket =   mDataDataPackageHandler.formatResponsePacket(DEFAULT_PUSH_PACKET_SERILNUMBER, sedentaryBytes);

		if(enabled && sedentaryInfoList!=null && sedentaryInfoList.size() > 0)
		{
			byte[] tempSedentaryByte =BleCommandProfiles.getSedentaryReminderInfoCommand(sedentaryInfoList);
			sedentaryBytesPacket  = mDataDataPackageHandler.formatResponsePacket(DEFAULT_PUSH_PACKET_SERILNUMBER, tempSedentaryByte);
		}

		putResponsePackageToQueue(sedentaryBytesPacket, PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID);

		if(currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA && (!getWorkingStatus()))
		{
			currentResponsePackage = respondingPacketQueue.peek();
			handleResponsePacket(currentResponsePackage,false);
		}
	}

	/**
	 * Builds a six-byte payload: the command byte, then 1 and four zeros when enabled, or 0
	 * followed by the hour and minute of startTime and then of endTime when not. The time values
	 * come from BleCommandProfiles and are cast to byte.
	 */
	private void updateHeartRateDetectionInfo(boolean enabled, String startTime, String endTime)
	{
		int enableByte       = PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER.getCommndValue();
		byte[] detectionBytes     = new byte[6];
		detectionBytes[0]   = (byte)enableByte;

		if(enabled)
		{
			detectionBytes[1] = 1;
			detectionBytes[2] = 0;
			detectionBytes[3] = 0;
			detectionBytes[4] = 0;
			detectionBytes[5] = 0;
		}
		else
		{
			detectionBytes[1] = 0;
			detectionBytes[2] = (byte) BleCommandProfiles.getTimeHourValue(startTime);
			detectionBytes[3] = (byte) BleCommandProfiles.getTimeMinuteValue(startTime);
			detectionBytes[4] = (byte) BleCommandProfiles.getTimeHourValue(endTime);
			detectionBytes[5] = (byte) BleCommandProfiles.getTimeMinuteValue(endTime);

		}


		byte[] heartRateDetectionPacket  = mDataDataPackageHandler.formatResponsePacket(DEFAULT_PUSH_PACKET_SERILNUMBER, detectionBytes);
		putResponsePackageToQueue(heartRateDetectionPacket, PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID);
		if(currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA && (!getWorkingStatus()))
		{
			currentResponsePackage = respondingPacketQueue.peek();
			handleResponsePacket(currentResponsePackage,false);
		}
	}



	/**
	 * Queues the stored settings behind the user-info reply, in order: a stored call message
	 * unless the device is USER_DEFINED, then anti-lost, sedentary, alarm clock and heart-rate
	 * detection, each only when stored. Sedentary and alarm settings are pushed whenever their
	 * lists are non-null, even when disabled, so the device also receives an off state.
	 */
	private void initOtherSettingInfo()
	{
		if(mInfoSettingsManager.getPhoneStateMessage()!=null&&mInfoSettingsManager.getEnableGattServiceType(mDeviceAddress)!= GattServiceType.USER_DEFINED)
		{
			System.err.println("write call message =========   =======================");
			PhoneStateMessage phoneStateMessage = mInfoSettingsManager.getPhoneStateMessage();
			List<String> callMessage = mDataDataPackageHandler.formatTelephonyCallMessage(phoneStateMessage.getCallNumber());
			for(String oneMessage:callMessage)
			{
				// Each message line is a hex string; it is decoded to bytes here and re-encoded
				// into chunks by putResponsePackageToQueue.
				byte[] messageBytes      = BleToolsCenter.decodeHex(oneMessage.toCharArray());
				putResponsePackageToQueue(messageBytes, PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);
			}
		}

		if(mInfoSettingsManager.getAntiLostInfo() != null)
		{
			byte[] antilostByte = BleCommandProfiles.getAntiLostInfoCommand(mInfoSettingsManager.getAntiLostInfo());
			byte[] antilostPacket  = mDataDataPackageHandler.formatResponsePacket(DEFAULT_PUSH_PACKET_SERILNUMBER,antilostByte);
			putResponsePackageToQueue(antilostPacket, PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID);

		}
		PedometerSedentarySetting sedentarySetting = mInfoSettingsManager.getSedentarySetting();
		if(sedentarySetting!=null)
		{
			List<PedometerSedentaryInfo> sedentaryInfos = sedentarySetting.getSedentaryInfos();
			if(sedentaryInfos!=null)
			{
				updatePedometerSedentary(sedentarySetting.isEnable(), sedentaryInfos);
			}
		}
		PedometerAlarmClockSetting alarmClockSetting = mInfoSettingsManager.getAlarmClockSetting();
		if(alarmClockSetting != null)
		{
			List<PedometerAlarmClock> alarmClocks = alarmClockSetting.getAlarmClocks();
			if(alarmClocks != null)
			{
				updatePedometerAlarmClock(alarmClockSetting.isEnable(),alarmClocks);
			}
		}
		HeartRateDetectionInfo heartRateDetectionInfo = mInfoSettingsManager.getHeartRateDetectionInfo();
		if(heartRateDetectionInfo!=null)
		{
			updateHeartRateDetectionInfo(heartRateDetectionInfo.isEnableSwitch(), heartRateDetectionInfo.getStartTime(), heartRateDetectionInfo.getEndTime());
		}

	}


	/**
	 * Decodes the chunk's hex back to bytes and routes it by its characteristic: A5 chunks through
	 * writeCommandToDevice, ANCS chunks through writePhoneStateMessageToDevice. A null or empty
	 * chunk writes nothing, so the chain stops until something else starts it.
	 */
	private void handleResponsePacket(ResponsePacket responsePacket,boolean isSendCallMessage)
	{
		if(responsePacket != null && responsePacket.getResponseData().length()> 0)
		{
			byte[] bArray = BleToolsCenter.decodeHex(responsePacket.getResponseData().toCharArray());
			UUID uuid = responsePacket.getWriteCharacter();
			if (PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID.equals(uuid))
			{
				writeCommandToDevice(bArray);
			}
			else if (PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID.equals(uuid))
			{
				writePhoneStateMessageToDevice(bArray);
			}
			else
			{
				BleDebugLogger.printMessage(this,"Error,failed to write response..reason uuid="+uuid, 3);

			}
		}

		
		if(isFinishedResponse)
		{

			BleDebugLogger.printMessage(this, "Clear...no packets need to response.....", 3);

		}
	}

	/**
	 * Converts the bytes to a hex string and appends it in order as chunks of at most 40
	 * characters, each tagged with characterUuid; null or empty data adds nothing. Chunks are only
	 * queued here, and callers decide whether to start writing.
	 */
	private void putResponsePackageToQueue(byte[] bData,UUID characterUuid)
	{
		if(bData != null && bData.length > 0)
		{

			String responseString = BleToolsCenter.byte2hexString(bData);
			if(responseString!= null && responseString.length()>0)

			{
				// split the hex string into packets of at most 40 characters
				int  num              = responseString.length()/40;
				// Example: 90 hex characters give num 2 and remainder 10, so chunks of 40, 40 and
				// 10 characters; 80 characters give exactly two chunks and no remainder chunk.
				int  remainder            = responseString.length()%40;
				String content        = null;
				for(int i= 0;i<num;i++)
				{

					isFinishedResponse = false;
					content    = responseString.substring(i*40,i*40 + 40);
					ResponsePacket   responseMessage = new ResponsePacket();

					responseMessage.setResponseData(content);
					responseMessage.setWriteCharacter(characterUuid);

					respondingPacketQueue.add(responseMessage);
					BleDebugLogger.printMessage(this, "put response packet to queue:" + responseMessage.toString(), 3);

				}
				if(remainder > 0)
				{
					isFinishedResponse   = false;
					content   =  responseString.substring(num*40, responseString.length());
					ResponsePacket responseMessage 	= new ResponsePacket();
					responseMessage.setResponseData(content);

					responseMessage.setWriteCharacter(characterUuid);
					respondingPacketQueue.add(responseMessage);
					BleDebugLogger.printMessage(this, "put response packet to queue:" + responseMessage.toString(), 3);

				}

			}
		}
	}

	/**
	 * Null when there is no settings manager or no stored phone-state message.
	 */
	private PhoneStateMessage checkPhoneStateMessage(){
		return  mInfoSettingsManager != null ? mInfoSettingsManager.getPhoneStateMessage()  : null;
	}


	/**
	 * Receives packets assembled by DataPackageHandler. Verified measured-data packets are
	 * answered on the handler thread and reported to the listener; packets failing verification
	 * get an immediate failure reply. Login requests feed the auth step.
	 */
	private OnDataPackageHandlerListener onDataPackageHandlerListener = new OnDataPackageHandlerListener() {
		@Override
		public void onUntreatedDataPackage(Collection<DeviceDataPackage> unTreatedPackageCollection)
		{
			if(unTreatedPackageCollection!= null)
			{
				BleDebugLogger.printMessage(this,"PedometerProtocolHandl Warning....receive untreated packet"+unTreatedPackageCollection.toString(), 3);
			}
		}

		@Override
		public void onMeasuredDataDataPackage(DeviceDataPackage dataPackage)
		{
			if (dataPackage != null)
			{
				BleDebugLogger.printMessage(this, "receive data package=" + dataPackage.toString(), 3);

				String packetCommand = dataPackage.getPacketCommand();
				String packetSerialNumber = dataPackage.getPacketSerialNumber();
				int commandValue = Integer.parseInt(packetCommand, 16);
				byte[] responseData;
				byte[] responseDataPacket ;


				if(dataPackage.isVerified())
				{
					// The reply is posted to the handler thread while the listener is called on
					// this thread, so the measurement is reported without waiting for the reply to
					// be written.
					Message msg = callbackHandler.obtainMessage();
					msg.arg1    = MSG_RESPONSE_PACKET;
					msg.obj     = dataPackage;
					callbackHandler.sendMessage(msg);

					if(mPedometerProtocolListener!=null)
					{
						String measureData = dataPackage.getData();

						PacketProfile packetType   = BleToolsCenter.getCommandCode(commandValue);

						// packetType is the PacketProfile that BleToolsCenter maps from the
						// numeric command.
						mPedometerProtocolListener.onReceiveedMeasuredDataFromDeviceA5(currentConnectedDevice, measureData,packetType);

					}
				}
				else
				{
					 BleDebugLogger.printMessage(this, "Error! failed to receive data packet...reason crc error.", 1);
					 // The failure reply echoes the packet's own serial number and is written
					 // directly rather than queued.
					 responseData = BleCommandProfiles.getNormalResponsePackage(RESPONSE_FAILED, packetCommand);
					 responseDataPacket= mDataDataPackageHandler.formatResponsePacket(packetSerialNumber, responseData);

					 writeCommandToDevice(responseDataPacket);

				}
			}

		}

		@Override
		public void onLoginRequestDataPackage(DeviceDataPackage dataPackage)
		{
			byte[] authResonseCommand ;
			byte[] authResponsePacket;
			String packetSerialNumber;
			if(dataPackage != null && dataPackage.isVerified())
			{
				currentDataPackage = dataPackage;
				BleDebugLogger.printMessage(this, "receive login request package=" + dataPackage.toString(), 3);
				isCompletedOfReceiveAuthRequest   = true;
				if(isSetNotifyDone)
				{
					currentWorkingflow  = getNextWorkingflow();
					if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE){
						handleProtocolWorkingflow(currentWorkingflow);
					}
					else
					{
						cancelDeviceConnected();
					}


				}

			}
			else
			{
				 // Failed verification gets a failure auth reply carrying the packet's serial
				 // number.
				 BleDebugLogger.printMessage(this, "Error,failed to receive auth request packet...reason crc error", 1);
				 authResonseCommand = BleCommandProfiles.getAuthResponseCommand(RESPONSE_FAILED);
				 packetSerialNumber = dataPackage.getPacketSerialNumber();
				 authResponsePacket = mDataDataPackageHandler.formatResponsePacket(packetSerialNumber, authResonseCommand);
				 writeCommandToDevice(authResponsePacket);

			}
		}
	};


	/**
	 * GATT events from BleConnectors; each checks the current step before acting, and that is how
	 * the session moves forward.
	 */
	private OnBleConnectorListener bleConnectorCallback  = new OnBleConnectorListener() {

		// A drop during the notify step triggers a reconnect: status returns to FREE_STATUS, which
		// the connect methods require, and the same connect path is replayed with the snapshot.
		// The snapshot becomes the live queue and a fresh copy is taken from it, so a second drop
		// still replays every directive. A drop in any other step ends the session.
		public void onDisconnectedGatt(){

          if(currentWorkingStatus== HandlerWorkingStatus.DATA_UPLOAD_STATUS && currentWorkingflow== ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS)
            {
            	BleDebugLogger.printMessage(this,"try to reconnect upload device......",3);
            	currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
           	    if(isConnectBluetoothDevice)
           	    	connectBluetoothDevice(mDeviceAddress, targetBluetoothDeivce, currentConnectedDevice, bleMessageQueueCopy);
           	    else
                    connectWithDevice(currentConnectedDevice, mDeviceAddress, bleMessageQueueCopy);
           }
            else
            {


            	BleDebugLogger.printMessage(this,"Error!Abnormal disconnect..."+ getCurrentStatus(),2);
            	cancelDeviceConnected();
           }


		}

		// Retries only while the step is still the connect directive, re-running it by address.
		// Example: failures one to three raise reconnectCount to 1, 2 and 3 and retry; the fourth
		// reports CONNECTED_FAILED and cancels.
		public void onFailToDiscoverGattServices()
		{
			if(reconnectCount<ENABLE_RECONNECT_COUNT)
			{
				reconnectCount++;
				BleDebugLogger.printMessage(this, "try to reconnect device with count:" + reconnectCount, 3);
				if(currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS && currentWorkingflow  == ProtocolWorkflow.OPERATING_CONNECT_DEVICE)
				{
					handleProtocolWorkingflow(currentWorkingflow);
				}
				else
				{
					cancelDeviceConnected();
				}
			}
			else
			{
				updatePedometerConnectState(DeviceConnectState.CONNECTED_FAILED);
				cancelDeviceConnected();
			}
		}

		// Bytes from the A5 service go to DataPackageHandler, which calls
		// onDataPackageHandlerListener once a packet is assembled; ANCS notifications are only
		// logged.
		public void onChangeForCharacteristic(UUID serviceUUID, UUID characterUUID, byte[] bValue)
		{
			if(serviceUUID!= null && characterUUID!= null)
			{
				if(serviceUUID.equals(PEDOMETER_SERVICE_UUID_A5))
				{
					mDataDataPackageHandler.parsingDataPackage(characterUUID, bValue);
				}
				else if(serviceUUID.equals(PEDOMETER_ANCS_SERVICE_UUID))
				{
					System.err.println("on change for characteristic========");
				}

			}

		}

		// Reads run one at a time: each read callback stores the value and starts the next read;
		// after the last one it reports the device info during a data-upload session and runs the
		// next directive. Reads outside the read step are ignored.
		public void onReadForCharacteristic(UUID serviceUUID, UUID characterUUID, byte[] bValue)
		{
			if(currentWorkingflow   ==  ProtocolWorkflow.OPERATING_READ_DEVICE_INFO)
			{
				saveDeviceInfo(serviceUUID, characterUUID, bValue);
				// Example with three info characteristics: the read step removes the first and
				// reads it; its callback peeks the second, the second's callback removes it and
				// peeks the third, and the third's callback removes it, finds nothing and sets
				// isFinishedRead.
				currentInfoCharacterMessage = getNextInfoCharacterMessage();
				if(currentInfoCharacterMessage != null){

					handleReadDeviceInfoForCharacteristic(currentInfoCharacterMessage);
				}
				if(isFinishedRead)
				{
					isFinishedRead    = false;
					if(currentWorkingStatus== HandlerWorkingStatus.DATA_UPLOAD_STATUS&&mPedometerProtocolListener!=null)
					{
						mPedometerProtocolListener.onReceivedDeviceInfo(currentConnectedDevice);
					}

					handleProtocolWorkingflow(getNextWorkingflow());
				}

			}


		}

		// On the A5 service, this clears the writing flag and either advances the auth step or, in
		// the data step, sends the next queued packet. On ANCS it also removes the stored phone
		// message, which has now been written.
		public void onWriteForCharacteristic(UUID serviceUUID, UUID characterUUID, byte[] bValue){
			BleDebugLogger.printMessage(this,"write success with status\u2014"+getCurrentStatus(), 3);

			synchronized (mInfoSettingsManager)
			{
				if(serviceUUID.equals(PEDOMETER_SERVICE_UUID_A5))
				{
					setWorkingStatus(false, "onWriteForCharacteristic");
					if(currentWorkingflow   ==  ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE)
					{
						handleProtocolWorkingflow(getNextWorkingflow());
					}
					else if(currentWorkingflow   ==  ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA)
					{
						handleResponsePacket(getNextResponsePackage(), false);
					}

				}
				else if(serviceUUID.equals(PEDOMETER_ANCS_SERVICE_UUID))
				{
					setWorkingStatus(false,"onWriteForCharacteristic ancs...");
					System.err.println("Done of write call message to device......................");
					mInfoSettingsManager.removePhoneStateMessage();
					handleResponsePacket(getNextResponsePackage(), true);
				}
			}




		}
		public void onWriteForDescriptor(UUID serviceUUID, UUID descriptorUUID)
		{
			// Advances the notify chain before the ANCS check. For the ANCS service, the notify
			// step is then replaced with the call-message step, unless that call has already moved
			// on to the auth reply.
			handleDoneForSetNotifyCharacteristic();
			if(serviceUUID!=null&&serviceUUID.equals(PEDOMETER_ANCS_SERVICE_UUID))
			{
				if(currentWorkingflow == ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS)
					currentWorkingflow= ProtocolWorkflow.OPERATING_WAITING_TO_SEND_CALL_MESSAGE;
				isEnableCallerService = true;
				if(mPedometerProtocolListener!=null)
				{
					mPedometerProtocolListener.onCallerServiceState(mDeviceAddress, CallerServiceState.AVAILABLE);

				}
			}
		}


		// Accepts only a service that LsDeviceProfiles recognises and that has at least one notify
		// characteristic; stores both characteristic queues with their sizes, maps the service to
		// a protocol type, reports CONNECTED_SUCCESS and runs the next directive. Each failure
		// here cancels the session.
		public void onDiscoveredGattServicesCharacteristic(UUID serviceUUID, Queue<CharacteristicMessage> notifyCharacterQueue, Queue<CharacteristicMessage> infoCharacterQueue)
		{
			if(serviceUUID  != null && LsDeviceProfiles.newInstance().isDeviceServiceUUID(serviceUUID.toString()))
			{
				if(notifyCharacterQueue != null && (!notifyCharacterQueue.isEmpty()))
				{
					for(CharacteristicMessage message : notifyCharacterQueue)
					{
						BleDebugLogger.printMessage(this, "notify characteristic :" + message.toString(), 3);
					}

					notifyCharacteristicQueue = notifyCharacterQueue;
					notifyCharacteristicQueueSize  = notifyCharacterQueue.size();
					infoCharacteristicQueue    = infoCharacterQueue;
					infoCharacteristicQueueSize  = infoCharacterQueue.size();
					currentServiceUuid = serviceUUID;
					currentProtocolType  = BleToolsCenter.getProtocolTypeByServiceUUID(currentServiceUuid);
					if(currentProtocolType != null)
					{
						updatePedometerConnectState(DeviceConnectState.CONNECTED_SUCCESS);
						// The protocol type is set on the device before the info reads, and
						// writeCommandToDevice later requires it to be A5.
						currentConnectedDevice.setProtocolType(currentProtocolType.toString());
						BleDebugLogger.printMessage(this, "current discovered service-" + currentServiceUuid + " ;protocol type-" + currentProtocolType, 3);
						handleProtocolWorkingflow(getNextWorkingflow());
					}
					else
					{
						BleDebugLogger.printMessage(this, "Error,failed to get device protocol..." + serviceUUID.toString(), 1);
						cancelDeviceConnected();
					}
				}
				else
				{
					BleDebugLogger.printMessage(this, "Error,failed to discover notify characteristic..." + serviceUUID.toString(), 1);
					cancelDeviceConnected();
				}
			}
			else
			{
				BleDebugLogger.printMessage(this, "Error,failed to discover service..." + serviceUUID, 1);
				cancelDeviceConnected();
			}


		}
	};


	

	
	/**
	 * Removes the chunk just written and makes the new head current. Example: chunks A and B with
	 * A current: A is removed and B is returned; on B's callback B is removed, the queue is empty,
	 * isFinishedResponse is set and null is returned. Removing an object no longer in the queue
	 * leaves it unchanged.
	 */
	private ResponsePacket  getNextResponsePackage(){
		ResponsePacket responsePacket = null;
		if(this.respondingPacketQueue != null){
			   this.respondingPacketQueue.remove(this.currentResponsePackage);
		}
		else{
			return responsePacket;
		}
		
		this.currentResponsePackage = respondingPacketQueue.peek();
		if(this.currentResponsePackage != null ){
			
			BleDebugLogger.printMessage(this, "next response package is :"+this.currentResponsePackage, 3);
			responsePacket  = this.currentResponsePackage;
		}
		else{
			BleDebugLogger.printMessage(this, "Done,no next response package to write ....", 1);
			this.isFinishedResponse   = true;
		}
		return responsePacket;
	}

	/**
	 * Fallback user info sent in the device-info reply when the settings manager holds none.
	 */
	private PedometerUserInfo getDefaultPedometerUserInfo(){

		PedometerUserInfo userInfo = new PedometerUserInfo();
		userInfo.setWeight(70);
		userInfo.setHeight(1.75f);
		userInfo.setTargetState(PedometerTargetState.STEP);
		userInfo.setWeekTargetSteps(100000);
		userInfo.setPreviousDeviceSteps(0);
		userInfo.setClearData(false);
		userInfo.setEnableHeartRateDetect(true);
		userInfo.setDisableDetectStartTime("08:00");
		userInfo.setDisableDetectEndTime("22:00");
		return userInfo;

	}
	
	/**
	 * Removes the current directive, peeks the next and makes it current, leaving it at the head.
	 * Returns null without touching the queue when it is null or empty, and null with
	 * currentWorkingflow unchanged when the last directive has just been removed.
	 */
	private ProtocolWorkflow getNextWorkingflow(){
		
		ProtocolWorkflow protocolWorkflow = null;
       if(this.currentProtocolMessageQueue == null  || this.currentProtocolMessageQueue.isEmpty()){
			BleDebugLogger.printMessage(this, "Failed to get next operating directive for null...", 1);
			return protocolWorkflow;
		}
		
		this.currentProtocolMessageQueue.remove(currentProtocolMessage);
		this.currentProtocolMessage   = this.currentProtocolMessageQueue.peek();
		if(this.currentProtocolMessage != null){
			this.currentWorkingflow = currentProtocolMessage.getOperatingDirective();
			BleDebugLogger.printMessage(this, "next step is :"+this.currentWorkingflow, 3);
			protocolWorkflow  = this.currentWorkingflow;
		}
		else{
			
			BleDebugLogger.printMessage(this, "Failed to get next operating directive by "+currentProtocolMessage, 1);
		}
		return protocolWorkflow;
	}
	
	/**
	 * Same consumption pattern as getNextWorkingflow. The read step already removed the first
	 * entry, so a one-entry queue is empty on the first callback; infoCharacteristicQueueSize of 1
	 * marks that case as finished rather than missing.
	 */
	private CharacteristicMessage getNextInfoCharacterMessage(){
		CharacteristicMessage characterMessage = null;
		if(infoCharacteristicQueue == null || infoCharacteristicQueue.isEmpty()){
			if(infoCharacteristicQueueSize == 1){
				BleDebugLogger.printMessage(this, "Done,no next device info characteristic to read ....", 2);
				this.isFinishedRead  = true;
			}
			else{
				BleDebugLogger.printMessage(this, "next device info characteristic is null...", 1);
			}
			return  characterMessage;
		}
		
		this.infoCharacteristicQueue.remove(currentInfoCharacterMessage);
		this.currentInfoCharacterMessage = infoCharacteristicQueue.peek();
		
		if(this.currentInfoCharacterMessage != null ){
			
			this.currentInfoCharacteristic  = currentInfoCharacterMessage.getCharacterUUID();
			BleDebugLogger.printMessage(this, "next device info characteristic is :"+BleToolsCenter.getLogogram(currentInfoCharacteristic), 2);
			characterMessage  = this.currentInfoCharacterMessage;
		}
		else{
			BleDebugLogger.printMessage(this, "Done,no next device info characteristic to read ....", 2);
			this.isFinishedRead  = true;
		}
		return characterMessage;
	}
	
	/**
	 * Mirror of getNextInfoCharacterMessage for the notify queue, setting isSetNotifyDone and
	 * using notifyCharacteristicQueueSize for the one-entry case.
	 */
	private CharacteristicMessage getNextNotifyCharacterMessage(){
		
		CharacteristicMessage  characterMessage  = null;
		if(notifyCharacteristicQueue == null || notifyCharacteristicQueue.isEmpty()){
		
			if(notifyCharacteristicQueueSize == 1)
			{
			  BleDebugLogger.printMessage(this, "Done,no next characteristic to set notify ....", 1);
			  this.isSetNotifyDone  = true;
			}
			else{
				BleDebugLogger.printMessage(this, "next set notify characteristic is null...", 1);
			}
			return  characterMessage;
		}
		
		this.notifyCharacteristicQueue.remove(currentNotifyCharacterMessage);
		this.currentNotifyCharacterMessage = notifyCharacteristicQueue.peek();
		
		if(this.currentNotifyCharacterMessage != null ){
			this.currentNotifyCharacteristic  = currentNotifyCharacterMessage.getCharacterUUID();
			BleDebugLogger.printMessage(this, "next set notify characteristic is :"+currentNotifyCharacteristic, 3);
			characterMessage= this.currentNotifyCharacterMessage;
		}
		else{
			BleDebugLogger.printMessage(this, "Done,no next characteristic to set notify ....", 1);
			this.isSetNotifyDone  = true;
		}
		return characterMessage;
	}

	
	
	/**
	 * Reports DISCONNECTED while currentConnectedDevice is still set, then unregisters the
	 * settings listener. Before any connect there is no device and no listener.
	 */
	private void cancelDeviceConnected()
	{
		updatePedometerConnectState(DeviceConnectState.DISCONNECTED);
		if(currentConnectedDevice!=null)
			mInfoSettingsManager.unregisterUpdatesListener(currentConnectedDevice.getMacAddress());
		// Cleared so the next session starts on the address path by default with no retries used.
		this.isConnectBluetoothDevice = false;
		reconnectCount  = 0;
		cancelDataUploadingProcess();
	}
	
	/**
	 * Returns to FREE_STATUS and OPERATING_FREE so a new connect call is accepted, disconnects the
	 * link, and tells the listener the caller service is unavailable if its ANCS descriptor had
	 * been written.
	 */
	private void cancelDataUploadingProcess(){

		  
		 BleDebugLogger.printMessage(this, "stop measure data upload - "+getCurrentStatus(), 1);
		 currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
		 currentWorkingflow   = ProtocolWorkflow.OPERATING_FREE;
		 currentConnectState  = DeviceConnectState.DISCONNECTED;
			
		 if(lsBleConnector!=null)
			{
				lsBleConnector.disconnectedDevice();
			}

		if(this.isEnableCallerService )
		{
			if(mPedometerProtocolListener != null)
			{
				mPedometerProtocolListener.onCallerServiceState(mDeviceAddress, CallerServiceState.UNAVAILABLE);

			}
		}
		 
	}
	
	
	
	/**
	 * True while the info queue found at discovery still holds entries; otherwise the read step is
	 * skipped.
	 */
	private boolean isDeviceInfoReadable(){
		boolean isReadable = false;
		
		if(infoCharacteristicQueue!=null && infoCharacteristicQueue.size()> 0){
			
			BleDebugLogger.printMessage(this, "has device info characteristic to read...", 1);
			
			isReadable = true;

		}
		return isReadable;
		
		
	}
	
	/**
	 * save the device info
	 */
	private void saveDeviceInfo(UUID serviceUUID, UUID characterUUID, byte[] bValue)
	{
		
		// Each known device-info UUID fills one field of currentConnectedDevice from the ASCII
		// value; other UUIDs change nothing.
		if(characterUUID.equals(DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID))
		{
			
			currentConnectedDevice.setManufactureName(BleToolsCenter.asciiCodeBytes2String(bValue));
			
			BleDebugLogger.printMessage(this,"Device information-ManufactureName-"+ BleToolsCenter.asciiCodeBytes2String(bValue), 2);

		}		
		else if(characterUUID.equals(DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID))
		{
			
			// A null or empty model string leaves the previous model number in place.
			if(BleToolsCenter.asciiCodeBytes2String(bValue)!= null && BleToolsCenter.asciiCodeBytes2String(bValue).length()>0){
				
				currentConnectedDevice.setModelNumber(BleToolsCenter.asciiCodeBytes2String(bValue));
				
				BleDebugLogger.printMessage(this,"Device information-ModelNumber-"+ BleToolsCenter.asciiCodeBytes2String(bValue), 2);
				
			}
		

		}	
		
		else if(characterUUID.equals(DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID))
		{
			// The device ID comes from the serial number and the device SN from that ID, so the ID
			// must be set first.
			currentConnectedDevice.setDeviceId(DataTranslateUtil.getDeviceIDfromSerialNumber(BleToolsCenter.asciiCodeBytes2String(bValue)));
			currentConnectedDevice.setDeviceSn(DataTranslateUtil.translateDeviceIDtoDeviceSN(currentConnectedDevice.getDeviceId()));
			
			BleDebugLogger.printMessage(this,"Device information-DeviceId-"+ currentConnectedDevice.getDeviceId()+";DeviceSn-"+currentConnectedDevice.getDeviceSn(), 2);

		}	
		else if(characterUUID.equals(DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID))
		{
			currentConnectedDevice.setHardwareVersion(BleToolsCenter.asciiCodeBytes2String(bValue));
			
			BleDebugLogger.printMessage(this,"Device information-HardwareVersion-"+ BleToolsCenter.asciiCodeBytes2String(bValue), 2);

		}	
		
		
		else if(characterUUID.equals(DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID))
		{
			String firmwareVersion = BleToolsCenter.asciiCodeBytes2String(bValue);
			
			currentConnectedDevice.setFirmwareVersion(firmwareVersion);

			// Uses the firmware string just stored and the device type already on the device.
			maxUserNumber  = BleToolsCenter.getMaxUserNumberFromDevice(currentConnectedDevice.getFirmwareVersion(), currentConnectedDevice.getDeviceType());
			currentConnectedDevice.setMaxUserQuantity(maxUserNumber);
			BleDebugLogger.printMessage(this,"Device information-FirmwareVersion-"+ BleToolsCenter.asciiCodeBytes2String(bValue), 2);

		}	
		
		
		else if(characterUUID.equals(DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID))
		{
			currentConnectedDevice.setSoftwareVersion(BleToolsCenter.asciiCodeBytes2String(bValue));
			
			BleDebugLogger.printMessage(this,"Device information-SoftwareVersion-"+ BleToolsCenter.asciiCodeBytes2String(bValue), 2);

		}
		else if(characterUUID.equals(PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID))
		{
			System.err.println("unhandle device info==="+BleToolsCenter.byte2hex(bValue));
		}
	}
	
	/**
	 * Log label for the current step: underscores become slashes, "XOR" becomes "default", then
	 * lower case; for example OPERATING_WRITE_AUTH_RESPONSE gives operating/write/auth/response.
	 * Null before any step is set.
	 */
	private String  getCurrentStatus(){
		
		String statusFlag = null;
		if(currentWorkingflow != null)
		{
			statusFlag  = this.currentWorkingflow.toString().replace('_', '/');
			statusFlag  = statusFlag.replace("XOR","default");
			statusFlag  = statusFlag.toLowerCase();
		}
		return statusFlag;
		
	}
	
	
	/**
	 * Any write failure, including an empty payload, ends the whole session.
	 */
	private void handleFailedForWriteCommand()
	{
		BleDebugLogger.printMessage(this, "Error ! failed to write command -"+getCurrentStatus(), 1);

		cancelDeviceConnected();
	}
	
	/**
	 * Writes to the fixed ANCS service and characteristic. An empty payload cancels the session; a
	 * missing connector or discovered service returns without writing and leaves the writing flag
	 * unchanged.
	 */
	private void writePhoneStateMessageToDevice(byte[] writeBytes)
	{
		boolean isWriteSuccess   = false;
		if(writeBytes  == null || writeBytes.length <= 0 )
		{
			handleFailedForWriteCommand();
			return;
		}

		if(lsBleConnector == null || currentServiceUuid == null)
		{
			return;
		}

		// Set before writing, as the write callback may come before the write call returns.
		this.setWorkingStatus(true,"sendCallNotifyToDevice");
		isWriteSuccess = lsBleConnector.writeValueForCharacteristic(PEDOMETER_ANCS_SERVICE_UUID, PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, writeBytes);
		if(!isWriteSuccess)
		{
			handleFailedForWriteCommand();

		}

	}

	/**
	 * Writes one A5 packet to the discovered service, setting the writing flag before the call as
	 * the ANCS path does. For a protocol type other than A5 no write is attempted, isWriteSuccess
	 * stays false and the failure path cancels the session.
	 */
	private void writeCommandToDevice(byte[] writeBytes)
	{
		boolean isWriteSuccess = false;
		if(writeBytes == null || writeBytes.length <= 0 )
		{
			handleFailedForWriteCommand();
			return;
		}



		if(lsBleConnector == null || currentServiceUuid == null)
		{
			return;
		}
		this.setWorkingStatus(true,"writeCommandToDevice");
		if(currentProtocolType == ProtocolType.A5)
		{
			isWriteSuccess = lsBleConnector.writeValueForCharacteristic(currentServiceUuid, PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, writeBytes);
		}
		if(!isWriteSuccess)
		{
			handleFailedForWriteCommand();

		}
		
	}
	
	
	
	/**
	 * Issues one read, whose result arrives in onReadForCharacteristic; a message without service
	 * or characteristic UUID cancels the session.
	 */
	private void handleReadDeviceInfoForCharacteristic(CharacteristicMessage characterMessage){
		
		
		UUID deviceInfoServiceUUID = characterMessage.getServiceUUID();
		if(deviceInfoServiceUUID != null){
			
			UUID  infoCharacteristics = characterMessage.getCharacterUUID();
			if(infoCharacteristics != null ){
				BleDebugLogger.printMessage(this,"read characteristic number-"+BleToolsCenter.getLogogram(infoCharacteristics)+";from service-"+deviceInfoServiceUUID, 3);
				
				lsBleConnector.readValueFromCharacteristic(deviceInfoServiceUUID, infoCharacteristics);
				
			}
			else{
				BleDebugLogger.printMessage(this, "failed to read device info from characteristics :" + infoCharacteristics, 2);
				cancelDeviceConnected();
			}
		}
		else{
			
			BleDebugLogger.printMessage(this, "failed to read device info from characteristics...", 2);
			cancelDeviceConnected();
		}		
		
	}
	
	
	/**
	 * Called after each descriptor write and each skipped characteristic. While characteristics
	 * remain it enables the next one. Once all are handled it sends the auth reply if the login
	 * request already arrived; otherwise, if a phone message is stored, it switches to the
	 * call-message step and, for CALL_SERVICE or ALL, queues and starts it. With neither, the
	 * login request triggers the reply later.
	 */
	private void handleDoneForSetNotifyCharacteristic(){

		this.currentNotifyCharacterMessage   = getNextNotifyCharacterMessage();
		
		if(currentNotifyCharacterMessage != null){
			
			handleSetNotifyForCharacteristic(currentNotifyCharacterMessage);
		}
		else if(isSetNotifyDone&&this.isCompletedOfReceiveAuthRequest )
		{
			// Only the auth-reply directive is run from here.
			currentWorkingflow = this.getNextWorkingflow();
			if(currentWorkingflow==ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE)
			{
				handleProtocolWorkingflow(currentWorkingflow);
			}
		}
		else if(isSetNotifyDone&&checkPhoneStateMessage()!=null)
		{
			currentWorkingflow = ProtocolWorkflow.OPERATING_WAITING_TO_SEND_CALL_MESSAGE;
			if(enableGattService == GattServiceType.CALL_SERVICE || enableGattService == GattServiceType.ALL)
			{
				System.err.println("write call message to device2 =======================");
				PhoneStateMessage phoneStateMessage = mInfoSettingsManager.getPhoneStateMessage();
				List<String> callMessage = mDataDataPackageHandler.formatTelephonyCallMessage(phoneStateMessage.getCallNumber());
				for(String oneMessage:callMessage)
				{
					byte[] messageBytes      = BleToolsCenter.decodeHex(oneMessage.toCharArray());
					putResponsePackageToQueue(messageBytes, PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);
				}
				currentResponsePackage = respondingPacketQueue.peek();
				handleResponsePacket(currentResponsePackage,true);
			}
			else{
				System.err.println("Warning.no permission to write call message to device==="+enableGattService);
			}


		}
	}
	
	/**
	 * ANCS characteristics get an indication descriptor when the type is ALL or CALL_SERVICE.
	 * Others need ALL or USER_DEFINED: short name a501 gets an indication descriptor, a503 to a508
	 * a notification descriptor, and any other is only logged. A characteristic the type does not
	 * allow is skipped by moving straight to the next, recursing through
	 * handleDoneForSetNotifyCharacteristic.
	 */
	private void handleSetNotifyForCharacteristic(CharacteristicMessage characterMessage){
		
		UUID  serviceUUID = characterMessage.getServiceUUID();
		if(serviceUUID != null){
			
			UUID characterUUID  = characterMessage.getCharacterUUID();
			
			if(characterUUID != null )
			{
				String characteristicUuid  = BleToolsCenter.getLogogram(characterUUID);
				if(characteristicUuid!= null && characteristicUuid.length()> 0)
				{
					if(serviceUUID.equals(PEDOMETER_ANCS_SERVICE_UUID))
					{
						if(enableGattService == GattServiceType.ALL || enableGattService == GattServiceType.CALL_SERVICE)
						{
							BleDebugLogger.printMessage(this, "enable service's characteristic-" + BleToolsCenter.getLogogram(characterUUID), 2);

							lsBleConnector.setNotifyForCharacteristic(serviceUUID, characterUUID, true);
							lsBleConnector.setIndicatForDescriptor(serviceUUID, characterUUID, DESCRIPTOR_UUID);
						}
						else
						{

							BleDebugLogger.printMessage(this, "no enable this characteristic-" + characteristicUuid + ";next....", 3);
							handleDoneForSetNotifyCharacteristic();
						}
					}
					else
					{
						if(enableGattService == GattServiceType.ALL || enableGattService == GattServiceType.USER_DEFINED)
						{
							if(characteristicUuid.equalsIgnoreCase("a501"))
							{
								BleDebugLogger.printMessage(this, "open current characteristics of channel-" + BleToolsCenter.getLogogram(characterUUID), 2);
								lsBleConnector.setNotifyForCharacteristic(serviceUUID, characterUUID, true);
								lsBleConnector.setIndicatForDescriptor(serviceUUID, characterUUID, DESCRIPTOR_UUID);
							}
							else if(characteristicUuid.equalsIgnoreCase("a503")||characteristicUuid.equalsIgnoreCase("a504")||characteristicUuid.equalsIgnoreCase("a505")
									||characteristicUuid.equalsIgnoreCase("a506")||characteristicUuid.equalsIgnoreCase("a507")||characteristicUuid.equalsIgnoreCase("a508"))
							{
								BleDebugLogger.printMessage(this, "open current characteristics of channel-" + BleToolsCenter.getLogogram(characterUUID), 2);
								lsBleConnector.setNotifyForCharacteristic(serviceUUID, characterUUID, true);
								lsBleConnector.setNotifyForDescriptor(serviceUUID, characterUUID, DESCRIPTOR_UUID);

							}
							else
							{
								BleDebugLogger.printMessage(this, "failed to set notify with :" + characterUUID, 2);
							}
						}
						else
						{

							BleDebugLogger.printMessage(this, "no enable this characteristic-" + characteristicUuid + ";next....", 3);
							handleDoneForSetNotifyCharacteristic();
						}
					}



					
				}
				else{
					BleDebugLogger.printMessage(this, "failed to get characteristics :" + characteristicUuid, 2);
				}

			}
			else{
				BleDebugLogger.printMessage(this, "failed to open current characteristics of channel:" + characterUUID, 2);
				cancelDeviceConnected();
			}
		}
		else{
			
			BleDebugLogger.printMessage(this, "failed to open current characteristics of channel ", 2);
			cancelDeviceConnected();
		}
	}
	
	/**
	 * Runs one directive. Connect and read steps hand off to callbacks; the notify step resets its
	 * flags and starts the chain; the auth step replies success and advances from its write
	 * callback; the waiting step does nothing, leaving later work to device packets and setting
	 * pushes. Any other directive, including OPERATING_FREE, cancels the session.
	 */
	private void handleProtocolWorkingflow(ProtocolWorkflow workingflow){
		
		switch (workingflow) {
		case OPERATING_CONNECT_DEVICE:
			
			lsBleConnector.connectDeviceWithAddress(mDeviceAddress);
			break;
		case OPERATING_READ_DEVICE_INFO:
			if(isDeviceInfoReadable())
			{
				isFinishedRead    = false;
				currentInfoCharacterMessage = infoCharacteristicQueue.remove();
				handleReadDeviceInfoForCharacteristic(currentInfoCharacterMessage);
			}
			else
			{
				// With no info characteristic to read, runs the following directive at once.
				handleProtocolWorkingflow(getNextWorkingflow());
			}
			break;
		case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
			if(notifyCharacteristicQueue != null)
			{
				// Clears the flags the notify chain and login handling depend on, so values from
				// an earlier attempt on this instance do not carry over.
				this.isEnableCallerService = false;
				this.isCompletedOfReceiveAuthRequest  = false;
				this.isSetNotifyDone  = false;
				currentNotifyCharacterMessage = notifyCharacteristicQueue.remove();
				handleSetNotifyForCharacteristic(currentNotifyCharacterMessage);
			}
			
			break;
		case OPERATING_WRITE_AUTH_RESPONSE:
			this.isCompletedOfReceiveAuthRequest  = false;
			BleDebugLogger.printMessage(this,"Reply logon request..........",3);
			byte[] authResonseCommand = BleCommandProfiles.getAuthResponseCommand(RESPONSE_SUCCESS);
			// currentDataPackage must hold the login packet, stored by onLoginRequestDataPackage,
			// before this step runs.
			String packetSerialNumber = currentDataPackage.getPacketSerialNumber();
			byte[] authResponsePacket = mDataDataPackageHandler.formatResponsePacket(packetSerialNumber, authResonseCommand);
			writeCommandToDevice(authResponsePacket);
			break;
			
		case OPERATING_WAITING_TO_RECEIVE_DATA:
			BleDebugLogger.printMessage(this, "waiting to receive the measure data ...", 2);
			break;

		default:
			cancelDeviceConnected();
			break;
		}
		
	}
	
	
	
	

}
