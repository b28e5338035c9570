/*
 * Decodes fields out of a hex character string using the layout held in a DataPattern. parseAs
 * reads one tagged field at its recorded start index, and parseLoopperFrom reads the repeated
 * block row by row. Both hand each slice to parseStructure, which cuts the characters and picks a
 * decoder by the field's parse type. Every decoder returns text, so numbers come back as decimal
 * strings and grouped bit fields as comma-separated values. Offsets and lengths count characters,
 * two per byte.
 */
package com.calrovia.ble.raw;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * The Parse Tool for char data
 *
 */
public class DataParser {

	/**
	 * Parse type codes matched in parseStructure's switch; PARSE_TYPE_ERROR, like any value
	 * without a case, gives a null result.
	 */
	public static final int PARSE_TYPE_NORMAL = 0x00;
	public static final int PARSE_TYPE_TO_ASCII = 0x01;
	public static final int PARSE_TYPE_TO_INTEGER = 0x02;
	public static final int PARSE_TYPE_TO_TIME_HM = 0x03;
	public static final int PARSE_TYPE_TO_FLOAT = 0x04;
	public static final int PARSE_TYPE_TO_S_FLOAT = 0x05;
	
	public static final int PARSE_TYPE_TO_STATUS_COLLECTION = 0x06;
	public static final int PARSE_TYPE_TO_SLEEP_STATUS = 0x07;
	
	public static final int PARSE_TYPE_TO_BATTERY_VOLTAGE = 0x08;
	public static final int PARSE_TYPE_TO_DATA_WITH_NEXT_TYPE = 0x09;
	public static final int PARSE_TYPE_TO_BYTE = 0x0A;
	public static final int PARSE_TYPE_TO_DELTA_UTC = 0x0B ;
	public static final int PARSE_TYPE_TO_MAC = 0x0C;
	
	public static final int PARSE_TYPE_ERROR = -0x01;
	
	public static final String SEPARATOR_TEXT_COMMA = ",";
	public static final String SEPARATOR_TIME_COLON = ":";
	public static final String SEPARATOR_TEXT_SEMICOLON = ";";
	
	public static final float BASE_BATTERY_VOLTAGE = 1.6f;
	
	/**
	 * Each unit of a UTC delta field is worth this many, so hex 0C gives 60.
	 */
	public static final int BASE_UTC_DELTA = 5;
	
	/**
	 * Returns null when either the string or the pattern is null. A tag missing from the pattern
	 * makes the start-index lookup unbox a null and throw NullPointerException.
	 */
	public static String parseAs(String rawString, DataPattern dataPattern ,String pattern_tag){
		String parsedResult = null;
		if (rawString != null && dataPattern != null) {
			DataStructureSingle structure = dataPattern.getStructure(pattern_tag);
			int structureStartIndex = dataPattern.getStructureStartIndex(pattern_tag);
			parsedResult = parseStructure(rawString, structureStartIndex,structure);
		}
		return parsedResult;
	}

	public static String[][] parseLoopperFrom(String rawString,DataPattern dataPattern){
		String[][] result = null;
		if (rawString != null && dataPattern != null) {
			List<DataStructureSingle> loopperStructures = dataPattern.getLoopperStructures();
			int loopTimes = dataPattern.getLoopTimes();
			int loopStartIndex = dataPattern.getLoopStartIndex();
			
			int structureCount = loopperStructures.size();
			// With a count of -1 or less, the row count comes from the characters left after the
			// loop start, in whole rows only. For example, 40 characters with loop start 8 and
			// loop length 8 give 4 rows, and a partial row at the end is dropped.
			if (loopTimes<=DataPattern.LOOP_TIMES_TO_END_OF_PATTERN) {
				int loopLength = dataPattern.getLoopLength();
				loopTimes = (rawString.length() - loopStartIndex)/loopLength;
			}
			result = new String[loopTimes][structureCount];
			
			for(int loopStep=0;loopStep<loopTimes;loopStep++){
				for (int iterator = 0; iterator < structureCount; iterator++) {
					DataStructureSingle structure = loopperStructures.get(iterator);
					// The index keeps advancing across rows, so row two starts right after the
					// last item of row one.
					result[loopStep][iterator] = parseStructure(rawString, loopStartIndex, structure);
					loopStartIndex += structure.getLength();
				}
			}
		}
		return result;
	}
	
