/*
 * Runs one BLE session that pushes phone-call messages to a device over its ANCS service. A
 * session starts with connectWithDevice or connectBluetoothDevice, each given a queue of
 * ProtocolMessage directives. handleProtocolWorkingflow starts the step for each directive, and
 * the callbacks in bleConnectorCallback fetch the next directive when the GATT operation that step
 * began completes. After service discovery the worker reads the device-information characteristics
 * into the LsDeviceInfo, then enables notification on each ANCS characteristic through its
 * descriptor. Call updates arrive from InfoSettingsManager through onInfoUpdatesListener; they are
 * split into hex packets in respondingPacketQueue and written one per write callback, with
 * isWriting marking a write in flight. Failures and abnormal disconnects end in
 * cancelDeviceConnected, which frees the worker and reports DISCONNECTED to the
 * OnCallerWorkerListener.
 */
package com.calrovia.ble.protocol.caller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.bean.GattServiceConstants;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PhoneState;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.commom.DataTranslateUtil;
import com.calrovia.ble.commom.DeviceUserInfoType;
import com.calrovia.ble.commom.LsDeviceProfiles;
import com.calrovia.ble.connector.BleConnectors;
import com.calrovia.ble.connector.CharacteristicMessage;
import com.calrovia.ble.connector.OnBleConnectorListener;
import com.calrovia.ble.info.setting.InfoSettingsManager;
import com.calrovia.ble.info.setting.OnInfoUpdatesListener;
import com.calrovia.ble.log.BleDebugLogger;
import com.calrovia.ble.protocol.ProtocolMessage;
import com.calrovia.ble.protocol.ProtocolType;
import com.calrovia.ble.protocol.ProtocolWorkflow;
import com.calrovia.ble.protocol.pedometer.ResponsePacket;
import com.calrovia.ble.protocol.pedometer.common.DataPackageHandler;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Holds the state of a single session; a second connect call is refused until
 * cancelDeviceConnected has put the worker back to FREE_STATUS.
 */
public class CallerServiceWorker
{

    /**
     * reconnect to device after connected failed ; max attempt count
     * */
    private final static int ENABLE_RECONNECT_COUNT = 3;

    /**
     * Gates new sessions: both connect methods require FREE_STATUS and switch to
     * DATA_UPLOAD_STATUS, onDisconnectedGatt drops back to FREE_STATUS just before a restart, and
     * cancelDataUploadingProcess restores FREE_STATUS when a session ends.
     */
    private enum HandlerWorkingStatus
    {
        FREE_STATUS, PAIR_DEVICE_STATUS, DATA_UPLOAD_STATUS;
    }

    /**
     * Both connect methods set CALL_SERVICE; handleSetNotifyForCharacteristic enables an ANCS
     * characteristic only when this is ALL or CALL_SERVICE.
     */
    private GattServiceType enableGattService;

    private HandlerWorkingStatus currentWorkingStatus;

    /**
     * Derived from the discovered service UUID; a null result means the service maps to no
     * protocol, and the connection is cancelled.
     */
    private ProtocolType currentProtocolType;

    /**
     * Becomes true once the notify queue is used up; until then call messages are only queued, and
     * sending starts from handleDoneForSetNotifyCharacteristic.
     */
    private boolean isSetNotifyDone;
    /**
     * Set by getNextInfoCharacterMessage when no characteristic is left, and cleared by
     * onReadForCharacteristic as soon as it acts on it, so the device-info report fires once per
     * read pass.
     */
    private boolean isFinishedRead;

    /**
     * Non-null only after a supported service was discovered; writePhoneStateMessageToDevice uses
     * it as its readiness check.
     */
    private UUID currentServiceUuid;

    /**
     * Queue sizes are taken at discovery, before any element is removed; the
     * getNext...CharacterMessage methods need them to recognise a one-element queue, which is
     * already empty once its head is removed.
     */
    private int notifyCharacteristicQueueSize;

    private int infoCharacteristicQueueSize;
    private BleConnectors lsBleConnector;

    /**
     * Apart from the first, which handleProtocolWorkingflow removes up front, each current message
     * stays at the head of its queue while its GATT operation runs; the getNext methods remove it
     * by identity when its callback arrives.
     */
    private CharacteristicMessage currentNotifyCharacterMessage;
    private Queue<CharacteristicMessage> notifyCharacteristicQueue;
    private CharacteristicMessage currentInfoCharacterMessage;
    private Queue<CharacteristicMessage> infoCharacteristicQueue;

    /**
     * Queue handed in by the caller and consumed as steps complete; its first directive is removed
     * at once and later ones are peeked, then removed one step later.
     */
    private Queue<ProtocolMessage> currentProtocolMessageQueue;

    /**
     * Unconsumed copy of the directives, made before the first one is removed, so a restart in
     * onDisconnectedGatt begins again from the first step.
     */
    private Queue<ProtocolMessage> bleMessageQueueCopy;

    private ProtocolMessage currentProtocolMessage;

    private ProtocolWorkflow currentWorkingflow;

    /**
     * Device record filled in by saveDeviceInfo and passed to the listener; its MAC address also
     * builds the key that cancelDeviceConnected uses to unregister the settings listener.
     */
    private LsDeviceInfo currentConnectedDevice;

    private UUID currentNotifyCharacteristic;

    private UUID currentInfoCharacteristic;

    private DeviceConnectState currentConnectState;

    /**
     * Outgoing call-message packets, each a slice of hex text; the head is the packet being
     * written, removed only when its write callback arrives.
     */
    private Queue<ResponsePacket> respondingPacketQueue;

    private ResponsePacket currentResponsePackage;

    private DataPackageHandler mDataDataPackageHandler;

    private OnCallerWorkerListener mCallerProtocolListener;

    private InfoSettingsManager mInfoSettingsManager;

    private boolean isWriting;

    /**
     * Kept so a restart can connect the same BluetoothDevice again.
     */
    private BluetoothDevice targetBluetoothDeivce;

    /**
     * Records which connect method began the session, so onDisconnectedGatt restarts through the
     * same one.
     */
    private boolean isConnectBluetoothDevice;

