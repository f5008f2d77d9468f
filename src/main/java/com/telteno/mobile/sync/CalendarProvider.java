/*
 * Declares a single source of Calendar instances that implementers supply on request.
 */
package com.telteno.mobile.sync;

import java.util.Calendar;

public interface CalendarProvider {
	public Calendar getCalendar();
}
