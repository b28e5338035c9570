/*
 * Checks the ordered operating directives that ProtocolClassifier.initBleMessageQueue builds for
 * each protocol type, reduced to their names for comparison.
 */
package com.calrovia.ble.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calrovia.ble.ManagerStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ProtocolClassifierTest {

	private static List<ProtocolWorkflow> steps(String protocolType) {
		List<ProtocolWorkflow> steps = new ArrayList<ProtocolWorkflow>();
		// Only the type and the status matter here, so every device and setting argument is null.
		for (ProtocolMessage message : ProtocolClassifier.initBleMessageQueue(protocolType, null, null, null, null, null, null,
				ManagerStatus.DATA_RECEIVE)) {
			steps.add(message.getOperatingDirective());
		}
		return steps;
	}

	@Test
	public void queuesTheStepsOfEachProtocol() {
		// A5 ends with the auth response and then waits for data. CALL_SERVICE shares the first
		// three steps and then waits to send call messages.
		assertEquals("[OPERATING_CONNECT_DEVICE, OPERATING_READ_DEVICE_INFO, OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, "
				+ "OPERATING_WRITE_AUTH_RESPONSE, OPERATING_WAITING_TO_RECEIVE_DATA]", steps("A5").toString());
		assertEquals("[OPERATING_CONNECT_DEVICE, OPERATING_READ_DEVICE_INFO, OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, "
				+ "OPERATING_WAITING_TO_SEND_CALL_MESSAGE]", steps("CALL_SERVICE").toString());
		// A type with no workflow, such as A3, gets null rather than an empty queue.
		assertNull(ProtocolClassifier.initBleMessageQueue("A3", null, null, null, null, null, null, ManagerStatus.DATA_RECEIVE));
	}
}