    /**
     * Set when getNextResponsePackage finds the packet queue empty, and cleared again by every
     * packet that putResponsePackageToQueue adds.
     */
    private boolean isFinishedResponse;

    /**
     * Derived from the firmware version and the device type when the firmware characteristic is
     * read, and also stored on the device record.
     */
    private int maxUserNumber;

    /**
     * Counts discovery retries in the current session.
     */
    private int reconnectCount;

    /**
     * Address used by connectDeviceWithAddress and passed again on restarts.
     */
    private String mDeviceAddress;

    public CallerServiceWorker(Context context, InfoSettingsManager infoMgr)
    {
        super();
        // With a null context nothing is set up: the status stays null, so both connect methods
        // reject every request because it is not FREE_STATUS.
        if (context != null)
        {

            this.mInfoSettingsManager = infoMgr;
            // 手机通话通知
            lsBleConnector = new BleConnectors();
            lsBleConnector.initWithContext(context);
            // Every event from this connector goes to bleConnectorCallback, which drives the
            // workflow.
            lsBleConnector.setBleConnectorCallback(bleConnectorCallback);
            mDataDataPackageHandler = new DataPackageHandler(null);
            currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
            currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
            currentProtocolMessageQueue = null;
            bleMessageQueueCopy = null;
            currentProtocolMessage = null;
            // Created once and reused across sessions; cancelling a session does not empty it, so
            // packets queued before a disconnect stay at its head.
            respondingPacketQueue = new LinkedList<ResponsePacket>();
            isConnectBluetoothDevice = false;
            setWorkingStatus(false, "new instance");
        }
    }

    /**
     * register caller worker protocol listener
     * */
    public void registerCallerWorkerListener(OnCallerWorkerListener protocolistener)
    {
        this.mCallerProtocolListener = protocolistener;
    }

    /**
     * unregister caller worker protocol listener
     * */
    public void unregisterCallerWorkerListener()
    {
        this.mCallerProtocolListener = null;
    }

    /**
     * connect device by address and start the protocol working-flow
     * */
    public void connectWithDevice(LsDeviceInfo deviceInfo, String address, Queue<ProtocolMessage> messageQueue)
    {
        // A request is accepted only with an address, a message queue and an idle worker;
        // deviceInfo is dereferenced for its MAC address, and the queue must hold at least one
        // message, because Queue.remove throws on an empty queue.
        if (address != null && messageQueue != null && currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS)
        {
            String incomingMessageKey = CallerServiceWorker.class.getName();
            // The key joins the class name and the device MAC; cancelDeviceConnected builds the
            // same key from currentConnectedDevice to unregister it.
            this.mInfoSettingsManager.registerUpdatesListener(incomingMessageKey + deviceInfo.getMacAddress(), onInfoUpdatesListener);
            this.enableGattService = GattServiceType.CALL_SERVICE;
            this.currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
            this.currentConnectedDevice = deviceInfo;
            this.currentProtocolMessageQueue = messageQueue;
            this.bleMessageQueueCopy = new LinkedList<ProtocolMessage>(messageQueue);
            this.isSetNotifyDone = false;
            setWorkingStatus(false, "connect deivce");
            this.mDeviceAddress = address;
            BleDebugLogger.printMessage(this, "upload address - " + address, 1);
            this.reconnectCount = 0;

            this.isConnectBluetoothDevice = false;
            // The first directive is removed here and executed at once. Later,
            // getNextWorkingflow's remove of this already-removed message finds nothing, so its
            // peek returns the second directive.
            this.currentProtocolMessage = this.currentProtocolMessageQueue.remove();
            this.currentWorkingflow = this.currentProtocolMessage.getOperatingDirective();
            handleProtocolWorkingflow(this.currentWorkingflow);

        }
        else
        {
            // The log shows only whether the address was null; a busy worker or a null queue logs
            // the same text ending in false.
            BleDebugLogger.printMessage(this, "Error,Failed to read measure data,for null..." + (address == null), 1);
        }

    }

    public void disconnectWithDevice()
    {
        // Ends a session on request; it reports DISCONNECTED to the listener even when no session
        // is active.
        cancelDeviceConnected();
    }

    public DeviceConnectState getConnectState()
    {
        return this.currentConnectState;
    }

    public String getDeviceAddress()
    {
        // Falls back to "unknown" before any device is set; otherwise it reports the device
        // record's MAC, not mDeviceAddress.
        String address = "unknown";
        if (this.currentConnectedDevice != null)
        {
            address = this.currentConnectedDevice.getMacAddress();
        }
        return address;
    }

    /**
     * 连接BluetoothDevice
     * 
     * @param btAddress
     * @param bluetoothDevice
     * @param lsDeviceInfo
     * @param messageQueue
     */
    public void connectBluetoothDevice(String btAddress, BluetoothDevice bluetoothDevice, LsDeviceInfo lsDeviceInfo,
            Queue<ProtocolMessage> messageQueue)
    {
        // Same preconditions as connectWithDevice, except that the settings listener is keyed with
        // btAddress rather than the device record's MAC.
        if (btAddress != null && messageQueue != null && currentWorkingStatus == HandlerWorkingStatus.FREE_STATUS)
        {
            setWorkingStatus(false, "connect deivce");
            String incomingMessageKey = CallerServiceWorker.class.getName();
            this.mInfoSettingsManager.registerUpdatesListener(incomingMessageKey + btAddress, onInfoUpdatesListener);
            this.enableGattService = GattServiceType.CALL_SERVICE;
            this.currentWorkingStatus = HandlerWorkingStatus.DATA_UPLOAD_STATUS;
            this.currentConnectedDevice = lsDeviceInfo;
            this.currentProtocolMessageQueue = messageQueue;
            this.bleMessageQueueCopy = new LinkedList<ProtocolMessage>(messageQueue);
            this.isSetNotifyDone = false;
            this.targetBluetoothDeivce = bluetoothDevice;
            this.mDeviceAddress = btAddress;
            this.reconnectCount = 0;
            // The first directive is taken off the queue but not executed: the connector is told
            // to connect the BluetoothDevice directly, and after discovery the queue continues
            // from the second directive.
            this.currentProtocolMessage = this.currentProtocolMessageQueue.remove();
            this.currentWorkingflow = this.currentProtocolMessage.getOperatingDirective();
            // Makes onDisconnectedGatt restart through this method rather than connectWithDevice.
            this.isConnectBluetoothDevice = true;
            this.lsBleConnector.connectBluetoothDevice(bluetoothDevice);

        }
        else
        {
            BleDebugLogger.printMessage(this, "Error,Failed to read measure data,for null..." + (btAddress == null),
                    1);
        }
    }

