/*
 * Checks how DataWrapper turns a HandlerMessage into the SDK's beans. The message holds hex data
 * whose first byte is the command; wrap gives one bean, and wrapToList gives one bean per
 * fixed-length record. The message's device supplies the broadcast and device IDs that some beans
 * copy. Numbers are read big-endian and times as UTC seconds, and floats use DatatypeFormater's
 * exponent-and-mantissa form. The last tests use DataParser and PatternBuilder directly.
 */
package com.calrovia.ble.raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerBatching;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerStepBatching;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.commom.HandlerMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataWrapperTest {
	// two records: 100 steps at 1600000000, 12.34, 12.3, 30, 80, status a5, voltage 32; then 7
	// steps at 1600000060, 0.5, 1.25, 1, 2, status 31, voltage 3c
	private static final String RECORDS = "000000645f5e1000fe0004d2ff00007b001e0050a532" + "000000075f5e103cff000005fe00007d00010002313c";

	/**
	 * Every test builds its message here, so the IDs asserted below come from this device, not
	 * from the data.
	 */
	private static HandlerMessage message(String data) {
		LsDeviceInfo device = new LsDeviceInfo();
		device.setBroadcastID("11223344");
		device.setDeviceId("0A1B2C3D");
		HandlerMessage message = new HandlerMessage();
		message.setData(data);
		message.setLsDevice(device);
		return message;
	}

	@Test
	public void decodesThePedometerInfo() {
		PedometerInfo info = DataWrapper.wrap(PedometerInfo.class,
				message("50" + "a1b2c3d4e5f6" + "504d2d41352d3031" + "53303130" + "48303032" + "f8" + "01" + "1600" + "0700"));
		assertEquals("a1:b2:c3:d4:e5:f6", info.getMacAddress());
		assertEquals("PM-A5-01", info.getModelNumber());
		assertEquals("S010", info.getSoftwareVersion());
		assertEquals("H002", info.getHardwareVersion());
		assertEquals(-8, info.getCurrentTimeZone());
		assertTrue(info.isEnableHeartRateDetection());
		assertEquals("22:00", info.getDisableDetectionStartTime());
		assertEquals("07:00", info.getDisableDetectionEndTime());
	}

	@Test
	public void expandsTheRunLengthStepsOfTwentySecondSlots() {
		// No byte gives the 20-second step: after the UTC come the remaining count 0002, the
		// voltage byte 32 (2.1) and two run entries that expand to four slots.
		PedometerStepBatching steps = DataWrapper.wrap(PedometerStepBatching.class, message("59" + "5f5e1000" + "0002" + "32" + "0b03" + "2800"));
		assertEquals(1600000000L, steps.getUtc());
		assertEquals(20, steps.getDeltaUtc());
		assertEquals(2, steps.getRemainCount());
		assertEquals(2.1f, steps.getBatteryVoltage(), 0.0001f);
		assertEquals(Arrays.asList(5, 5, 5, 20), steps.getSteps());
	}

	@Test
	public void decodesHeartRatesWithTheDeviceIds() {
		// 48 and 4b are the rates 72 and 75. Step byte 0c gives 60 seconds here and 3c gives 300
		// in the sleep test, five times the byte in both.
		PedometerHeartRateData rates = DataWrapper.wrap(PedometerHeartRateData.class, message("53" + "5f5e1000" + "0c" + "0000" + "484b"));
		assertEquals(1600000000L, rates.getUtc());
		assertEquals(60, rates.getDeltaUtc());
		assertEquals("11223344", rates.getBroadcastId());
		assertEquals("0A1B2C3D", rates.getDeviceId());
		assertEquals(Arrays.asList(72, 75), rates.getHeartRates());
	}

	@Test
	public void expandsTheRunLengthSleepLevels() {
		PedometerSleepData sleep = DataWrapper.wrap(PedometerSleepData.class, message("52" + "5f5e1000" + "3c" + "0001" + "0702" + "0400"));
		assertEquals(300, sleep.getDeltaUtc());
		assertEquals(1, sleep.getRemainCount());
		assertEquals("0A1B2C3D", sleep.getDeviceId());
		assertEquals(Arrays.asList(3, 3, 2), sleep.getSleeps());
	}

	@Test
	public void decodesASwimmingSession() {
		// End minus start is 0x0e10 = 3600 seconds; the turn count is the last two bytes, 0x0010 =
		// 16.
		SwimmingData swim = DataWrapper.wrap(SwimmingData.class, message("5a" + "5f5e1000" + "5f5e1e10" + "0010"));
		assertEquals(1600000000L, swim.getStartUtc());
		assertEquals(1600003600L, swim.getEndUtc());
		assertEquals(16, swim.getNumberOfTurns());
		assertEquals("11223344", swim.getBroadcastId());
	}

	@Test
	public void decodesEveryMeasurementRecordWithItsSendingPeriod() {
		// Each record is 22 bytes (44 hex characters). With command 57 every record gets sending
		// period 1, and with 51 it gets period 0.
		List<PedometerBatching> records = DataWrapper.wrapToList(PedometerBatching.class, message("57" + RECORDS));
		assertEquals(2, records.size());
		PedometerBatching first = records.get(0);
		assertEquals(1, first.getSendingPeriod());
		assertEquals(100, first.getStep());
		assertEquals(1600000000L, first.getUtc());
		// fe0004d2 is 1234 × 10^-2, and ff00007b is 123 × 10^-1.
		assertEquals(12.34f, first.getExamout(), 0.0001f);
		assertEquals(12.3f, first.getCalories(), 0.0001f);
		assertEquals(30, first.getExerciseTime());
		assertEquals(80, first.getDistance());
		// One status byte gives the battery level, sleep status and intensity: a5 yields 5, 0 and
		// 5, and 31 yields 1, 2 and 1.
		assertEquals(5, first.getBatteryLevel());
		assertEquals(0, first.getSleepStatus());
		assertEquals(5, first.getExerciseIntensityLevel());
		assertEquals(2.1f, first.getBatteryVoltage(), 0.0001f);
		PedometerBatching second = records.get(1);
		assertEquals(7, second.getStep());
		assertEquals(1600000060L, second.getUtc());
		assertEquals(1.25f, second.getCalories(), 0.0001f);
		assertEquals(1, second.getBatteryLevel());
		assertEquals(0, DataWrapper.wrapToList(PedometerBatching.class, message("51" + RECORDS)).get(0).getSendingPeriod());
	}

	@Test
	public void decodesMeasurementRecordsWithTheDeviceIds() {
		List<PedometerData> records = DataWrapper.wrapToList(PedometerData.class, message("51" + RECORDS));
		assertEquals(2, records.size());
		assertEquals("11223344", records.get(1).getBroadcastId());
		assertEquals("0A1B2C3D", records.get(1).getDeviceId());
		assertEquals(7, records.get(1).getWalkSteps());
		assertEquals(0.5f, records.get(1).getExamount(), 0.0001f);
		assertEquals(2, records.get(1).getSleepStatus());
		assertEquals(1, records.get(1).getIntensityLevel());
		assertEquals(2.2f, records.get(1).getBatteryVoltage(), 0.0001f);
	}

	@Test
	public void decodesTheSameAfterTheBuilderIsDropped() {
		// After the shared builder from getBuilder is dropped, wrapping must still decode as
		// before.
		PatternBuilder.getBuilder().suicide();
		SwimmingData swim = DataWrapper.wrap(SwimmingData.class, message("5a" + "5f5e1000" + "5f5e1e10" + "0010"));
		assertEquals(16, swim.getNumberOfTurns());
	}

	@Test
	public void repeatsALoopTheAskedNumberOfTimes() {
		DataPattern pattern = new DataPattern().append("cmd", 2, DataParser.PARSE_TYPE_NORMAL)
				.startLoop(2).append("count", 2, DataParser.PARSE_TYPE_TO_INTEGER).finishLoop();
		// Lengths count hex characters. cmd takes 57, and the loop reads 01 and 02 as integers; 03
		// is left over because the loop runs twice. Rows hold only the loop's fields, so
		// rows[1][0] is 2.
		String[][] rows = DataParser.parseLoopperFrom("57" + "01" + "02" + "03", pattern);
		assertEquals(2, rows.length);
		assertEquals("2", rows[1][0]);
	}

	@Test
	public void ignoresAnIncompleteRecordAtTheEnd() {
		// The extra 0000 is two bytes, short of a 22-byte record, so no third record is made.
		List<PedometerBatching> records = DataWrapper.wrapToList(PedometerBatching.class, message("57" + RECORDS + "0000"));
		assertEquals(2, records.size());
	}
}
