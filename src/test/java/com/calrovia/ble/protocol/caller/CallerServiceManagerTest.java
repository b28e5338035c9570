/*
 * Runs CallerServiceManager against a PedometerSession. Each test builds a MultiProtocolDevice for
 * the session's device, with or without a BluetoothDevice, and asks for a caller worker. AVAILABLE
 * and UNAVAILABLE reports are recorded in states. Call messages are pushed through
 * session.settings, and the pedometer's writes are read back as hex through phoneWrites. Some
 * tests also check that, once the worker stops, call messages go back to a listener registered
 * under the bare address.
 */
package com.calrovia.ble.protocol.caller;

import static com.calrovia.ble.testing.PedometerSession.ADDRESS;
import static com.calrovia.ble.testing.PedometerSession.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calrovia.ble.CallerServiceState;
import com.calrovia.ble.bean.PhoneState;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.commom.DeviceUserInfoType;
import com.calrovia.ble.info.setting.OnInfoUpdatesListener;
import com.calrovia.ble.info.setting.SettingType;
import com.calrovia.ble.protocol.MultiProtocolDevice;
import com.calrovia.ble.testing.Events;
import com.calrovia.ble.testing.PedometerSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallerServiceManagerTest {
	private PedometerSession session;
	private CallerServiceManager callerService;
	private final Events states = new Events();

	@Before
	public void setUp() {
		session = new PedometerSession();
		callerService = new CallerServiceManager(session.context, session.settings);
		callerService.registerCallerServiceListener(new OnCallerServiceListener() {
			public void onActivationResults(CallerServiceState serviceState, String macAddress) {
				states.add(serviceState + " " + macAddress);
			}
		});
	}

	/**
	 * Without a BluetoothDevice the manager has to connect using the address in session.device.
	 */
	private MultiProtocolDevice target(boolean withBluetoothDevice) {
		MultiProtocolDevice device = new MultiProtocolDevice();
		device.setLsDevcie(session.device);
		if (withBluetoothDevice) {
			device.setBleDevice(session.pedometer.getDevice());
		}
		return device;
	}

	/**
	 * Polls until the device reports the ANCS read characteristic enabled, then pauses briefly
	 * before the test goes on.
	 */
	private void waitForAncs() throws Exception {
		Events.waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return session.pedometer.isEnabled(com.calrovia.ble.bean.GattServiceConstants.PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID);
			}
		});
		Thread.sleep(100);
	}

	@Test
	public void opensTheCallerServiceOnTheConnectedDeviceAndWritesCallMessages() throws Exception {
		callerService.createCallerServiceWorker(target(true));
		states.expect("AVAILABLE " + ADDRESS);
		assertTrue(callerService.isCallerServiceAvailable(ADDRESS.toLowerCase()));
		waitForAncs();
		// The caller worker enables the ANCS channel only and leaves the A5 indicate
		// characteristic off.
		assertFalse(session.pedometer.isEnabled(com.calrovia.ble.stubs.StandInPedometer.A5_INDICATE_CHARACTERISTIC));
		// Two updates give two writes in the same order; the offhook message has a null number and
		// is still written.
		session.settings.setPhoneStateMessage(ADDRESS, call("5551234", PhoneState.RINGING), SettingType.UPDATE);
		session.settings.setPhoneStateMessage(ADDRESS, call(null, PhoneState.OFFHOOK), SettingType.UPDATE);
		session.waitForWrites(2);
		assertEquals(Arrays.asList("a601 010b0101073535353132333403", "a601 010401020003"), session.phoneWrites());
	}

	@Test
	public void connectsByAddressAndRefusesASecondWorker() throws Exception {
		// The first worker connects by address. A second request for the same device is expected
		// to open no second GATT and to report nothing.
		callerService.createCallerServiceWorker(target(false));
		states.expect("AVAILABLE " + ADDRESS);
		callerService.createCallerServiceWorker(target(true));
		Thread.sleep(300);
		assertEquals(1, shadowOf(session.pedometer.getDevice()).getBluetoothGatts().size());
		states.expectNone();
	}

	@Test
	public void writesACallMessageStoredBeforeTheWorkerWasReady() throws Exception {
		// A NEW message stored before the worker exists is still written once the worker has
		// started.
		session.settings.setPhoneStateMessage(ADDRESS, call("5551234", PhoneState.RINGING), SettingType.NEW);
		callerService.createCallerServiceWorker(target(true));
		session.waitForWrites(1);
		assertEquals(Arrays.asList("a601 010b0101073535353132333403"), session.phoneWrites());
	}

	/** Registers a listener as the pedometer handler does, under the bare address. */
	private Events callMessagesHandedToThePedometerHandler() {
		final Events handed = new Events();
		session.settings.registerUpdatesListener(ADDRESS, new OnInfoUpdatesListener() {
			public void onUpdateMessage(Object message, DeviceUserInfoType type) {
				handed.add(type + " " + ((PhoneStateMessage) message).getCallNumber());
			}
		});
		return handed;
	}

	private void expectCallMessagesHandedBack(Events handed) throws Exception {
		Thread.sleep(200); // the worker unregisters right after it reports
		// A fresh RINGING update must reach the address listener again once the worker is gone.
		session.settings.setPhoneStateMessage(ADDRESS, call("5551234", PhoneState.RINGING), SettingType.UPDATE);
		handed.expect("PEDOMETER_INCOMING_CALL_MESSAGE 5551234");
	}

	@Test
	public void closingHandsCallMessagesBackToThePedometerHandlersListener() throws Exception {
		Events handed = callMessagesHandedToThePedometerHandler();
		callerService.createCallerServiceWorker(target(true));
		states.expect("AVAILABLE " + ADDRESS);
		waitForAncs();
		// Closing reports UNAVAILABLE. No writes reach the pedometer because no message was sent.
		callerService.closeCallerService(ADDRESS);
		states.expect("UNAVAILABLE " + ADDRESS);
		assertFalse(callerService.isCallerServiceAvailable(ADDRESS));
		expectCallMessagesHandedBack(handed);
		assertEquals(0, session.pedometer.getWrites().size());
	}

	@Test
	public void reportsUnavailableAndHandsCallMessagesBackWhenTheDeviceDropsTheLink() throws Exception {
		Events handed = callMessagesHandedToThePedometerHandler();
		callerService.createCallerServiceWorker(target(true));
		states.expect("AVAILABLE " + ADDRESS);
		waitForAncs();
		// A dropped link ends the worker the same way closing does: UNAVAILABLE, then call
		// messages handed back.
		session.pedometer.dropLink();
		states.expect("UNAVAILABLE " + ADDRESS);
		expectCallMessagesHandedBack(handed);
	}

	@Test
	public void givesUpAfterThreeMoreTriesWhenDiscoveryKeepsFailing() throws Exception {
		session.pedometer.failServiceDiscovery();
		callerService.createCallerServiceWorker(target(false));
		states.expect("UNAVAILABLE " + ADDRESS);
		// Four GATT connections means the first attempt plus three retries before UNAVAILABLE is
		// reported.
		assertEquals(4, shadowOf(session.pedometer.getDevice()).getBluetoothGatts().size());
	}
}