    /**
     * Registered per session by the connect methods; only incoming-call updates that carry data
     * are forwarded, and every other info type is ignored.
     */
    private OnInfoUpdatesListener onInfoUpdatesListener = new OnInfoUpdatesListener()
    {

        @Override
        public void onUpdateMessage(Object data, DeviceUserInfoType infoType)
        {

            BleDebugLogger.printMessage(this, " caller push info update :" + data, 3);
            if (data != null && infoType == DeviceUserInfoType.PEDOMETER_INCOMING_CALL_MESSAGE)
            {
                // The cast relies on PEDOMETER_INCOMING_CALL_MESSAGE updates carrying a
                // PhoneStateMessage.
                PhoneStateMessage callerMessage = (PhoneStateMessage) data;
                CallerServiceWorker.this.sendPhoneStateMessageToDevice(callerMessage.getCallNumber(), callerMessage.getPhoneState());
            }

        }

    };

    /**
     * isWriting is true from a write being issued until the ANCS write callback clears it.
     * Synchronized, so that reads and writes from different threads see the latest value.
     */
    private synchronized void setWorkingStatus(boolean isWriting, String msg)
    {
        BleDebugLogger.printMessage(this, "set status is working...." + msg, 3);
        this.isWriting = isWriting;
    }

    private synchronized boolean getWorkingStatus()
    {
        return this.isWriting;
    }

    /**
     * Device connect state changed
     * */
    private void updateConnectState(DeviceConnectState state)
    {
        // The state is stored before the listener runs, so getConnectState already returns the new
        // value inside onConnectStateChange.
        this.currentConnectState = state;
        if (this.mCallerProtocolListener != null)
        {
            this.mCallerProtocolListener.onConnectStateChange(state, getDeviceAddress(), this);
        }

    }

    /**
     * handle send call notify to connected device.
     * */
    private void sendPhoneStateMessageToDevice(String callerID, PhoneState state)
    {
        // A ringing call is formatted by DataPackageHandler into one or more hex strings, each
        // queued in slices of at most 40 characters; only the head is written here, and the write
        // callback walks the rest.
        if (state == PhoneState.RINGING)
        {
            List<String> messageList = this.mDataDataPackageHandler.formatTelephonyCallMessage(callerID);
            byte[] hexBytes = null;
            for (String hexStr : messageList)
            {
                hexBytes = BleToolsCenter.decodeHex(hexStr.toCharArray());
                putResponsePackageToQueue(hexBytes, GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);
            }

            // When connected but a write is in flight or notify setup is unfinished, the packets
            // stay queued for the pending write callback or for
            // handleDoneForSetNotifyCharacteristic.
            if (this.currentConnectState == DeviceConnectState.CONNECTED_SUCCESS)
            {
                // 如果服务是开启状态，那么执行写操作
                if (!getWorkingStatus() && this.isSetNotifyDone)
                {
                    this.currentResponsePackage = this.respondingPacketQueue.peek();
                    handleResponsePacket(this.currentResponsePackage, true);
                }
                return;
            }
            else
            {
                // When not connected the packets also stay in respondingPacketQueue; nothing here
                // removes them.
                BleDebugLogger.printMessage(this, "Warning,failed to send telephony call message to device.." + "reason connect state",
                        1);
            }

        }
        else
        {
            // Every phone state other than RINGING sends this fixed six-byte message.
            byte[] bytesCallMessage = { 0x01, 0x04, 0x01, 0x02, 0x00, 0x03 };
            // When idle and ready it is written directly without entering the queue; otherwise it
            // is queued behind any pending packets.
            if (!getWorkingStatus() && this.isSetNotifyDone && this.currentConnectState == DeviceConnectState.CONNECTED_SUCCESS)
            {
                writePhoneStateMessageToDevice(bytesCallMessage);
            }
            else
            {
                putResponsePackageToQueue(bytesCallMessage, GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);
            }

        }

    }

    /**
     * @category write response data to device
     * */
    private void handleResponsePacket(ResponsePacket responsePacket, boolean isFirst)
    {
        // A null packet or one with empty data is not written, and a packet aimed at any
        // characteristic other than the ANCS write one is only logged; in those cases no write is
        // issued, so no write callback arrives to advance the queue.
        if (responsePacket != null && responsePacket.getResponseData().length() > 0)
        {
            // Packets hold hex text, so they are decoded back to bytes just before the write.
            byte[] hexBytes = BleToolsCenter.decodeHex(responsePacket.getResponseData().toCharArray());
            UUID writeCharacteristicUUID = responsePacket.getWriteCharacter();
            if (GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID.equals(writeCharacteristicUUID))
            {
                writePhoneStateMessageToDevice(hexBytes);
            }
            else
            {
                BleDebugLogger.printMessage(this, "Error,failed to write response..reason uuid=" + writeCharacteristicUUID,
                        3);
            }

        }

        // This check only logs; the end of the queue is detected by getNextResponsePackage.
        if (this.isFinishedResponse)
        {
            BleDebugLogger.printMessage(this, "Clear...no packets need to response.....", 3);
            return;
        }

    }

