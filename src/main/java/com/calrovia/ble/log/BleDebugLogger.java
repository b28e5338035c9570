/*
 * Sends SDK messages to Android's Log at the priority chosen by a numeric level.
 */
package com.calrovia.ble.log;

import android.util.Log;

/**
 * The SDK's log, tagged with the class of the object that writes it: level 1 at error priority,
 * 2 at info, any other at debug
 */
public class BleDebugLogger {

	public static void printMessage(Object who, String msg, int level) {
		String tag = who != null ? who.getClass().getSimpleName() : "BleDebugLogger";
		// Anonymous classes have an empty simple name, so their full class name is used as the
		// tag.
		if (tag.length() == 0) {
			tag = who.getClass().getName();
		}
		if (level == 1) {
			Log.e(tag, msg);
		} else if (level == 2) {
			Log.i(tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}
}
