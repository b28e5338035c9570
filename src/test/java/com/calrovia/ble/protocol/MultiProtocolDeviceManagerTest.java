/*
 * Checks how MultiProtocolDeviceManager picks devices. checkMultiProtocolDevices filters a map of
 * measured devices into candidates, and the find methods match those candidates against devices
 * that are actually connected. PedometerSession supplies the context and a pedometer at ADDRESS. A
 * second pedometer at idleAddress exists but is never connected, so the test can tell a candidate
 * from a connected one.
 */
package com.calrovia.ble.protocol;

import static com.calrovia.ble.testing.PedometerSession.ADDRESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.connector.BleConnectors;
import com.calrovia.ble.stubs.StandInPedometer;
import com.calrovia.ble.testing.Events;
import com.calrovia.ble.testing.PedometerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MultiProtocolDeviceManagerTest {

	private static LsDeviceInfo device(String address, String protocol) {
		LsDeviceInfo device = new LsDeviceInfo();
		device.setMacAddress(address);
		device.setProtocolType(protocol);
		return device;
	}

	@Test
	public void findsTheConnectedA5DevicesOnly() throws Exception {
		final PedometerSession session = new PedometerSession();
		String idleAddress = "C0:11:22:33:44:66";
		new StandInPedometer(session.context, idleAddress, "Calrovia", "PM-A5", "01", "H", "F", "S");
		MultiProtocolDeviceManager manager = new MultiProtocolDeviceManager(session.context);
		// Before any check has run there is nothing to find.
		assertNull(manager.findTargetMultiProtocolDevice(ADDRESS));

		Map<String, LsDeviceInfo> measured = new HashMap<String, LsDeviceInfo>();
		LsDeviceInfo pedometer = device(ADDRESS, "A5");
		measured.put(ADDRESS, pedometer);
		measured.put(idleAddress, device(idleAddress, "A5"));
		measured.put("C0:11:22:33:44:77", device("C0:11:22:33:44:77", "A3"));
		measured.put("C0:11:22:33:44:88", null);
		// Of the four entries, the two A5 devices are kept; the A3 entry and the null value are
		// dropped.
		assertEquals(2, manager.checkMultiProtocolDevices(measured).size());
		assertTrue(manager.hasMultiProtocolDevices());
		// There are candidates but none is connected yet, and the list lookup is expected to give
		// null, not an empty list.
		assertNull(manager.findTargetBluetoothDevices());

		BleConnectors connector = new BleConnectors();
		connector.initWithContext(session.context);
		connector.connectBluetoothDevice(session.pedometer.getDevice());
		// The connection completes asynchronously, so the test polls until the pedometer itself
		// reports that it is connected.
		Events.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return session.pedometer.isConnected();
			}
		});

		// A lowercase address still matches. The result holds the same LsDeviceInfo instance that
		// was put in the map, together with the connected BluetoothDevice.
		MultiProtocolDevice found = manager.findTargetMultiProtocolDevice(ADDRESS.toLowerCase());
		assertSame(pedometer, found.getLsDevcie());
		assertEquals(ADDRESS, found.getBleDevice().getAddress());
		// The idle candidate was never connected, so neither lookup returns it.
		assertNull(manager.findTargetMultiProtocolDevice(idleAddress));
		List<MultiProtocolDevice> all = manager.findTargetBluetoothDevices();
		assertEquals(1, all.size());
		assertSame(pedometer, all.get(0).getLsDevcie());
	}
}
