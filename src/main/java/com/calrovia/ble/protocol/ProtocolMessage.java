/*
 * Wraps one workflow step for a queue. The step is fixed at construction.
 */
package com.calrovia.ble.protocol;

/**
 * One step of a device's protocol queue
 */
public class ProtocolMessage {
	private ProtocolWorkflow operatingDirective;

	public ProtocolMessage(ProtocolWorkflow operatingDirective) {
		this.operatingDirective = operatingDirective;
	}

	public ProtocolWorkflow getOperatingDirective() {
		return operatingDirective;
	}
}
