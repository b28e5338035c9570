/*
 * Chooses a fixed sequence of workflow steps by protocol type and wraps each step in a
 * ProtocolMessage. The steps are returned as a new first-in, first-out queue. Both sequences
 * connect, read device information and enable indications. After that, A5 writes its
 * authentication response and waits for data, while the caller service waits to send call
 * messages.
 */
package com.calrovia.ble.protocol;

import com.calrovia.ble.ManagerStatus;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.info.setting.HeartRateDetectionInfo;
import com.calrovia.ble.info.setting.PedometerAlarmClockSetting;
import com.calrovia.ble.info.setting.PedometerSedentarySetting;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Builds the queue of workflow steps that a protocol handler runs for a device
 */
public class ProtocolClassifier {

	private static final ProtocolWorkflow[] A5_WORKFLOW = { ProtocolWorkflow.OPERATING_CONNECT_DEVICE,
			ProtocolWorkflow.OPERATING_READ_DEVICE_INFO, ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS,
			ProtocolWorkflow.OPERATING_WRITE_AUTH_RESPONSE, ProtocolWorkflow.OPERATING_WAITING_TO_RECEIVE_DATA };

	private static final ProtocolWorkflow[] CALL_SERVICE_WORKFLOW = { ProtocolWorkflow.OPERATING_CONNECT_DEVICE,
			ProtocolWorkflow.OPERATING_READ_DEVICE_INFO, ProtocolWorkflow.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS,
			ProtocolWorkflow.OPERATING_WAITING_TO_SEND_CALL_MESSAGE };

	/**
	 * The queue for a protocol type ("A5" or "CALL_SERVICE"), or null for any other type. The
	 * settings are not queued: the A5 handler sends them from InfoSettingsManager when the device
	 * asks, so any of them may be null.
	 */
	public static Queue<ProtocolMessage> initBleMessageQueue(String protocolType, LsDeviceInfo deviceInfo,
			PedometerUserInfo userInfo, PedometerAlarmClockSetting alarmClockSetting,
			PedometerSedentarySetting sedentarySetting, PedometerAntiLostInfo antiLostInfo,
			HeartRateDetectionInfo heartRateDetectionInfo, ManagerStatus managerStatus) {
		ProtocolWorkflow[] workflow;
		// The type is compared as an exact string, so a lower-case or padded name yields null.
		if (ProtocolType.A5.toString().equals(protocolType)) {
			workflow = A5_WORKFLOW;
		} else if (ProtocolType.CALL_SERVICE.toString().equals(protocolType)) {
			workflow = CALL_SERVICE_WORKFLOW;
		} else {
			return null;
		}
		// A new queue is built on every call, so each handler consumes its own copy; the shared
		// step arrays are only read.
		Queue<ProtocolMessage> queue = new LinkedList<ProtocolMessage>();
		for (ProtocolWorkflow step : workflow) {
			queue.add(new ProtocolMessage(step));
		}
		return queue;
	}
}
