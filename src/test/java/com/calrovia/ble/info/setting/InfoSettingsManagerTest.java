/*
 * Exercises InfoSettingsManager as a plain object: it keeps the enabled service type per device,
 * stores settings, and announces updates to listeners registered under string keys. The heard list
 * records which listener got which DeviceUserInfoType, so the final assert checks routing and
 * order across every call.
 */
package com.calrovia.ble.info.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calrovia.ble.GattServiceType;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.commom.DeviceUserInfoType;
import com.calrovia.ble.protocol.caller.CallerServiceWorker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class InfoSettingsManagerTest {
	private final InfoSettingsManager settings = new InfoSettingsManager();
	private final List<String> heard = new ArrayList<String>();

	private OnInfoUpdatesListener listener(final String name) {
		return new OnInfoUpdatesListener() {
			public void onUpdateMessage(Object infoMessage, DeviceUserInfoType type) {
				heard.add(name + " " + type);
			}
		};
	}

	@Test
	public void keepsTheServiceTypeOfEachDevice() {
		// An unknown address defaults to USER_DEFINED, and later lookups ignore the letter case of
		// the address.
		assertEquals(GattServiceType.USER_DEFINED, settings.getEnableGattServiceType("c0:11:22:33:44:55"));
		settings.setDeviceEanableService("c0:11:22:33:44:55", GattServiceType.ALL);
		settings.setDeviceEanableService("", GattServiceType.CALL_SERVICE);
		assertEquals(GattServiceType.ALL, settings.getEnableGattServiceType("C0:11:22:33:44:55"));
		// The CALL_SERVICE set under an empty key does not reach other addresses.
		assertEquals(GattServiceType.USER_DEFINED, settings.getEnableGattServiceType("C0:11:22:33:44:66"));
	}

	@Test
	public void storesSettingsAndTellsTheDevicesListenerOfUpdatesOnly() {
		settings.registerUpdatesListener("A", listener("handler"));
		PedometerAntiLostInfo antiLost = new PedometerAntiLostInfo();
		// Of these three calls only the UPDATE under "A" reaches the handler: NEW stores without
		// notifying, and "B" has no listener. The getter still returns the stored object.
		settings.setAntiLostInfo("A", antiLost, SettingType.NEW);
		settings.setAntiLostInfo("B", antiLost, SettingType.UPDATE);
		settings.setAntiLostInfo("A", antiLost, SettingType.UPDATE);
		assertEquals(antiLost, settings.getAntiLostInfo());

		PhoneStateMessage call = new PhoneStateMessage();
		settings.setPhoneStateMessage("A", call, SettingType.UPDATE);
		// The worker's key is CallerServiceWorker's class name followed by the address. While it
		// is registered, a phone update reaches both listeners, the handler first.
		settings.registerUpdatesListener(CallerServiceWorker.class.getName() + "A", listener("worker"));
		settings.setPhoneStateMessage("A", call, SettingType.UPDATE);
		settings.unregisterUpdatesListener(CallerServiceWorker.class.getName() + "A");
		// Removing the stored message makes the getter return null.
		settings.removePhoneStateMessage();
		assertNull(settings.getPhoneStateMessage());
		assertEquals("[handler A5_PEDOMETER_ANTI_LOST, handler PEDOMETER_INCOMING_CALL_MESSAGE, worker PEDOMETER_INCOMING_CALL_MESSAGE]",
				heard.toString());
	}
}
