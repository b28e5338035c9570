/*
 * Turns one raw upload, carried as a string in a HandlerMessage, into pedometer beans. wrap fills
 * one new instance of the requested class; wrapToList builds one instance per repeated record.
 * Both fetch a named layout from the shared PatternBuilder library, pass it with the raw string to
 * DataParser, and convert the returned strings with the small parse helpers. Each layout name used
 * here must match one registered in PatternBuilder.buildLibrary. Device identifiers are copied
 * from the message's LsDeviceInfo into the beans that carry them.
 */
package com.calrovia.ble.raw;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerBatching;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerStepBatching;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.commom.HandlerMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods, and the private constructor blocks instances. The static methods
 * declare their own T, so the class's T is never bound by them.
 */
public class DataWrapper<T> {
    private DataWrapper() {
    }

    /**
     * Creates clazz reflectively through its no-argument constructor. If that throws, the trace is
     * printed and null is returned. Otherwise the branch matching clazz fills the object, and that
     * same reference is returned. A class with no branch comes back with no setter called. A field
     * whose text is not a plain number makes a parse helper throw NumberFormatException, which is
     * not caught here.
     */
    public static <T> T wrap(Class<T> clazz, HandlerMessage message) {
        String rawData = (String) message.getData();
        LsDeviceInfo deviceInfo = message.getLsDevice();
        T outer = null;
        try {
            outer = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (outer == null) {
            return null;
        }else {
            PatternBuilder builder = PatternBuilder.getBuilder();
            DataPattern pattern = null;
            // Header-only layout: every field is read directly by name and there is no repeating
            // block.
            if (clazz == PedometerInfo.class) {
                PedometerInfo info = (PedometerInfo) outer;
                pattern = builder.fromLiarary("pedometerDownloadInfo");
                info.setMacAddress(DataParser.parseAs(rawData, pattern, "mac"));
                info.setModelNumber(DataParser.parseAs(rawData, pattern, "model"));
                info.setSoftwareVersion(DataParser.parseAs(rawData, pattern, "softwareVersion"));
                info.setHardwareVersion(DataParser.parseAs(rawData, pattern, "hardwareVersion"));
                info.setCurrentTimeZone(toInt(DataParser.parseAs(rawData, pattern, "currentTimeZone")));
                info.setEnableHeartRateDetection(toBoolean(DataParser.parseAs(rawData, pattern, "heartRateCheckingFlag")));
                info.setDisableDetectionStartTime(DataParser.parseAs(rawData, pattern, "startTimeOfCheckingHeartRate"));
                info.setDisableDetectionEndTime(DataParser.parseAs(rawData, pattern, "endTimeOfCheckingHeartRate"));
            }else if (clazz == PedometerStepBatching.class) {
                PedometerStepBatching batching = (PedometerStepBatching) outer;
                pattern = builder.fromLiarary("20secondSteps");
                // Read here as one row per loop record, with column 0 the steps entry and column 1
                // count, in the order the pattern declares them.
                String[][] parsedStepRecords = DataParser.parseLoopperFrom(rawData, pattern);
                // The 20secondSteps layout has no deltaUtc field, so the slot width is set as a
                // constant.
                batching.setDeltaUtc(20);
                batching.setUtc(toLong(DataParser.parseAs(rawData, pattern, "utc")));
                batching.setBatteryVoltage(toFloat(DataParser.parseAs(rawData, pattern, "batteryVoltage")));
                batching.setRemainCount(toInt(DataParser.parseAs(rawData, pattern, "remainCount")));
                // A null result leaves the step list empty but keeps the header values already
                // set.
                if (parsedStepRecords != null) {
                    for (int i = 0, ii = parsedStepRecords.length; i < ii; i++) {
                        // Entry is "value,flag"; flag 1 means the value repeats as often as the next field says
                        int filter = toInt(parsedStepRecords[i][0].substring(parsedStepRecords[i][0].indexOf(",") + 1));
                        int transvalue = toInt(parsedStepRecords[i][0].substring(0, parsedStepRecords[i][0].indexOf(",")));
                        // Each entry must contain a comma, otherwise substring(0, -1) throws.
                        // Example: row {"35,1","4"} adds 35 four times, while {"35,0","4"} adds it
                        // once and ignores column 1.
                        int count = 1;
                        if (filter == 1) {
                            count = toInt(parsedStepRecords[i][1]);
                        }
                        for (int j = 0; j < count; j++) {
                            batching.addSteps(transvalue);
                        }
                    }
                }
            }else if (clazz == PedometerHeartRateData.class) {
                PedometerHeartRateData batching = (PedometerHeartRateData) outer;
                pattern = builder.fromLiarary("notZippingData");
                String[][] parsedHeartrates = DataParser.parseLoopperFrom(rawData, pattern);
                batching.setUtc(toLong(DataParser.parseAs(rawData, pattern, "utc")));
                batching.setDeltaUtc(toInt(DataParser.parseAs(rawData, pattern, "deltaUtc")));
                batching.setRemainCount(toInt(DataParser.parseAs(rawData, pattern, "remainCount")));
                // deviceInfo must be non-null from here on, unlike the PedometerInfo branch, which
                // never reads it.
                batching.setBroadcastId(deviceInfo.getBroadcastID());
                batching.setDeviceId(deviceInfo.getDeviceId());
                if (parsedHeartrates != null) {
                    for (int i = 0, ii = parsedHeartrates.length; i < ii; i++) {
                        // One column per row: each record is a single heart rate.
                        int value = toInt(parsedHeartrates[i][0]);
                        batching.addHeartRates(value);
                    }
                }
            }else if (clazz == PedometerSleepData.class) {
                pattern = builder.fromLiarary("upZippingData");
                PedometerSleepData batching = (PedometerSleepData) outer;
                String[][] parsedSleeps = DataParser.parseLoopperFrom(rawData, pattern);
                batching.setUtc(toLong(DataParser.parseAs(rawData, pattern, "utc")));
                batching.setDeltaUtc(toInt(DataParser.parseAs(rawData, pattern, "deltaUtc")));
                batching.setRemainCount(toInt(DataParser.parseAs(rawData, pattern, "remainCount")));
                batching.setBroadcastId(deviceInfo.getBroadcastID());
                batching.setDeviceId(deviceInfo.getDeviceId());
                if (parsedSleeps != null) {
                    for (int i = 0, ii = parsedSleeps.length; i < ii; i++) {
                        // Same run-length expansion as the step branch: flag 1 repeats the sleep
                        // value by the count in column 1.
                        int filter = toInt(parsedSleeps[i][0].substring(parsedSleeps[i][0].indexOf(",") + 1));
                        int transvalue = toInt(parsedSleeps[i][0].substring(0, parsedSleeps[i][0].indexOf(",")));
                        int count = 1;
                        if (filter == 1) {
                            count = toInt(parsedSleeps[i][1]);
                        }
                        for (int j = 0; j < count; j++) {
                            batching.addSleeps(transvalue);
                        }
                    }
                }
            }else if (clazz == SwimmingData.class) {
                SwimmingData batching = (SwimmingData) outer;
                // Fixed header only, so parseLoopperFrom is not called for this layout.
                pattern = builder.fromLiarary("swimCount");
                batching.setStartUtc(toInt(DataParser.parseAs(rawData, pattern, "startUtc")));
                batching.setEndUtc(toInt(DataParser.parseAs(rawData, pattern, "endUtc")));
                batching.setNumberOfTurns(toInt(DataParser.parseAs(rawData, pattern, "count")));
                batching.setBroadcastId(deviceInfo.getBroadcastID());
                batching.setDeviceId(deviceInfo.getDeviceId());
            }
        }
        // Also reached when no branch matched clazz, returning the bare instance.
        return outer;
    }

    /**
     * Decimal parse. Null or non-numeric text throws NumberFormatException, which neither wrap nor
     * wrapToList catches.
     */
    private static int toInt(String str) {
        return Integer.parseInt(str);
    }

    /**
     * Any text that parses to 1, such as "1" or "01", gives true. Every other number gives false.
     */
    private static boolean toBoolean(String str) {
        return Integer.parseInt(str) == 1;
    }

    private static long toLong(String str) {
        return Long.parseLong(str);
    }

    private static float toFloat(String str) {
        return Float.parseFloat(str);
    }

    /**
     * Builds one bean per repeated record of the pedometerMeasurementPerTime layout. Only
     * PedometerBatching and PedometerData are handled; any other class gets an empty list. Both
     * branches read the same columns and differ only in their setters and in whether device ids
     * are attached. A reflection failure prints a trace, and the rows added before it stay in the
     * returned list.
     */
    public static <T> List<T> wrapToList(Class<T> clazz, HandlerMessage message) {
        LsDeviceInfo deviceInfo = message.getLsDevice();
        String rawData = (String) message.getData();
        List<T> list = new ArrayList<T>();
        PatternBuilder builder = PatternBuilder.getBuilder();
        try {
            String[][] parsedBatch;
            if (clazz == PedometerBatching.class) {
                int sendingPeriod;
                DataPattern pattern = builder.fromLiarary("pedometerMeasurementPerTime");
                parsedBatch = DataParser.parseLoopperFrom(rawData, pattern);
                String cmd = DataParser.parseAs(rawData, pattern, "cmd");
                // Command 57 marks the sending period as 1, any other command as 0
                if (cmd.equalsIgnoreCase("57")) {
                    sendingPeriod = 1;
                }else {
                    sendingPeriod = 0;
                }
                if (parsedBatch != null) {
                    for (int i = 0, ii = parsedBatch.length; i < ii; i++) {
                        // A fresh instance per record, so no bean is shared between rows.
                        T entity = clazz.newInstance();
                        PedometerBatching batchStep = (PedometerBatching) entity;
                        batchStep.setSendingPeriod(sendingPeriod);
                        batchStep.setStep(toInt(parsedBatch[i][0]));
                        batchStep.setUtc(toLong(parsedBatch[i][1]));
                        batchStep.setExamout(toFloat(parsedBatch[i][2]));
                        batchStep.setCalories(toFloat(parsedBatch[i][3]));
                        batchStep.setExerciseTime(toInt(parsedBatch[i][4]));
                        batchStep.setDistance(toInt(parsedBatch[i][5]));
                        // Column 6 is a comma-joined triple and needs at least two commas.
                        // Example: "80,2,3" gives battery level 80 from before the first comma,
                        // sleep status 2 from between the first and last commas, and intensity 3
                        // from after the last.
                        batchStep.setBatteryLevel(toInt(parsedBatch[i][6].substring(0, parsedBatch[i][6].indexOf(","))));
                        batchStep.setSleepStatus(toInt(parsedBatch[i][6].substring(parsedBatch[i][6].indexOf(",") + 1, parsedBatch[i][6].lastIndexOf(","))));
                        batchStep.setExerciseIntensityLevel(toInt(parsedBatch[i][6].substring(parsedBatch[i][6].lastIndexOf(",") + 1)));
                        batchStep.setBatteryVoltage(toFloat(parsedBatch[i][7]));
                        list.add(entity);
                    }
                }else {
                    // No records parsed: returns the empty list before anything is added.
                    return list;
                }
            }else {
                if (clazz == PedometerData.class) {
                    DataPattern pattern = builder.fromLiarary("pedometerMeasurementPerTime");
                    parsedBatch = DataParser.parseLoopperFrom(rawData, pattern);
                    if (parsedBatch != null) {
                        for (int i = 0, ii = parsedBatch.length; i < ii; i++) {
                            T entity = clazz.newInstance();
                            PedometerData batchStep = (PedometerData) entity;
                            batchStep.setBroadcastId(deviceInfo.getBroadcastID());
                            batchStep.setDeviceId(deviceInfo.getDeviceId());
                            batchStep.setWalkSteps(toInt(parsedBatch[i][0]));
                            batchStep.setUtc(toLong(parsedBatch[i][1]));
                            batchStep.setExamount(toFloat(parsedBatch[i][2]));
                            batchStep.setCalories(toFloat(parsedBatch[i][3]));
                            batchStep.setExerciseTime(toInt(parsedBatch[i][4]));
                            batchStep.setDistance(toInt(parsedBatch[i][5]));
                            // Same three-way split of column 6 as in the PedometerBatching branch.
                            batchStep.setBattery(toInt(parsedBatch[i][6].substring(0, parsedBatch[i][6].indexOf(","))));
                            batchStep.setSleepStatus(toInt(parsedBatch[i][6].substring(parsedBatch[i][6].indexOf(",") + 1, parsedBatch[i][6].lastIndexOf(","))));
                            batchStep.setIntensityLevel(toInt(parsedBatch[i][6].substring(parsedBatch[i][6].lastIndexOf(",") + 1)));
                            batchStep.setBatteryVoltage(toFloat(parsedBatch[i][7]));
                            batchStep.setBroadcastId(deviceInfo.getBroadcastID());
                            batchStep.setDeviceId(deviceInfo.getDeviceId());
                            list.add(entity);
                        }
                    }else {
                        return list;
                    }
                }else {
                    // Unsupported class: no layout is read.
                    return list;
                }
            }
            return list;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only after a reflection failure.
        return list;
    }
}
