/*
 * Carries a worker's device information and connection changes upward. The worker passes itself so
 * one listener can serve several workers.
 */
package com.calrovia.ble.protocol.caller;

import com.calrovia.ble.DeviceConnectState;
import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * Callbacks of one CallerServiceWorker
 */
public interface OnCallerWorkerListener {

	void onReceivedDeviceInfo(LsDeviceInfo lsDeviceInfo);

	void onConnectStateChange(DeviceConnectState connectedState, String macAddress, CallerServiceWorker callerWorker);
}
