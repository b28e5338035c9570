/*
 * Builds the layout that DataParser reads: an ordered set of tagged fields plus one block of
 * untagged items that repeats. Each tagged field keeps its length in characters and the start
 * offset it had when added. Call append for leading fields, then startLoop, the loop items and
 * finishLoop, then any further fields. totalLength grows by each accepted item once, loop items
 * included.
 */
package com.calrovia.ble.raw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DataPattern for char data<br/>
 *
 */
public class DataPattern {
	
	public static final int LOOP_TIMES_TO_END_OF_PATTERN = -1;
	
	private Map<String, DataStructure> mStructureMap = null;
	private Map<String, Integer> mStartIndexMap = null;
	
	private List<DataStructureSingle> mLoopList = null;
	
	private DataStructureSingle prev = null;
	
	private int totalLength = 0;
	private int loopTimes = 0;
	private int startLoopIndex = 0;
	private int loopLength = 0;
	private boolean loopAppending = false;
	
	
	public DataPattern() {
		super();
		mStructureMap = new HashMap<String, DataStructure>();
		mStartIndexMap = new HashMap<String, Integer>();
		mLoopList = new ArrayList<DataStructureSingle>();
	}

	/**
	 * Ignores a null tag or a length of zero or less. A tag already present is skipped without
	 * growing the length, so the first definition wins, and while looping the tag is not stored.
	 * Example: a(4) starts at 0, b(2) at 4, and a loop item after them sets the loop start to 6.
	 */
	public DataPattern append(String tag,int charLength,int type) {
		if (charLength > 0 && tag != null) {
			DataStructureSingle curr = null;
			if (loopAppending) {
				curr = new DataStructureSingle(charLength, type);
				if(mLoopList.isEmpty()){
					startLoopIndex = totalLength;
				}
				loopLength += charLength;
				mLoopList.add(curr);
			} else if (prev == null) {
				curr = new DataStructureSingle(charLength, type);
				mStructureMap.put(tag, curr);
				mStartIndexMap.put(tag, totalLength);
				prev = curr;
			} else {
				if (mStructureMap.containsKey(tag)) {
					return this;
				}
				curr = new DataStructureSingle(charLength, type);
				mStructureMap.put(tag, curr);
				mStartIndexMap.put(tag, totalLength);
				prev = curr;
			}
			totalLength += charLength;
		}
		return this;
	}
	
	/**
	 * The given instance is stored as is, so changing its length later alters parsing but not the
	 * offsets already recorded.
	 */
	public DataPattern append(String tag,DataStructureSingle structure){
		if (structure!=null) {
			int charLength = structure.getLength();
			if (charLength > 0) {
				if (loopAppending) {
					if(mLoopList.isEmpty()){
						startLoopIndex = totalLength;
					}
					loopLength += charLength;
					mLoopList.add(structure);
				} else if (prev == null) {
					// The first tagged structure starts where the pattern has got to, after any
					// loop items. Here a null tag is accepted.
					mStartIndexMap.put(tag, totalLength);
					mStructureMap.put(tag, structure);
					prev = structure;
				} else {
					if (mStructureMap.containsKey(tag)) {
						return this;
					} 
					mStructureMap.put(tag, structure);
					mStartIndexMap.put(tag, totalLength);
					prev = structure;
				}
				totalLength += structure.getLength();
			}
		}
		return this;
	}
	
	public DataPattern startLoop(int times) {
		// Takes effect only before any loop item exists. Once an item is added, later calls are
		// ignored, and appends after finishLoop go to tagged fields.
		if(mLoopList.isEmpty()){
			// The count is kept as given; -1 or below repeats to the end of the data.
			this.loopTimes = times;
			loopAppending = true;
		}
		return this;
	}
	
	public DataPattern finishLoop(){
		loopAppending = false;
		return this;
	}
	
	public int getLoopLength(){
		return this.loopLength;
	}
	
	public int getStructureLength(String key){
		DataStructureSingle targetStructure = (DataStructureSingle) this.mStructureMap.get(key);
		if(targetStructure != null){
			return targetStructure.getLength();
		}
		return 0;
	}
	
	public int getTotalLength() {
		return totalLength;
	}

	public DataStructureSingle getStructure(String key){
		return (DataStructureSingle) mStructureMap.get(key);
	}
	
	/**
	 * Unboxes the stored offset, so an unknown key throws NullPointerException.
	 */
	public int getStructureStartIndex(String key){
		return mStartIndexMap.get(key);
	}
	
	public int getStructureParseType(String key){
		DataStructureSingle structure = (DataStructureSingle) mStructureMap.get(key);
		if(structure != null){
			return structure.getParseType();
		}
		return DataParser.PARSE_TYPE_ERROR;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<DataStructureSingle> getLoopperStructures(){
		return this.mLoopList;
	}
	
	public int getLoopTimes(){
		return this.loopTimes;
	}
	
	public int getLoopStartIndex(){
		return this.startLoopIndex;
	}
	
	public boolean hasTag(String key){
		if(mStructureMap.containsKey(key)){
			return true;
		}
		return false;
	}
	 
}
