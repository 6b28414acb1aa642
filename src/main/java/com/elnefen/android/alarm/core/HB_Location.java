/*
 * getZipCode always returns null, so callers must handle null.
 */
package com.elnefen.android.alarm.core;

public class HB_Location {

	public String getZipCode() {
		return null;
	}

}
