/*
 * Keeps the layouts of the pedometer's uploads in one lazily created singleton. The constructor
 * fills a PatternLibrary by chaining calls for each layout: buildPattern, buildStructure, optional
 * startLoopping/endLoopping, storeAs, then commit. Callers then fetch layouts by name with
 * fromLiarary. Only one pattern can be under construction at a time: mBuildingPattern holds it
 * until commit clears it. Field structures are shared in the library by length and parse mode, so
 * identical field shapes are one object across layouts. suicide drops the singleton, and the next
 * getBuilder rebuilds everything.
 */
package com.calrovia.ble.raw;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.LongSparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The library stores structures in LongSparseArray, an Android API 16 class, matching the
 * JELLY_BEAN target.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PatternBuilder {
    /**
     * Created by the first getBuilder and set back to null by suicide.
     */
    private static PatternBuilder instance = null;
    /**
     * Public, and nulled by suicide, after which fromLiarary on a retained builder throws
     * NullPointerException.
     */
    public PatternLibrary library = null;
    /**
     * The pattern under construction: non-null from buildPattern until commit.
     */
    private DataPattern mBuildingPattern = null;
    /**
     * Set by commit and finish. Once true, buildStructure refuses to add to the current pattern.
     */
    private boolean committed = false;

    /**
     * Builds the whole library once, so the first getBuilder call pays for it.
     */
    private PatternBuilder() {
        library = new PatternLibrary();
        buildLibrary();
    }

    /**
     * The layouts of the pedometer's uploads, lengths in hex characters. Each starts with its
     * command byte; records repeat to the end of the data.
     */
    private void buildLibrary() {
        // Header width: 2+12+16+8+8+2+2+4+4 = 58 characters.
        buildPattern().buildStructure("cmd", 2, DataParser.PARSE_TYPE_NORMAL)
                .buildStructure("mac", 12, DataParser.PARSE_TYPE_TO_MAC)
                .buildStructure("model", 16, DataParser.PARSE_TYPE_TO_ASCII)
                .buildStructure("softwareVersion", 8, DataParser.PARSE_TYPE_TO_ASCII)
                .buildStructure("hardwareVersion", 8, DataParser.PARSE_TYPE_TO_ASCII)
                .buildStructure("currentTimeZone", 2, DataParser.PARSE_TYPE_TO_BYTE)
                .buildStructure("heartRateCheckingFlag", 2, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("startTimeOfCheckingHeartRate", 4, DataParser.PARSE_TYPE_TO_TIME_HM)
                .buildStructure("endTimeOfCheckingHeartRate", 4, DataParser.PARSE_TYPE_TO_TIME_HM)
                .storeAs("pedometerDownloadInfo").commit();
        // each record: steps of one slot with its run-length flag, then the run length
        buildPattern().buildStructure("cmd", 2, DataParser.PARSE_TYPE_NORMAL)
                .buildStructure("utc", 8, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("remainCount", 4, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("batteryVoltage", 2, DataParser.PARSE_TYPE_TO_BATTERY_VOLTAGE)
                .startLoopping(DataPattern.LOOP_TIMES_TO_END_OF_PATTERN)
                .buildStructure("steps", 2, DataParser.PARSE_TYPE_TO_DATA_WITH_NEXT_TYPE)
                .buildStructure("count", 2, DataParser.PARSE_TYPE_TO_INTEGER)
                .endLoopping().storeAs("20secondSteps").commit();
        // heart rates, one a record
        buildPattern().buildStructure("cmd", 2, DataParser.PARSE_TYPE_NORMAL)
                .buildStructure("utc", 8, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("deltaUtc", 2, DataParser.PARSE_TYPE_TO_DELTA_UTC)
                .buildStructure("remainCount", 4, DataParser.PARSE_TYPE_TO_INTEGER)
                .startLoopping(DataPattern.LOOP_TIMES_TO_END_OF_PATTERN)
                .buildStructure("heartRate", 2, DataParser.PARSE_TYPE_TO_INTEGER)
                .endLoopping().storeAs("notZippingData").commit();
        // sleep levels, run-length records as in 20secondSteps
        buildPattern().buildStructure("cmd", 2, DataParser.PARSE_TYPE_NORMAL)
                .buildStructure("utc", 8, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("deltaUtc", 2, DataParser.PARSE_TYPE_TO_DELTA_UTC)
                .buildStructure("remainCount", 4, DataParser.PARSE_TYPE_TO_INTEGER)
                .startLoopping(DataPattern.LOOP_TIMES_TO_END_OF_PATTERN)
                .buildStructure("sleep", 2, DataParser.PARSE_TYPE_TO_DATA_WITH_NEXT_TYPE)
                .buildStructure("count", 2, DataParser.PARSE_TYPE_TO_INTEGER)
                .endLoopping().storeAs("upZippingData").commit();
        // Fixed 22-character layout with no loop: 2+8+8+4.
        buildPattern().buildStructure("cmd", 2, DataParser.PARSE_TYPE_NORMAL)
                .buildStructure("startUtc", 8, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("endUtc", 8, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("count", 4, DataParser.PARSE_TYPE_TO_INTEGER)
                .storeAs("swimCount").commit();
        // each record: steps, utc, examount, calories, exercise time, distance, status, voltage
        buildPattern().buildStructure("cmd", 2, DataParser.PARSE_TYPE_NORMAL)
                .startLoopping(DataPattern.LOOP_TIMES_TO_END_OF_PATTERN)
                .buildStructure("step", 8, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("utc", 8, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("examount", 8, DataParser.PARSE_TYPE_TO_FLOAT)
                .buildStructure("calories", 8, DataParser.PARSE_TYPE_TO_FLOAT)
                .buildStructure("exerciseTime", 4, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("distance", 4, DataParser.PARSE_TYPE_TO_INTEGER)
                .buildStructure("status", 2, DataParser.PARSE_TYPE_TO_STATUS_COLLECTION)
                .buildStructure("batteryVoltage", 2, DataParser.PARSE_TYPE_TO_BATTERY_VOLTAGE)
                .endLoopping().storeAs("pedometerMeasurementPerTime").commit();
    }

    /**
     * Re-checks under the class lock, so two threads that both pass getBuilder's unlocked null
     * test still create only one instance.
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new PatternBuilder();
        }
    }

    public static PatternBuilder getBuilder() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * Throws while a previous pattern is still held, so each layout must reach commit before the
     * next begins.
     */
    public PatternBuilder buildPattern() {
        if (mBuildingPattern != null) {
            throw new RuntimeException("Could not build pattern twice before previous building committed!");
        }else {
            committed = false;
            mBuildingPattern = new DataPattern();
            return this;
        }
    }
    /**
     * Appends a named field to the current pattern. The structure is looked up by
     * getInitCode(length, mode) and created and cached only on a miss. For example, every
     * 8-character integer utc field across the layouts reuses one DataStructureSingle.
     */
    public PatternBuilder buildStructure(String name, int length, int mode) {
        if (mBuildingPattern != null) {
            if (committed)
                throw new RuntimeException("Could not build structure after committed!");
            // Structures are shared across patterns, keyed by length and parse mode
            long key = DataStructureSingle.getInitCode(length, mode);
            DataStructureSingle structure = library.getStructure(key);
            if (structure == null) {
                structure = new DataStructureSingle(length, mode);
                library.putStructure(key, structure);
            }
            mBuildingPattern.append(name, structure);
            return this;
        }else {
            throw new RuntimeException("Could not build structure before pattern building finish!");
        }
    }

    /**
     * Fields added after this call form the repeated block until endLoopping. upperBound is passed
     * through unchanged, and every layout here uses LOOP_TIMES_TO_END_OF_PATTERN.
     */
    public PatternBuilder startLoopping(int upperBound) {
        if (mBuildingPattern != null) {
            mBuildingPattern.startLoop(upperBound);
            return this;
        }else {
            throw new RuntimeException("Could not start loopping before building a pattern!");
        }
    }

    /**
     * Unlike the other steps, this one does nothing, and does not throw, when no pattern is being
     * built.
     */
    public PatternBuilder endLoopping() {
        if (mBuildingPattern != null)
            mBuildingPattern.finishLoop();
        return this;
    }

    /**
     * Must come after storeAs. Once mBuildingPattern is cleared, a later storeAs stores nothing,
     * and the pattern is kept nowhere else.
     */
    public void commit() {
        committed = true;
        mBuildingPattern = null;
    }

    /**
     * Keeps the builder chain going; the pattern is stored only while one is being built.
     */
    public PatternBuilder storeAs(String name) {
        if (mBuildingPattern != null)
            library.putPattern(name, mBuildingPattern);
        return this;
    }

    /**
     * Marks the pattern done but keeps it in mBuildingPattern, so buildPattern keeps refusing
     * until commit runs.
     */
    public DataPattern finish() {
        committed = true;
        return mBuildingPattern;
    }

    /**
     * Returns null for a name that was never stored.
     */
    public DataPattern fromLiarary(String name) {
        return library.getPattern(name);
    }

    /**
     * Clears the static reference and this object's library. A caller still holding this builder
     * keeps an object whose library is null.
     */
    synchronized public void suicide() {
        instance = null;
        library = null;
        mBuildingPattern = null;
    }

    /**
     * Inner class with two lookups: patterns by name, and structures by their numeric code.
     */
    public class PatternLibrary {
        private Map<String, DataPattern> mPatternMap = null;
        private LongSparseArray<DataStructureSingle> mStructureArray = null;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private PatternLibrary() {
            mPatternMap = new HashMap<String, DataPattern>();
            mStructureArray = new LongSparseArray<DataStructureSingle>();
        }

        public DataPattern getPattern(String name) {
            return mPatternMap.get(name);
        }

        public DataStructureSingle getStructure(long code) {
            return mStructureArray.get(code);
        }

        /**
         * Returns the pattern previously stored under name, or null. A repeated name replaces the
         * older layout.
         */
        public DataPattern putPattern(String name, DataPattern pattern) {
            return mPatternMap.put(name, pattern);
        }

        /**
         * Replaces any structure already stored under code.
         */
        public void putStructure(long code, DataStructureSingle singleStructure) {
            mStructureArray.put(code, singleStructure);
        }

        public boolean containsPattern(String name) {
            return mPatternMap.containsKey(name);
        }

        /**
         * Scans all stored values and compares them with the DataPattern's equals.
         */
        public boolean containsPattern(DataPattern pattern) {
            return mPatternMap.containsValue(pattern);
        }
    }
}
