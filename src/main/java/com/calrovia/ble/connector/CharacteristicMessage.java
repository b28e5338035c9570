package com.calrovia.ble.connector;

import com.calrovia.ble.commom.BleToolsCenter;

import java.util.UUID;

/**
 * Description of a feature value of the current Bluetooth device service
 *
 */
public class CharacteristicMessage {
	/**
	 * Plain holder with no checks: each of the three UUIDs stays null until its setter is called,
	 * and every setter accepts null.
	 */
	private UUID serviceUUID;
	private UUID characterUUID;
	private UUID descriptorUUID;
	
	/**
	 * Service UUID
	 * @return service UUID
	 */
	public UUID getServiceUUID() {
		return serviceUUID;
	}
	/**
	 * Service UUID
	 * @param serviceUUID service
	 */
	public void setServiceUUID(UUID serviceUUID) {
		this.serviceUUID = serviceUUID;
	}
	/**
	 * Bluetooth characteristic UUID
	 * @return Characteristic UUID
	 */
	public UUID getCharacterUUID() {
		return characterUUID;
	}
	/**
	 * Bluetooth characteristic UUID
	 * @param characterUUID Characteristic UUID
	 */
	public void setCharacterUUID(UUID characterUUID) {
		this.characterUUID = characterUUID;
	}
	/**
	 * The Bluetooth device feature descriptor UUID
	 * @return descriptor UUID
	 */
	public UUID getDescriptorUUID() {
		return descriptorUUID;
	}
	/**
	 * The Bluetooth device feature descriptor UUID
	 * @param descriptorUUID descriptor UUID
	 */
	public void setDescriptorUUID(UUID descriptorUUID) {
		this.descriptorUUID = descriptorUUID;
	}
	@Override
	public String toString() {
		// The label reads CharacterMessage rather than the class name, and each UUID is printed
		// through BleToolsCenter.getLogogram.
		return "CharacterMessage [serviceUUID=" + BleToolsCenter.getLogogram(serviceUUID) +
				", characterUUID=" + BleToolsCenter.getLogogram(characterUUID)
				+ ", descriptorUUID=" + BleToolsCenter.getLogogram(descriptorUUID) + "]";
	}

}