    private void putResponsePackageToQueue(byte[] byteArray, UUID writeUuid)
    {
        if (byteArray != null && byteArray.length > 0)
        {
            String hexStr = BleToolsCenter.byte2hexString(byteArray);
            if (hexStr != null && hexStr.length() > 0)
            {
                // Slices are at most 0x28, that is 40, characters long. For example a
                // 100-character hex string gives num 2 and remainder 20, so three packets of 40,
                // 40 and 20 characters are queued in order.
                int hexLen = 0x28;
                int num = hexStr.length() / hexLen;
                int remainder = hexStr.length() % hexLen;
                String subHexStr;
                for (int i = 0; i < num; i++)
                {
                    // Each queued slice marks the response run as unfinished again; only an empty
                    // check in getNextResponsePackage sets it back.
                    this.isFinishedResponse = false;
                    subHexStr = hexStr.substring(i * hexLen, i * hexLen + hexLen);
                    ResponsePacket packet = new ResponsePacket();
                    packet.setResponseData(subHexStr);
                    packet.setWriteCharacter(writeUuid);
                    this.respondingPacketQueue.add(packet);
                    BleDebugLogger.printMessage(CallerServiceWorker.this, "put response packet to queue:" + packet.toString(), 3);
                }
                if (remainder > 0)
                {
                    this.isFinishedResponse = false;
                    // The tail slice runs to the end of the string; when remainder is 0 no empty
                    // packet is added.
                    subHexStr = hexStr.substring(num * hexLen, hexStr.length());
                    ResponsePacket packet = new ResponsePacket();
                    packet.setResponseData(subHexStr);
                    packet.setWriteCharacter(writeUuid);
                    this.respondingPacketQueue.add(packet);
                    BleDebugLogger.printMessage(CallerServiceWorker.this, "put response packet to queue:" + packet.toString(), 3);
                }

            }
        }
    }

    /**
     * check phone state message
     * */
    private PhoneStateMessage checkPhoneStateMessage()
    {
        // Null when there is no settings manager or it holds no cached call message;
        // onWriteForCharacteristic clears the cached message after each ANCS write.
        PhoneStateMessage callerMessage = null;
        if (this.mInfoSettingsManager != null)
        {
            callerMessage = this.mInfoSettingsManager.getPhoneStateMessage();
        }
        return callerMessage;
    }

    /**
     * 获取下一条responsePackage
     * */
    private ResponsePacket getNextResponsePackage()
    {
        ResponsePacket nextPacket = null;
        if (this.respondingPacketQueue != null)
        {
            // The packet just written is still at the head, so it is removed by identity before
            // the next head is peeked.
            this.respondingPacketQueue.remove(this.currentResponsePackage);
            this.currentResponsePackage = this.respondingPacketQueue.peek();

            if (this.currentResponsePackage != null)
            {
                BleDebugLogger.printMessage(this, "next response package is :" + this.currentResponsePackage, 3);
                nextPacket = this.currentResponsePackage;
            }
            else
            {
                BleDebugLogger.printMessage(this, "Done,no next response package to write ....", 1);
                // An empty queue marks the response run finished and returns null, which
                // handleResponsePacket takes as nothing to write.
                this.isFinishedResponse = true;
            }

        }
        return nextPacket;
    }

    /**
     * @category get the next ProtocolWorkflow to executing
     * */
    private ProtocolWorkflow getNextWorkingflow()
    {
        ProtocolWorkflow workflow = null;
        // Returns null when the queue is empty or nothing follows the current directive; callers
        // either run the result at once or just store it.
        if (this.currentProtocolMessageQueue != null && !currentProtocolMessageQueue.isEmpty())
        {
            // For the first directive this remove is a no-op, as the connect method already
            // removed it; for later ones it takes off the head that was only peeked. With [A,B,C],
            // A goes at connect, the first call peeks B, and the second removes B and peeks C.
            this.currentProtocolMessageQueue.remove(this.currentProtocolMessage);
            this.currentProtocolMessage = this.currentProtocolMessageQueue.peek();
            if (this.currentProtocolMessage != null)
            {
                this.currentWorkingflow = this.currentProtocolMessage.getOperatingDirective();
                BleDebugLogger.printMessage(this, "next step is :" + this.currentWorkingflow, 3);
                workflow = this.currentWorkingflow;
            }
            else
            {
                BleDebugLogger.printMessage(this, "Failed to get next operating directive by " + this.currentProtocolMessage, 1);
            }
        }
        else
        {
            BleDebugLogger.printMessage(this, "Failed to get next operating directive for null...", 1);
        }
        return workflow;
    }

    /**
     * @category get the next CharacteristicMessage to read
     * */
    private CharacteristicMessage getNextInfoCharacterMessage()
    {
        CharacteristicMessage nextCharacterMessage = null;
        if (this.infoCharacteristicQueue != null && !this.infoCharacteristicQueue.isEmpty())
        {
            // Same pattern for characteristics. With [A,B,C], A is removed when reading starts,
            // A's callback peeks B, B's removes B and peeks C, and C's removes C, finds nothing
            // and sets isFinishedRead.
            this.infoCharacteristicQueue.remove(this.currentInfoCharacterMessage);
            this.currentInfoCharacterMessage = this.infoCharacteristicQueue.peek();
            if (this.currentInfoCharacterMessage != null)
            {
                this.currentInfoCharacteristic = this.currentInfoCharacterMessage.getCharacterUUID();
                BleDebugLogger.printMessage(this, "next device info characteristic is :" + BleToolsCenter.getLogogram(currentInfoCharacteristic),
                        2);
                nextCharacterMessage = this.currentInfoCharacterMessage;
            }
            else
            {
                BleDebugLogger.printMessage(this, "Done,no next device info characteristic to read ....", 2);
                this.isFinishedRead = true;
            }
        }
        else
        {
            // A one-element queue is already empty when its only read completes, because
            // handleProtocolWorkingflow removed that element; the size recorded at discovery tells
            // this case apart from an empty or null queue, which only logs.
            if (this.infoCharacteristicQueueSize == 1)
            {
                BleDebugLogger.printMessage(this, "Done,no next device info characteristic to read ....", 2);
                this.isFinishedRead = true;
            }
            else
            {
                BleDebugLogger.printMessage(this, "next device info characteristic is null...", 1);
            }

        }
        return nextCharacterMessage;
    }

