package com.calrovia.ble.raw;

/**
 * A piece of a DataPattern
 */
public interface DataStructure {
}
