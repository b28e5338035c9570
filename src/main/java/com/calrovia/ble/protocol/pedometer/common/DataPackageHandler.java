/*
 * Converts between whole A5 packets and the 20-byte frames the pedometer exchanges, and builds
 * incoming-call messages. formatResponsePacket appends a CRC32 and splits the packet into frames.
 * parsingDataPackage collects incoming frames by packet serial number until the announced length
 * has arrived, then checks the CRC and passes the packet on. A timer reports packets that stay
 * incomplete. The reassembly map is guarded by this object's lock, and listener calls are made
 * outside it, on the caller's thread or the timer thread.
 */
package com.calrovia.ble.protocol.pedometer.common;

import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.log.BleDebugLogger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Frames A5 packets for the pedometer and reassembles the packets it sends.
 * <p>
 * A packet is its payload, whose first byte is its command, followed by the CRC32 of the payload
 * (4 bytes). It travels in frames of at most 20 bytes: packet serial number (2 bytes), packet
 * length (2 bytes), frame serial number (1 byte), frame length (1 byte), then up to 14 bytes of
 * the packet. Every frame but the last is full, so a packet's frames can be cut apart every 20
 * bytes.
 */
public class DataPackageHandler {

	private static final int MAX_FRAME_LENGTH = 20;
	private static final int FRAME_HEADER_LENGTH = 6;
	/**
	 * Each frame carries 14 bytes of packet, so a packet of n bytes needs ceil(n / 14) frames.
	 */
	private static final int MAX_FRAME_DATA_LENGTH = MAX_FRAME_LENGTH - FRAME_HEADER_LENGTH;
	private static final int CRC_LENGTH = 4;

	/**
	 * A packet still incomplete this long after its first frame is reported as untreated
	 */
	public static final long UNTREATED_PACKAGE_TIMEOUT = 2000;

	/**
	 * Call messages carry at most this many bytes after their index and length
	 */
	private static final int MAX_CALL_MESSAGE_DATA_LENGTH = 18;
	private static final String CALL_CATEGORY = "01";
	private static final String CALL_RINGING = "01";
	private static final String CALL_MESSAGE_END = "03";

	private final OnDataPackageHandlerListener mListener;

	/**
	 * Packets being reassembled, by serial number; data holds the hex received so far
	 */
	private final Map<String, DeviceDataPackage> receivingPackages = new HashMap<String, DeviceDataPackage>();

	/**
	 * Created under this object's lock on first use. A timeout task is scheduled for every frame 0
	 * received.
	 */
	private Timer untreatedTimer;

	/**
	 * @param listener
	 *            told of each packet received; null when only framing is used
	 */
	public DataPackageHandler(OnDataPackageHandlerListener listener) {
		this.mListener = listener;
	}

	/**
	 * All frames of one packet, back to back
	 * 
	 * @param packetSerialNumber
	 *            two bytes in hex, such as "8000"
	 * @param payload
	 *            the command byte and its data
	 */
	public byte[] formatResponsePacket(String packetSerialNumber, byte[] payload) {
		// The serial is fixed to four hex digits, giving the two serial bytes written at the start
		// of every frame.
		byte[] serial = BleToolsCenter.decodeHex(DatatypeFormater.formatWithFixedLength(packetSerialNumber, 4).toCharArray());
		CRC32 crc = new CRC32();
		crc.update(payload);
		long crcValue = crc.getValue();
		byte[] packet = new byte[payload.length + CRC_LENGTH];
		System.arraycopy(payload, 0, packet, 0, payload.length);
		for (int i = 0; i < CRC_LENGTH; i++) {
			// The CRC is written big-endian: the shift is 24 for i = 0 and 0 for i = 3. For
			// example, CRC 0x1A2B3C4D becomes the bytes 1A 2B 3C 4D.
			packet[payload.length + i] = (byte) (crcValue >>> (8 * (CRC_LENGTH - 1 - i)));
		}
		// Ceiling division. A 10-byte payload gives a 14-byte packet and one 20-byte frame. An
		// 11-byte payload gives 15 bytes, which become two frames carrying 14 and 1 bytes, 27
		// bytes in all.
		int frameCount = (packet.length + MAX_FRAME_DATA_LENGTH - 1) / MAX_FRAME_DATA_LENGTH;
		byte[] frames = new byte[packet.length + frameCount * FRAME_HEADER_LENGTH];
		int position = 0;
		for (int frame = 0; frame < frameCount; frame++) {
			int offset = frame * MAX_FRAME_DATA_LENGTH;
			int length = Math.min(MAX_FRAME_DATA_LENGTH, packet.length - offset);
			frames[position++] = serial[0];
			frames[position++] = serial[1];
			// Every frame repeats the whole packet length, big-endian, not its own length. The
			// frame index and the frame's data length follow as single bytes.
			frames[position++] = (byte) (packet.length >> 8);
			frames[position++] = (byte) packet.length;
			frames[position++] = (byte) frame;
			frames[position++] = (byte) length;
			System.arraycopy(packet, offset, frames, position, length);
			position += length;
		}
		return frames;
	}