    /**
     * @category get the next CharacteristicMessage to setIndicate for
     * */
    private CharacteristicMessage getNextNotifyCharacterMessage()
    {
        CharacteristicMessage nextCharacterMessage = null;
        if (this.notifyCharacteristicQueue != null && !this.notifyCharacteristicQueue.isEmpty())
        {
            // Same removal pattern as the info queue; finding nothing after the removal ends
            // notify setup.
            this.notifyCharacteristicQueue.remove(this.currentNotifyCharacterMessage);
            this.currentNotifyCharacterMessage = this.notifyCharacteristicQueue.peek();
            if (this.currentNotifyCharacterMessage != null)
            {
                this.currentNotifyCharacteristic = this.currentNotifyCharacterMessage.getCharacterUUID();
                BleDebugLogger.printMessage(this, "next set notify characteristic is :" + this.currentNotifyCharacteristic, 3);
                nextCharacterMessage = this.currentNotifyCharacterMessage;
            }
            else
            {
                BleDebugLogger.printMessage(this, "Done,no next characteristic to set notify ....", 1);
                this.isSetNotifyDone = true;
            }
        }
        else
        {
            // As with the info queue, size 1 means the sole characteristic was removed up front
            // and its descriptor write has now completed.
            if (this.notifyCharacteristicQueueSize == 1)
            {
                BleDebugLogger.printMessage(this, "Done,no next characteristic to set notify ....", 1);
                this.isSetNotifyDone = true;
            }
            else
            {
                BleDebugLogger.printMessage(this, "next set notify characteristic is null...", 1);
            }
        }
        return nextCharacterMessage;
    }

    /**
     * @category 取消设备连接，在适当的时候可以通过该方法进行disconnect
     * 
     * */
    private void cancelDeviceConnected()
    {
        // Before any connect there is no device and no settings listener to unregister.
        // The listener hears DISCONNECTED before the connector is closed.
        updateConnectState(DeviceConnectState.DISCONNECTED);
        if (currentConnectedDevice != null)
        {
            this.mInfoSettingsManager.unregisterUpdatesListener(CallerServiceWorker.class.getName() + currentConnectedDevice.getMacAddress());
        }
        // The flag and the retry count are reset for the next session; the directive,
        // characteristic and packet queues are left as they are.
        this.isConnectBluetoothDevice = false;
        this.reconnectCount = 0;
        cancelDataUploadingProcess();
    }

    /**
     * close connect handle data uploading finished/stop upload
     */
    private void cancelDataUploadingProcess()
    {
        // The status is logged before the fields are reset, so the log names the step that was
        // abandoned.
        BleDebugLogger.printMessage(this, "cancel disconnect with device - " + getCurrentStatus(), 1);
        this.currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
        this.currentWorkingflow = ProtocolWorkflow.OPERATING_FREE;
        // Set directly without notifying the listener; cancelDeviceConnected, this method's only
        // caller, has already reported DISCONNECTED.
        this.currentConnectState = DeviceConnectState.DISCONNECTED;
        if (this.lsBleConnector != null)
        {
            this.lsBleConnector.disconnectedDevice();
        }

    }

    /**
     * @category check the device information is readable
     * */
    private boolean isDeviceInfoReadable()
    {
        boolean isReadable = false;
        // A null or empty info queue makes the read step skip straight to the next directive.
        if (this.infoCharacteristicQueue != null && this.infoCharacteristicQueue.size() > 0)
        {
            BleDebugLogger.printMessage(this, "has device info characteristic to read...", 1);
            isReadable = true;

        }
        return isReadable;

    }

    /**
     * @category save device information
     * 
     * @param serviceType
     *            : device info service type
     * @param characteristicType
     *            : device info service characteristic type
     * @param value
     *            : description for value
     * */
    private void saveDeviceInfo(UUID serviceType, UUID characteristicType, byte[] value)
    {
        // Each known device-information characteristic is decoded from ASCII and stored on
        // currentConnectedDevice, which must be non-null; other characteristics are ignored, and
        // serviceType is not used.
        if (characteristicType.equals(GattServiceConstants.DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID))
        {
            /**
             * 生产厂家
             * */
            currentConnectedDevice.setManufactureName(BleToolsCenter.asciiCodeBytes2String(value));
            BleDebugLogger.printMessage(this,
                    "Device information-ManufactureName-" + BleToolsCenter.asciiCodeBytes2String(value),
                    2);
        }
        else if (characteristicType.equals(GattServiceConstants.DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID))
        {
            // An empty model string leaves the stored model number unchanged.
            if (BleToolsCenter.asciiCodeBytes2String(value) != null
                    && BleToolsCenter.asciiCodeBytes2String(value).length() > 0)
            {
                /**
                 * 设备型号
                 * */
                currentConnectedDevice.setModelNumber(BleToolsCenter.asciiCodeBytes2String(value));
                BleDebugLogger.printMessage(this,
                        "Device information-ModelNumber-" + BleToolsCenter.asciiCodeBytes2String(value),
                        2);
            }

        }
        else if (characteristicType.equals(GattServiceConstants.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID))
        {
            /**
             * 设备序列号
             * */
            currentConnectedDevice.setDeviceId(DataTranslateUtil.getDeviceIDfromSerialNumber(BleToolsCenter
                    .asciiCodeBytes2String(value)));
            // The serial string yields the device ID, and the stored serial number is derived
            // again from that ID rather than taken from the raw value.
            currentConnectedDevice.setDeviceSn(DataTranslateUtil.translateDeviceIDtoDeviceSN(currentConnectedDevice
                    .getDeviceId()));
            BleDebugLogger.printMessage(this, "Device information-DeviceId-" + currentConnectedDevice.getDeviceId()
                    + ";DeviceSn-" + currentConnectedDevice.getDeviceSn(), 2);
        }
        else if (characteristicType
                .equals(GattServiceConstants.DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID))
        {
            /**
             * 硬件版本
             * */
            currentConnectedDevice.setHardwareVersion(BleToolsCenter.asciiCodeBytes2String(value));
            BleDebugLogger.printMessage(this,
                    "Device information-HardwareVersion-" + BleToolsCenter.asciiCodeBytes2String(value),
                    2);
        }
        else if (characteristicType
                .equals(GattServiceConstants.DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID))
        {
            /**
             * 固件版本号
             * */
            String firmwareVersion = BleToolsCenter.asciiCodeBytes2String(value);
            currentConnectedDevice.setFirmwareVersion(firmwareVersion);
            // The max user count uses the firmware string just stored together with the device
            // type already on the record.
            this.maxUserNumber = BleToolsCenter.getMaxUserNumberFromDevice(currentConnectedDevice.getFirmwareVersion(), currentConnectedDevice.getDeviceType());
            currentConnectedDevice.setMaxUserQuantity(this.maxUserNumber);
            BleDebugLogger.printMessage(this,
                    "Device information-FirmwareVersion-" + BleToolsCenter.asciiCodeBytes2String(value),
                    2);
        }
        else if (characteristicType
                .equals(GattServiceConstants.DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID))
        {
            /**
             * 软件版本号
             * */
            currentConnectedDevice.setSoftwareVersion(BleToolsCenter.asciiCodeBytes2String(value));
            BleDebugLogger.printMessage(this,
                    "Device information-SoftwareVersion-" + BleToolsCenter.asciiCodeBytes2String(value),
                    2);

        }
        else if (characteristicType.equals(GattServiceConstants.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID))
        {
            // The ANCS read characteristic is not stored, only printed as hex to standard error.
            System.err.println("unhandle device info===" + BleToolsCenter.byte2hex(value));
        }
    }

