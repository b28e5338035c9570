package com.calrovia.ble.protocol.pedometer.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数据类型转换器，用来转换数据类型
 * 
 * 
 */
public class DatatypeFormater {
	//固定位数的16进制数据构造
	/**
	 * 数据格式化处理，最终结果的长度必须满足参数fixedLength
	 * 
	 * @param hexValue
	 *            原始的数据
	 * 
	 * @param fixedLength
	 *            最终结果的长度
	 * @return
	 */
	public static String formatWithFixedLength(String hexValue, int fixedLength) {
		// 定义一个字符串，用来接收拼接字符串
		StringBuilder strBuilder = new StringBuilder();
		// 如果原始参数的值为空，直接返回，
		if (hexValue == null || hexValue.length() <= 0) {
			// Null or empty input yields "" even when fixedLength is positive, so no zero padding
			// is produced.
			return strBuilder.toString();
		}
		// 如果原始数据长度小于构造长度，这需要进行字符串的拼接
		if (hexValue.length() < fixedLength) {
			// 计算需要拼接字符串的个数；
			int fixedIndex = fixedLength - hexValue.length();
			// Pads on the left, so the value keeps its number: ("1a", 4) gives "001a".
			if (fixedIndex > 0) {
				for (int i = 0; i < fixedIndex; i++) {
					// 默认补全字符串为0
					strBuilder.append("0");
				}
				strBuilder.append(hexValue);
			} else {
				strBuilder.append(hexValue);
			}
		} else {
			// Input at or over fixedLength is returned unchanged, never truncated: ("12345", 4)
			// stays "12345".
			strBuilder.append(hexValue);
		}
		return strBuilder.toString();
	}
	//浮点型数据转换接口，获取四字节浮点数的16进制编码
	
	/**
     * float to hex str,【ef32】
     * @param f
     * @return
     */
    public static String floatToHexString(float f){
        // Rounds so that integer digits plus decimals total 6: 25.046 gets scale 4.
        float matchFloatWithSpecificLength = matchFloatWithSpecificLength(f,6);
        // Counted in plain notation, where a whole number below ten million still prints one
        // decimal: 3.0f gives 1.
        int targetLengthAfterDot = getFloatLengthAfterDot(matchFloatWithSpecificLength);
        //step 1:get e [ef32] 1.8 ==> -1 , 0xff
        String targetExponent   = formatWithFixedLength(Integer.toHexString(-targetLengthAfterDot&0xff), 2);
        //step 2:power up and get hex
        String mantissa = powerUpToHexString(matchFloatWithSpecificLength);
        // The mantissa is left-padded to 6 hex digits; 25.5f becomes 255, "0000ff", and the result
        // is "ff0000ff". Longer values are not trimmed.
        if(mantissa.length()<6)
        {
            mantissa = getZeros(6-mantissa.length())+ mantissa;   //16 length is 6
        }
        
        return targetExponent + mantissa;
    }
    
    /**
     * resolve XXX.XXX to xxxxxx
     * @param f
     * @return
     */
    private static String powerUpToHexString(float f)
    {
        int lengthAfterDot = getFloatLengthAfterDot(f);
        for (int i = 0; i < lengthAfterDot; i++) {
            // Float multiplication may land just off the whole number, so it is rounded after.
            f *= 10;
        }
        // A negative mantissa keeps to its three bytes, in two's complement.
        return Integer.toHexString(Math.round(f) & 0xffffff);
    }
    
    private static String getZeros(int n)
    {
        if(n>0)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) {
                sb.append("0");
            }
            return sb.toString();
        }
        return "";
    }
    
    /**
     * return length after '.'
     * 
     * @param f:
     *            50.43
     * @return
     */
    private static int getFloatLengthAfterDot(float f) {
        String floatPoint = new BigDecimal(String.valueOf(f)).toPlainString();
        if (floatPoint.contains(".")) {
            return floatPoint.length() - floatPoint.indexOf(".") - 1;
        }
        return 0;
    }

    /**
     * return length before '.'
     * 
     * @param f
     *            :0.345
     * @return 1
     */
    private static int getFloatLengthBeforeDot(float f) {
        String floatPoint = new BigDecimal(String.valueOf(f)).toPlainString();
        if (floatPoint.contains(".")) {
            // A leading minus sign is counted: -0.5 gives 2.
            return floatPoint.indexOf(".");
        }
        return 0;
    }
    
    /**
     * round up float 25.1->25.100000;25.046->25.05
     */
    private static float matchFloatWithSpecificLength(float f, int maxLength) {
        // Built from the exact binary value of the float, so HALF_UP rounds that value, not its
        // printed form.
        BigDecimal exactValue = new BigDecimal(f);
        int floatLengthBeforeDot = getFloatLengthBeforeDot(f);
        return exactValue.setScale(maxLength - floatLengthBeforeDot,
                RoundingMode.HALF_UP).floatValue();

    }
}