	private static String parseStructure(String rawString,int startIndex,DataStructureSingle structure){
		int structLength = structure.getLength();
		int parseType = structure.getParseType();
		
		// End is exclusive; a slice reaching past the end of the string makes subSequence throw.
		int endIndex = startIndex + structLength;
		
		String parseResult = null;
		StringBuilder structureData = toStructureData(rawString, startIndex, endIndex);
		switch (parseType) {
		case PARSE_TYPE_NORMAL:
			parseResult = structureData.toString();
			break;
		case PARSE_TYPE_TO_INTEGER:
			parseResult = toInteger(structureData);
			break;
		case PARSE_TYPE_TO_TIME_HM:
			parseResult = toTime(structureData,SEPARATOR_TIME_COLON);
			break;
		case PARSE_TYPE_TO_FLOAT:
			parseResult = toFloat(structureData);
			break;
		case PARSE_TYPE_TO_S_FLOAT:
			parseResult = toSFloat(structureData);
			break;
		case PARSE_TYPE_TO_ASCII:
			parseResult = toASCII(structureData);
			break;
		case PARSE_TYPE_TO_STATUS_COLLECTION:
			parseResult = toStatusCollection(structureData,SEPARATOR_TEXT_COMMA);
			break;
		case PARSE_TYPE_TO_SLEEP_STATUS:
			parseResult = toSleepStatus(structureData,SEPARATOR_TEXT_COMMA);
			break;
		case PARSE_TYPE_TO_BATTERY_VOLTAGE:
			parseResult = toBatteryVoltage(structureData);
			break;
		case PARSE_TYPE_TO_DATA_WITH_NEXT_TYPE:
			parseResult = toDataWithNextType(structureData,SEPARATOR_TEXT_COMMA);
			break;
		case PARSE_TYPE_TO_BYTE:
			parseResult = toByte(structureData);
			break;
		case PARSE_TYPE_TO_DELTA_UTC:
			parseResult = toUtcDelta(structureData);
			break;
		case PARSE_TYPE_TO_MAC:
			parseResult = toMac(structureData);
			break;
		}
		return parseResult;
	}
	
	
	/**
	 * Each pair of hex digits becomes one char: 4142 gives AB.
	 */
	private static String toASCII(StringBuilder rawString) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < rawString.length(); i += 2) {
			stringBuilder.append((char) Integer.parseInt(rawString.substring(i, i + 2), 16));
		}
		return stringBuilder.toString();
	}

	private static String toInteger(StringBuilder rawString) {
		// Read as a long, so up to 15 hex digits always fit; 0100 gives 256.
		return String.valueOf(Long.parseLong(rawString.toString(), 16));
	}
	
	/**
	 * Hour and minute take two hex digits each, plus seconds when six or more digits are present,
	 * and each is padded to two decimal digits. For example, 0C05 gives 12:05 and 0C051E gives
	 * 12:05:30.
	 */
	private static String toTime(StringBuilder rawString,String separator){
		String timeString = null;
		if(rawString != null){
			String hour = String.valueOf(Integer.parseInt(rawString.substring(0, 2), 16));
			String monute = String.valueOf(Integer.parseInt(rawString.substring(2, 4), 16));
			if(hour.length() == 1){
				hour = "0"+hour;
			}
			if(monute.length()==1){
				monute = "0" + monute;
			}
			timeString = hour+separator+monute;
			if(rawString.length() >= 6){
				String second = String.valueOf(Integer.parseInt(rawString.substring(4, 6),16));
				if (second.length() == 1) {
					second = "0" + second;
				}
				timeString += separator+second;
			}
		}
		return timeString;
	}
	
	private static String toFloat(StringBuilder rawString) {
		// The first byte is a signed power of ten and the rest an unsigned mantissa: FE0004D2
		// gives exponent -2 and mantissa 1234, so 12.34. The scale is the exponent's absolute
		// value, so a positive exponent also adds decimals: 020005 gives 500.00.
		int intValue = Integer.parseInt(rawString.substring(2), 16);
		byte exponent = (byte) Integer.parseInt(rawString.substring(0, 2), 16);
		double scientificNotation = intValue * Math.pow(10, exponent);
		BigDecimal b = BigDecimal.valueOf(scientificNotation).setScale(Math.abs(exponent), RoundingMode.HALF_UP);
		return b.toPlainString();
	}
	
	private static String toSFloat(StringBuilder rawString) {
		
		// The first hex digit is a four-bit signed power of ten and the other three are the
		// mantissa. F07B gives exponent -1 and mantissa 123, so 12.3, and rounding to that scale
		// absorbs any double error.
		int intValue = Integer.parseInt(rawString.substring(1), 16);
		int exponent = Integer.parseInt(rawString.substring(0, 1), 16);
		if (exponent > 7) //-> (-8,7)
			exponent -= 16;
		
		double scientificNotation = intValue * Math.pow(10, exponent);
		BigDecimal b = BigDecimal.valueOf(scientificNotation).setScale(Math.abs(exponent), RoundingMode.HALF_UP);
		return b.toPlainString();
	}
	
	private static String toStatusCollection(StringBuilder rawString,String sepatator) {
		// Splits one byte into its top three bits, the next two and the low three: AB gives 5,1,3.
		// The byte cast sign-extends, but each mask keeps only low-byte bits.
		byte integerValue = (byte) Integer.parseInt(rawString.toString(), 16);
		int b_lv = (integerValue & 0xe0) >>> 5;
		int g_ss = (integerValue & 0x18) >>> 3;
		int g_ei_lv = (integerValue & 0x07);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(b_lv).append(sepatator).append(g_ss).append(sepatator).append(g_ei_lv);
		return stringBuilder.toString();
	}
	
	private static String toSleepStatus(StringBuilder rawString,String separator){
		byte integerValue = (byte)Integer.parseInt(rawString.toString(), 16);
		// Upper seven bits, then the lowest bit: 0B gives 5,1.
		int sleep_lv = (integerValue &0xfe)>>>1;
		int sleep_stage = (integerValue&0x01);
		
		return sleep_lv+separator+sleep_stage;
	}
	
	private static String toDataWithNextType(StringBuilder rawString,String separator){
		byte integerValue = (byte)Integer.parseInt(rawString.toString(), 16);
		// Same split as toSleepStatus: the upper seven bits, then the lowest bit.
		int curr_val = (integerValue &0xfe)>>>1;
		int val_type = (integerValue&0x01);
		
		return curr_val+separator+val_type;
	}

	private static String toBatteryVoltage(StringBuilder rawString){
		int vol = Integer.parseInt(rawString.toString(), 16);
		// The reading counts hundredths above the base, so hex 64 is 100 and adds 1.0; the float
		// base is widened to double before the sum.
		double currentVoltage = (vol/100.0)+BASE_BATTERY_VOLTAGE;
		
		return String.valueOf(currentVoltage);
	}
	
	private static String toByte(StringBuilder rawString){
		// Signed: FF gives -1.
		byte integerValue = (byte)Integer.parseInt(rawString.toString(), 16);
		return String.valueOf(integerValue);
	}
	
	private static String toUtcDelta(StringBuilder rawString){
		int integerValue = Integer.parseInt(rawString.toString(), 16)*BASE_UTC_DELTA;
		return String.valueOf(integerValue);
	}
	
	private static String toMac(StringBuilder rawString){
		StringBuilder macAddress = new StringBuilder();
		int length = rawString.length();
		// Copies hex digits two at a time with a colon between pairs, keeping their case: A1B2C3
		// gives A1:B2:C3.
		for(int i = 0;i<length;i+=2){
			macAddress.append(rawString.subSequence(i, i+2));
			// separator between byte pairs, none after the last one
			if(i<length-2){
				macAddress.append(':');
			}
		}
		return macAddress.toString();
	}
	
	private static StringBuilder toStructureData(String rawString,int start,int end){
		return new StringBuilder(rawString.subSequence(start, end));
	}

}
