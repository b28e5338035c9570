/*
 * Describes one field by its length in characters and its parse type, and keeps a derived code
 * that each setter recomputes. Equality and hashing use only length and parse type.
 */
package com.calrovia.ble.raw;

/**
 * The Structure for single data<br/>
 *
 */
public class DataStructureSingle implements DataStructure {

	private int length = 0;
	private int parseType = 0;
	private long initCode = 0;
	
	public static final long LENGTH_MUTIPLE = 7;
	public static final long PARSE_TYPE_MUTIPLE = 19;

	/**
	 * Leaves every value at zero, which matches getInitCode(0, 0).
	 */
	public DataStructureSingle() {
	}
	
	public DataStructureSingle(int length, int parseType) {
		super();
		this.length = length;
		this.parseType = parseType;
		initCode = getInitCode(length,parseType);
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
		initCode = getInitCode(length,parseType); 
	}

	public int getParseType() {
		return parseType;
	}

	public void setParseType(int parseType) {
		this.parseType = parseType;
		initCode = getInitCode(length,parseType);
	}

	public long getInitCode() {
		return initCode;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + length;
		result = prime * result + parseType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataStructureSingle other = (DataStructureSingle) obj;
		if (length != other.length)
			return false;
		if (parseType != other.parseType)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "DataStructureSingle [length=" + length + ", parseType=" + parseType + ", initCode=" + initCode + "]";
	}

	/**
	 * Sums the squares of length times 7 and parse type times 19, in long arithmetic. Length 4 and
	 * type 2 give 28 squared plus 38 squared, 784 plus 1444, so 2228.
	 */
	public static long getInitCode(int length,int parseType){
		return length*LENGTH_MUTIPLE*(length*LENGTH_MUTIPLE)+parseType*PARSE_TYPE_MUTIPLE*(parseType*PARSE_TYPE_MUTIPLE);
	}

}