	/**
	 * Takes one frame from the device. A completed packet is checked against its CRC and handed to
	 * the listener: a login request to onLoginRequestDataPackage, any other packet to
	 * onMeasuredDataDataPackage.
	 */
	public void parsingDataPackage(UUID characterUUID, byte[] frame) {
		// Frames shorter than the header are logged and dropped.
		if (frame == null || frame.length < FRAME_HEADER_LENGTH) {
			BleDebugLogger.printMessage(this, "Error,frame too short from " + BleToolsCenter.getLogogram(characterUUID), 1);
			return;
		}
		String serialNumber = BleToolsCenter.byte2hexString(new byte[] { frame[0], frame[1] });
		int frameSerialNumber = frame[4] & 0xff;
		// A declared length larger than what arrived is clamped to the bytes actually received, so
		// a short frame never reads past the array.
		int frameLength = Math.min(frame[5] & 0xff, frame.length - FRAME_HEADER_LENGTH);
		byte[] frameData = new byte[frameLength];
		System.arraycopy(frame, FRAME_HEADER_LENGTH, frameData, 0, frameLength);

		DeviceDataPackage dataPackage;
		synchronized (this) {
			dataPackage = receivingPackages.get(serialNumber);
			// Frame 0 always starts a new packet, replacing any unfinished packet with the same
			// serial. The replaced packet's timer then finds it is no longer the mapped entry and
			// stays silent.
			if (frameSerialNumber == 0) {
				dataPackage = new DeviceDataPackage();
				dataPackage.setPacketSerialNumber(serialNumber);
				dataPackage.setTotalPacketLength(((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
				// The frame count is only recorded; completion below depends on the length
				// received.
				dataPackage.setFrameCount((dataPackage.getTotalPacketLength() + MAX_FRAME_DATA_LENGTH - 1) / MAX_FRAME_DATA_LENGTH);
				dataPackage.setData("");
				receivingPackages.put(serialNumber, dataPackage);
				scheduleUntreatedCheck(dataPackage);
			} else if (dataPackage == null) {
				BleDebugLogger.printMessage(this, "Error,frame of unknown packet " + serialNumber, 1);
				return;
			}
			// Frames are appended in arrival order. The frame serial number is stored but not used
			// for ordering.
			dataPackage.setFrameSerialNumber(frameSerialNumber);
			dataPackage.setFrameLength(frameLength);
			dataPackage.setData(dataPackage.getData() + BleToolsCenter.byte2hexString(frameData));
			// The packet is complete once the hex holds twice the announced byte count. For
			// example, a total length of 15 completes at 30 hex characters, after frames of 14 and
			// 1 bytes.
			if (dataPackage.getData().length() < dataPackage.getTotalPacketLength() * 2) {
				return;
			}
			// Removed under the lock, so the timer can no longer report it. The listener is then
			// called outside the lock.
			receivingPackages.remove(serialNumber);
		}
		handleCompletedPackage(dataPackage);
	}

	/**
	 * Incoming-call messages for the ANCS characteristic, in hex: message index, length, then the
	 * call category (01), ringing (01), the length of the number, its ASCII digits and the end
	 * mark (03), in messages of at most 20 bytes
	 */
	public List<String> formatTelephonyCallMessage(String callNumber) {
		// A null number is treated as empty, giving a body with a zero length byte.
		byte[] number = (callNumber == null ? "" : callNumber).getBytes(Charset.forName("US-ASCII"));
		// A 3-digit number makes a 7-byte body (category, ringing, length, three digits, end
		// mark), sent as one message with index 1.
		String body = CALL_CATEGORY + CALL_RINGING + DatatypeFormater.formatWithFixedLength(Integer.toHexString(number.length), 2)
				+ BleToolsCenter.byte2hexString(number) + CALL_MESSAGE_END;
		List<String> messages = new ArrayList<String>();
		int maxChars = MAX_CALL_MESSAGE_DATA_LENGTH * 2;
		// Cuts the body every 36 hex characters, which is 18 bytes. For example, a 20-digit number
		// gives a 24-byte body, sent as messages 1 and 2 carrying 18 and 6 bytes.
		for (int start = 0, index = 1; start < body.length(); start += maxChars, index++) {
			String data = body.substring(start, Math.min(body.length(), start + maxChars));
			messages.add(DatatypeFormater.formatWithFixedLength(Integer.toHexString(index), 2)
					+ DatatypeFormater.formatWithFixedLength(Integer.toHexString(data.length() / 2), 2) + data);
		}
		return messages;
	}

	/**
	 * Splits the reassembled hex into the payload and the trailing 8-digit CRC, records the
	 * command byte and whether the CRC matches, then routes the packet by command. A packet with
	 * less than one payload byte is reported as untreated instead. A packet whose CRC does not
	 * match is still delivered, with verified set to false.
	 */
	private void handleCompletedPackage(DeviceDataPackage dataPackage) {
		String packet = dataPackage.getData();
		int payloadLength = packet.length() - CRC_LENGTH * 2;
		if (payloadLength < 2) {
			reportUntreated(Collections.singletonList(dataPackage));
			return;
		}
		String payload = packet.substring(0, payloadLength);
		dataPackage.setData(payload);
		dataPackage.setPacketCommand(payload.substring(0, 2));
		dataPackage.setCrc32Value(packet.substring(payloadLength));
		CRC32 crc = new CRC32();
		crc.update(BleToolsCenter.decodeHex(payload.toCharArray()));
		// The CRC is compared as an unsigned 32-bit value. parseLong is used because values above
		// 7FFFFFFF do not fit in an int.
		dataPackage.setVerified(Long.parseLong(dataPackage.getCrc32Value(), 16) == crc.getValue());
		if (mListener == null) {
			return;
		}
		if (Integer.parseInt(dataPackage.getPacketCommand(), 16) == PacketProfile.PEDOMETER_LOGIN_REQUEST.getCommndValue()) {
			mListener.onLoginRequestDataPackage(dataPackage);
		} else {
			mListener.onMeasuredDataDataPackage(dataPackage);
		}
	}

	/**
	 * One timer is created on first use as a daemon thread and shared by all packets.
	 */
	private void scheduleUntreatedCheck(final DeviceDataPackage dataPackage) {
		if (untreatedTimer == null) {
			untreatedTimer = new Timer("DataPackageHandler", true);
		}
		untreatedTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (DataPackageHandler.this) {
					// Does nothing when the packet has completed, or has been replaced by a newer
					// frame 0, in the meantime.
					if (receivingPackages.get(dataPackage.getPacketSerialNumber()) != dataPackage) {
						return;
					}
					receivingPackages.remove(dataPackage.getPacketSerialNumber());
				}
				reportUntreated(Collections.singletonList(dataPackage));
			}
		}, UNTREATED_PACKAGE_TIMEOUT);
	}

	/**
	 * Logs at info level and passes the list on. It is called on the caller's thread for a packet
	 * that is too short, and on the timer thread for a timeout.
	 */
	private void reportUntreated(List<DeviceDataPackage> untreated) {
		BleDebugLogger.printMessage(this, "untreated packets:" + untreated, 2);
		if (mListener != null) {
			mListener.onUntreatedDataPackage(untreated);
		}
	}
}
