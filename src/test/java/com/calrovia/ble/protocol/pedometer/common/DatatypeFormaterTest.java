/*
 * Checks that hex is zero-padded on the left, left alone when longer and emptied for null, and
 * that floats become a signed exponent byte and three mantissa bytes.
 */
package com.calrovia.ble.protocol.pedometer.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DatatypeFormaterTest {

	@Test
	public void padsHexOnTheLeftAndEncodesFloatsAsExponentAndMantissa() {
		assertEquals("001a", DatatypeFormater.formatWithFixedLength("1a", 4));
		assertEquals("12345", DatatypeFormater.formatWithFixedLength("12345", 4));
		assertEquals("", DatatypeFormater.formatWithFixedLength(null, 4));
		// ff is -1 and 0000ff is 255, so 255 × 10^-1 = 25.5.
		assertEquals("ff0000ff", DatatypeFormater.floatToHexString(25.5f));
		assertEquals("fe0000af", DatatypeFormater.floatToHexString(1.75f));
		assertEquals("fe00001d", DatatypeFormater.floatToHexString(0.29f));
	}
}
