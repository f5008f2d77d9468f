/*
 * Device categories. parse lowercases the input with Locale.US and maps null or unrecognised
 * strings to unknown, e.g. "Tablet" gives tablet.
 */
package com.telteno.mobile.backend.fsio.devices;

import java.util.Locale;

public enum DeviceCategory {
	
	mobile,
	tablet,
	computer,
	laptop,
	cloud,
	unknown;
	
	public final static DeviceCategory parse(String category) {
		DeviceCategory result;
		try {
			result = valueOf(category.toLowerCase(Locale.US));
		} catch (Exception ex) {
			result = unknown;
		}
		return result;
	}
}