    private String getCurrentStatus()
    {
        String status = null;
        if (this.currentWorkingflow != null)
        {
            // Example: OPERATING_READ_DEVICE_INFO becomes operating/read/device/info, and any XOR
            // in a name becomes default before lowercasing; null when no workflow is set.
            status = currentWorkingflow.toString().replace('_', '/').replace("XOR", "default").toLowerCase();
        }
        return status;
    }

    /**
     * failed to write command
     * */
    private void handleFailedForWriteCommand()
    {
        // A failed write ends the whole session; the packet is not retried.
        BleDebugLogger.printMessage(this, "Error ! failed to write command -" + getCurrentStatus(), 1);
        cancelDeviceConnected();
    }

    /**
     * write data to current device
     * */
    private void writePhoneStateMessageToDevice(byte[] data)
    {
        if (data != null && data.length > 0)
        {
            /**
             * write command to write characteristic
             * */
            if (this.lsBleConnector != null && this.currentServiceUuid != null)
            {
                // The target is always the ANCS service and its write characteristic.
                // currentServiceUuid is only checked as a sign that service discovery has
                // completed. A rejected write cancels the connection. The flag is set first, as the
                // write callback may come before the write call returns.
                setWorkingStatus(true, "sendCallNotifyToDevice");
                if (!this.lsBleConnector.writeValueForCharacteristic(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID,
                        GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, data))
                {
                    handleFailedForWriteCommand();
                }
            }
        }
        else
        {
            // Null or empty data counts as a write failure and cancels the connection.
            handleFailedForWriteCommand();
        }
    }

    /**
     * 读取设备信息
     * 
     * @param infoCharacterMessage
     */
    private void handleReadDeviceInfoForCharacteristic(CharacteristicMessage infoCharacterMessage)
    {
        // The result arrives in onReadForCharacteristic, which saves it and issues the next read;
        // a message with no service or characteristic UUID ends the session. The argument must be
        // non-null.
        UUID serviceUUID = infoCharacterMessage.getServiceUUID();
        if (serviceUUID != null)
        {
            UUID characterUuid = infoCharacterMessage.getCharacterUUID();
            if (characterUuid != null)
            {
                BleDebugLogger.printMessage(this,
                        "read characteristic number-" + BleToolsCenter.getLogogram(characterUuid) + ";from service-"
                                + serviceUUID, 3);
                lsBleConnector.readValueFromCharacteristic(serviceUUID, characterUuid);
            }
            else
            {
                BleDebugLogger.printMessage(this, "failed to read device info from characteristics :" + characterUuid,
                        2);
                cancelDeviceConnected();
            }

        }
        else
        {
            BleDebugLogger.printMessage(this, "failed to read device info from characteristics...",
                    2);
            cancelDeviceConnected();
        }
    }

    /**
     * 处理写完notify后的流程
     */
    private void handleDoneForSetNotifyCharacteristic()
    {
        // set notify for the next characteristic
        this.currentNotifyCharacterMessage = getNextNotifyCharacterMessage();
        // Called after each descriptor write, and also directly when a characteristic is skipped.
        if (this.currentNotifyCharacterMessage != null)
        {
            handleSetNotifyForCharacteristic(this.currentNotifyCharacterMessage);
        }
        else if (this.isSetNotifyDone)
        {
            /**
             * 如果数据有缓存待发，那么发送数据
             * */
            this.currentWorkingflow = getNextWorkingflow();
            // With notify setup done, the directive fetched just above is only recorded, not run;
            // onDisconnectedGatt compares against it. A call message cached before setup finished
            // is then formatted and queued, and writing starts from the queue head, which may hold
            // packets queued earlier.
            if (checkPhoneStateMessage() != null)
            {
                System.err.println("write call message to device2 =======================");
                // The message is read again from the manager and formatted by its call number
                // alone, whatever its phone state.
                PhoneStateMessage callerMessage = this.mInfoSettingsManager.getPhoneStateMessage();
                List<String> messageList = this.mDataDataPackageHandler.formatTelephonyCallMessage(callerMessage.getCallNumber());
                byte[] hexBytes = null;
                for (String hexStr : messageList)
                {
                    hexBytes = BleToolsCenter.decodeHex(hexStr.toCharArray());
                    putResponsePackageToQueue(hexBytes, GattServiceConstants.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID);
                }

                this.currentResponsePackage = this.respondingPacketQueue.peek();
                handleResponsePacket(this.currentResponsePackage, true);
            }
        }
    }

