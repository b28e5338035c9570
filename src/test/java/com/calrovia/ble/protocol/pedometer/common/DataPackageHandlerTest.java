/*
 * Checks A5 packet framing both ways. formatResponsePacket splits a serial and a payload, with a
 * CRC, into frames of at most 20 bytes, and parsingDataPackage rebuilds packets from those frames.
 * The listener turns each callback into a text event in a shared Events queue, so each test feeds
 * frames in and then reads the events in order. An event shows the serial, the command, the data
 * hex and whether the CRC matched.
 */
package com.calrovia.ble.protocol.pedometer.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.testing.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DataPackageHandlerTest {
	/**
	 * The characteristic every frame is said to arrive on, the same UUID that StandInPedometer
	 * builds with uuid16(0xa501).
	 */
	private static final UUID A501 = UUID.fromString("0000a501-0000-1000-8000-00805f9b34fb");
	private final Events events = new Events();
	private final DataPackageHandler handler = new DataPackageHandler(new OnDataPackageHandlerListener() {
		public void onUntreatedDataPackage(Collection<DeviceDataPackage> untreated) {
			for (DeviceDataPackage packet : untreated) {
				events.add("untreated " + packet.getPacketSerialNumber() + " " + packet.getData());
			}
		}

		public void onLoginRequestDataPackage(DeviceDataPackage packet) {
			events.add("login " + describe(packet));
		}

		public void onMeasuredDataDataPackage(DeviceDataPackage packet) {
			events.add("data " + describe(packet));
		}
	});

	private static String describe(DeviceDataPackage packet) {
		// The command is the payload's first byte as hex, so packets built with payload() report
		// 57 and the login payload 0201 reports 02.
		return packet.getPacketSerialNumber() + " " + packet.getPacketCommand() + " " + packet.getData() + " " + packet.isVerified();
	}

	private void receive(byte[] frames) {
		// Cuts the frames into 20-byte notifications, the last one possibly shorter: 52 bytes go
		// as 20, 20 and 12.
		for (int offset = 0; offset < frames.length; offset += 20) {
			handler.parsingDataPackage(A501, Arrays.copyOfRange(frames, offset, Math.min(frames.length, offset + 20)));
		}
	}

	private static byte[] payload(int length) {
		byte[] payload = new byte[length];
		for (int i = 0; i < length; i++) {
			payload[i] = (byte) (0x57 + i);
		}
		return payload;
	}

	@Test
	public void framesAPacketInFullTwentyByteFramesAndReassemblesIt() throws Exception {
		byte[] payload = payload(30);
		byte[] frames = handler.formatResponsePacket("8000", payload);
		// 30 bytes and a 4-byte CRC: 14 + 14 + 6 bytes under three 6-byte headers
		assertEquals(20 + 20 + 12, frames.length);
		// Each header holds the serial 80 00, the total length 0x00 and 34 (30 payload + 4 CRC),
		// the frame index and the number of bytes the frame carries.
		assertArrayEquals(new byte[] { (byte) 0x80, 0x00, 0x00, 34, 0x00, 14 }, Arrays.copyOfRange(frames, 0, 6));
		assertArrayEquals(new byte[] { (byte) 0x80, 0x00, 0x00, 34, 0x02, 6 }, Arrays.copyOfRange(frames, 40, 46));
		receive(frames);
		events.expect("data 8000 57 " + BleToolsCenter.byte2hexString(payload) + " true");
	}

	@Test
	public void handsALoginRequestOnAsSuch() throws Exception {
		receive(handler.formatResponsePacket("0001", new byte[] { 0x02, 0x01 }));
		events.expect("login 0001 02 0201 true");
	}

	@Test
	public void marksAPacketWithABadCrc() throws Exception {
		byte[] frames = handler.formatResponsePacket("0002", payload(3));
		// A 3-byte payload and a 4-byte CRC make one frame, so the second-last byte lies in the
		// CRC; the packet is still handed on, marked unverified.
		frames[frames.length - 2] ^= 0x10;
		receive(frames);
		events.expect("data 0002 57 575859 false");
	}

	@Test
	public void reportsAPacketLeftIncompleteAndIgnoresStrayFrames() throws Exception {
		byte[] frames = handler.formatResponsePacket("0003", payload(20));
		// 20 bytes and the CRC go as 14 bytes in the first frame and 10 in the second. The second
		// frame comes first here and, like the 2-byte fragment after it, raises no event.
		handler.parsingDataPackage(A501, Arrays.copyOfRange(frames, 20, frames.length));
		handler.parsingDataPackage(A501, new byte[] { 0x00, 0x03 });
		handler.parsingDataPackage(A501, Arrays.copyOfRange(frames, 0, 20));
		events.expect("untreated 0003 " + BleToolsCenter.byte2hexString(payload(14)));
		events.expectNone();
	}

	@Test
	public void splitsALongCallMessageIntoMessagesOfTwentyBytes() {
		// Each message starts with its index and the count of bytes after it (0x12 = 18 = 3 + 15
		// digits, 0x06 = 5 + 1). The number's length 0x14 = 20 comes before its ASCII digits, and
		// null gives length 00 with no digits.
		assertEquals(Arrays.asList("01040101" + "0003"), handler.formatTelephonyCallMessage(null));
		assertEquals(Arrays.asList("0112" + "010114" + "313233343536373839303132333435", "0206" + "3637383930" + "03"),
				handler.formatTelephonyCallMessage("12345678901234567890"));
	}
}
