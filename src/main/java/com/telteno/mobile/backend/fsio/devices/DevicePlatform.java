/*
 * Platforms a device can report. parse lowercases the input with Locale.US and maps null or
 * unrecognised names to unknown.
 */
package com.telteno.mobile.backend.fsio.devices;

import java.util.Locale;

public enum DevicePlatform {
	
	android,
	ios,
	windows,
	mac,
	contentportal,
	web,
	google_picasa,
	facebook,
	dropbox,
	unknown;

	public final static DevicePlatform parse(String platform) {
		DevicePlatform result;
		try {
			result = valueOf(platform.toLowerCase(Locale.US));
		} catch (Exception ex) {
			result = unknown;
		}
		return result;
	}

	/** 
	 * contentportal is reported as "web".
	 */
	@Override
	public final String toString() {
		switch (this) {
		case contentportal:
			return "web";
			// Every other constant prints its own name, e.g. google_picasa. Because of that,
			// parsing "web" yields web, not contentportal.
			default:
				return super.toString();
		}
	}
}