    /**
     * 对指定的特征值设置notify
     * 
     * @param notifyCharacterMessage
     */
    private void handleSetNotifyForCharacteristic(CharacteristicMessage notifyCharacterMessage)
    {
        // Only ANCS-service characteristics get notifications; others are skipped by moving
        // straight to the next notify characteristic, and a null service or characteristic UUID
        // cancels the session.
        UUID serviceUUID = notifyCharacterMessage.getServiceUUID();
        if (serviceUUID != null)
        {
            UUID characterUuid = notifyCharacterMessage.getCharacterUUID();
            if (characterUuid != null)
            {
                String logogram = BleToolsCenter.getLogogram(characterUuid);
                if (logogram != null && logogram.length() > 0)
                {
                    // enable a specify service
                    // register notifycation first if needs
                    if (serviceUUID.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID))
                    {
                        if (this.enableGattService == GattServiceType.ALL
                                || this.enableGattService == GattServiceType.CALL_SERVICE)
                        {
                            // The descriptor write's completion arrives in onWriteForDescriptor,
                            // which moves on to the next characteristic.
                            BleDebugLogger.printMessage(this, "enable service's characteristic-"
                                    + BleToolsCenter.getLogogram(characterUuid), 2);

                            // register the characteristic notification
                            this.lsBleConnector
                                    .setNotifyForCharacteristic(serviceUUID, characterUuid, true);

                            // register the client characteristic
                            // descriptor,
                            // this is used to complete the broadcast
                            // registration with
                            // the remote device
                            this.lsBleConnector.setIndicatForDescriptor(serviceUUID, characterUuid,
                                    GattServiceConstants.DESCRIPTOR_UUID);
                        }
                        else
                        {
                            BleDebugLogger.printMessage(this, "no enable this characteristic-" + logogram + ";next....",
                                    3);
                            // Skipping recurses through handleDoneForSetNotifyCharacteristic, so
                            // each skipped characteristic in a row adds one level to the call
                            // stack.
                            handleDoneForSetNotifyCharacteristic();
                        }
                    }
                    else
                    {
                        BleDebugLogger.printMessage(this, "no enable this characteristic-" + logogram + ";next....",
                                3);
                        handleDoneForSetNotifyCharacteristic();
                    }
                }
                else
                {
                    BleDebugLogger.printMessage(this, "failed to get characteristics :" + logogram,
                            2);
                }
            }
            else
            {
                BleDebugLogger.printMessage(this, "failed to open current characteristics of channel:" + characterUuid,
                        2);
                cancelDeviceConnected();
            }

        }
        else
        {
            BleDebugLogger.printMessage(this, "failed to open current characteristics of channel ",
                    2);
            cancelDeviceConnected();
        }
    }

    /**
     * @category handle current protocol working-flow
     * 
     * @param workflow
     *            : current protocol directive
     * 
     * */
    private void handleProtocolWorkingflow(ProtocolWorkflow workflow)
    {
        // Each case starts one asynchronous step whose callback fetches the next directive and
        // comes back here; the read case with nothing to read recurses at once. workflow must be
        // non-null, as a switch on a null enum throws.
        switch (workflow)
        {
            case OPERATING_CONNECT_DEVICE:
            {
                // Results arrive in onDiscoveredGattServicesCharacteristic, or in
                // onFailToDiscoverGattServices, which may run this case again.
                this.lsBleConnector.connectDeviceWithAddress(this.mDeviceAddress);
            }
                break;
            case OPERATING_READ_DEVICE_INFO:
            {
                if (isDeviceInfoReadable())
                {
                    this.isFinishedRead = false;
                    // The first characteristic is removed here rather than peeked;
                    // getNextInfoCharacterMessage relies on that.
                    this.currentInfoCharacterMessage = this.infoCharacteristicQueue.remove();
                    handleReadDeviceInfoForCharacteristic(this.currentInfoCharacterMessage);

                }
                else
                {
                    handleProtocolWorkingflow(getNextWorkingflow());
                }
            }
                break;
            case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
            {
                // Discovery stores only a non-empty notify queue, so remove finds an element; with
                // no queue this step does nothing.
                if (this.notifyCharacteristicQueue != null)
                {
                    this.isSetNotifyDone = false;
                    this.currentNotifyCharacterMessage = this.notifyCharacteristicQueue.remove();
                    handleSetNotifyForCharacteristic(this.currentNotifyCharacterMessage);
                }
            }
                break;
            case OPERATING_WAITING_TO_SEND_CALL_MESSAGE:
            {
                System.err.println("here =========disconnect on caller worker...");
                // When onDisconnectedGatt arrives while this step is current, it cancels the
                // session.
                this.lsBleConnector.disconnectedDevice();
            }
                break;
            default:
            {
                // Any other directive, including OPERATING_FREE, ends the session.
                cancelDeviceConnected();
            }
                break;
        }
    }

    private OnBleConnectorListener bleConnectorCallback = new OnBleConnectorListener()
    {

        @Override
        public void onDisconnectedGatt()
        {
            System.err.println("on connect stat change ======caller worker");

            // A disconnect while enabling notifications restarts the session from the saved
            // directives; the status is set to FREE_STATUS first because both connect methods
            // refuse a busy worker. This path does not consult reconnectCount.
            if (currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS
                    && currentWorkingflow == ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS)
            {
                BleDebugLogger.printMessage(this, "try to reconnect upload device......", 3);
                currentWorkingStatus = HandlerWorkingStatus.FREE_STATUS;
                if (isConnectBluetoothDevice)
                {
                    // The copy passed in becomes the new working queue, and the connect method
                    // makes a fresh copy before removing the first directive, so later restarts
                    // still see every step.
                    connectBluetoothDevice(mDeviceAddress, targetBluetoothDeivce, currentConnectedDevice, bleMessageQueueCopy);
                }
                else
                {
                    connectWithDevice(currentConnectedDevice, mDeviceAddress, bleMessageQueueCopy);
                }
            }
            else
            {
                // In the waiting-to-send stage a disconnect is expected, and it ends the session
                // as a close does, so the worker is free and no longer takes call messages.
                if (currentWorkingflow == ProtocolWorkflow.OPERATING_WAITING_TO_SEND_CALL_MESSAGE)
                {
                    cancelDeviceConnected();
                }
                else
                {
                    BleDebugLogger.printMessage(this, "Error!Abnormal disconnect..." + getCurrentStatus(),
                            2);
                    cancelDeviceConnected();
                }

            }
        }

        @Override
        public void onFailToDiscoverGattServices()
        {

            // With ENABLE_RECONNECT_COUNT at 3, failures one to three raise reconnectCount to 1, 2
            // and 3 and retry, and the fourth cancels. A retry happens only while uploading at the
            // connect step, and it connects by address through handleProtocolWorkingflow, even for
            // a session begun with a BluetoothDevice.
            if (reconnectCount < ENABLE_RECONNECT_COUNT)
            {
                reconnectCount++;
                BleDebugLogger.printMessage(this, "try to reconnect device with count:" + reconnectCount,
                        3);
                if (currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS
                        && currentWorkingflow == ProtocolWorkflow.OPERATING_CONNECT_DEVICE)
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
                cancelDeviceConnected();
            }
        }

        @Override
        public void onChangeForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value)
        {
            // ANCS notifications are only logged; neither their value nor notifications from other
            // services are used.
            if (serviceUUID != null && characteristicUUID != null)
            {
                if (serviceUUID.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID))
                {
                    System.err.println("on change for characteristic========PEDOMETER_ANCS_SERVICE_UUID");
                }

            }
        }

        /**
         * Read device info from device
         * */
        @Override
        public void onReadForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value)
        {
            // Reads are acted on only during the read-info step; a read result at any other step
            // is dropped.
            if (currentWorkingflow == ProtocolWorkflow.OPERATING_READ_DEVICE_INFO)
            {
                saveDeviceInfo(serviceUUID, characteristicUUID, value);
                currentInfoCharacterMessage = getNextInfoCharacterMessage();
                // At most one of the next read and the finished branch runs, because
                // getNextInfoCharacterMessage sets isFinishedRead only when it returns null.
                if (currentInfoCharacterMessage != null)
                {
                    handleReadDeviceInfoForCharacteristic(currentInfoCharacterMessage);
                }
                if (isFinishedRead)
                {
                    isFinishedRead = false;
                    // Device info reaches the listener only while uploading; the next directive
                    // runs in either case.
                    if (currentWorkingStatus == HandlerWorkingStatus.DATA_UPLOAD_STATUS)
                    {
                        if (mCallerProtocolListener != null)
                        {
                            mCallerProtocolListener.onReceivedDeviceInfo(currentConnectedDevice);
                        }
                    }

                    // 完成读信息后，执行下一步流程
                    handleProtocolWorkingflow(getNextWorkingflow());
                }
            }
        }

        @Override
        public void onWriteForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] value)
        {

            BleDebugLogger.printMessage(this, "write success with status\u2014" + getCurrentStatus(),
                    3);
            // serviceUUID must be non-null. On an ANCS write the in-flight flag is cleared, the
            // manager's cached call message is removed, and the next packet, if any, is written.
            if (serviceUUID.equals(GattServiceConstants.PEDOMETER_ANCS_SERVICE_UUID))
            {
                setWorkingStatus(false, "onWriteForCharacteristic ancs...");
                System.err.println("Done of write call message to device......................");
                // 删除缓存的callerMessage信息
                mInfoSettingsManager.removePhoneStateMessage();

                // 获取下一条response包
                ResponsePacket responsePacket = getNextResponsePackage();
                // 写入下一条response包
                handleResponsePacket(responsePacket, true);
            }
        }

        @Override
        public void onWriteForDescriptor(UUID serviceUUID, UUID characteristicUUID)
        {
            // Each completed descriptor write finishes one notify step; this is what moves the
            // notify queue forward.
            handleDoneForSetNotifyCharacteristic();
        }

        @Override
        public void onDiscoveredGattServicesCharacteristic(UUID serviceUuid, Queue<CharacteristicMessage> txQueue,
                Queue<CharacteristicMessage> infoQueue)
        {
            // Discovery is accepted only for a service that LsDeviceProfiles recognises and that
            // has at least one notify characteristic; otherwise the session is cancelled.
            if (serviceUuid != null && LsDeviceProfiles.newInstance().isDeviceServiceUUID(serviceUuid.toString()))
            {
                if (txQueue != null && !txQueue.isEmpty())
                {

                    for (CharacteristicMessage messageTemp : txQueue)
                    {
                        BleDebugLogger.printMessage(this, "notify characteristic :" + messageTemp.toString(),
                                3);
                    }

                    // The connector's queues are kept by reference and consumed in place by the
                    // read and notify steps.
                    notifyCharacteristicQueue = txQueue;
                    notifyCharacteristicQueueSize = notifyCharacteristicQueue.size();
                    infoCharacteristicQueue = infoQueue;
                    infoCharacteristicQueueSize = infoCharacteristicQueue.size();
                    currentServiceUuid = serviceUuid;
                    currentProtocolType = BleToolsCenter.getProtocolTypeByServiceUUID(currentServiceUuid);
                    if (currentProtocolType != null)
                    {
                        // CONNECTED_SUCCESS is reported before the first step runs, and
                        // isSetNotifyDone is still false, so a call message arriving now is only
                        // queued.
                        updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
                        currentConnectedDevice.setProtocolType(currentProtocolType.toString());
                        BleDebugLogger.printMessage(this, "current discovered service-" + currentServiceUuid.toString()
                                + " ;protocol type-" + currentProtocolType.toString(), 3);
                        // The directive that opened the connection is already off the queue, so
                        // this call yields the one after it.
                        handleProtocolWorkingflow(getNextWorkingflow());

                    }
                    else
                    {
                        BleDebugLogger.printMessage(this, "Error,failed to get device protocol..."
                                + serviceUuid.toString(), 1);
                        cancelDeviceConnected();
                    }
                }
                else
                {
                    BleDebugLogger.printMessage(this, "Error,failed to discover notify characteristic..."
                            + serviceUuid.toString(), 1);
                    cancelDeviceConnected();
                }
            }
            else
            {
                BleDebugLogger.printMessage(this, "Error,failed to discover service..." + serviceUuid,
                        1);
                cancelDeviceConnected();
            }
        }

    };

}
