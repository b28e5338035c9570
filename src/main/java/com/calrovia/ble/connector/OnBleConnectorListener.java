/*
 * Lets the protocol layer react to the connector's GATT events. A successful connection ends in
 * service discovery, after which notifications, reads and writes arrive with their UUIDs. A
 * failure before discovery and a drop after it arrive through separate callbacks.
 */
package com.calrovia.ble.connector;

import java.util.Queue;
import java.util.UUID;

/**
 * Callbacks of the Bluetooth communication layer, delivered in order on its own thread after the
 * call that caused them has returned
 */
public interface OnBleConnectorListener {

	/**
	 * The link to the device dropped after its services were discovered
	 */
	void onDisconnectedGatt();

	/**
	 * The connection or the service discovery failed
	 */
	void onFailToDiscoverGattServices();

	/**
	 * Services discovered
	 * 
	 * @param serviceUUID
	 *            the device's own service, or null when none is known
	 * @param notifyCharacterQueue
	 *            every characteristic that notifies or indicates
	 * @param infoCharacterQueue
	 *            the readable device information characteristics
	 */
	void onDiscoveredGattServicesCharacteristic(UUID serviceUUID, Queue<CharacteristicMessage> notifyCharacterQueue,
			Queue<CharacteristicMessage> infoCharacterQueue);

	/**
	 * A notification or indication from the device
	 */
	void onChangeForCharacteristic(UUID serviceUUID, UUID characterUUID, byte[] bValue);

	/**
	 * Only successful reads are reported.
	 */
	void onReadForCharacteristic(UUID serviceUUID, UUID characterUUID, byte[] bValue);

	/**
	 * A successful write, with the value that was sent.
	 */
	void onWriteForCharacteristic(UUID serviceUUID, UUID characterUUID, byte[] bValue);

	/**
	 * The first UUID is the service of the descriptor's characteristic.
	 */
	void onWriteForDescriptor(UUID serviceUUID, UUID descriptorUUID);
}
