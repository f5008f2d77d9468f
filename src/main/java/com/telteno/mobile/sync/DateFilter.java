/*
 * Builds a BETWEEN condition over a millisecond timestamp column from a chosen date option or
 * explicit start and end dates. appendClause resolves the lower bound first (start date moved to
 * midnight, or today, yesterday or the first of the month from the current time), then the upper
 * bound (end of today, end of yesterday, the given end date or Long.MAX_VALUE), and writes both as
 * epoch milliseconds. The filter is active for every option except ANY_DATE.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.sync.cache.SelectableItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import junit.framework.Assert;

public final class DateFilter extends SelectableItem {

	/**
	 * Column compared against the bounds; checked non-null at construction and inserted into the
	 * SQL as given.
	 */
	private final String columnName;
	private DateFilterOption option = DateFilterOption.FILTER_OPTION_ANY_DATE;
	private Date startDate;
	private Date endDate;

	public DateFilter(String columnName) {
		Assert.assertNotNull(columnName);
		this.columnName = columnName;
	}

	public final void setOption(DateFilterOption option) {
		this.option = option;
	}

	public final void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Moves the calendar to 12:00:00.000 AM of its current day; HOUR is the 12-hour field, so
	 * AM_PM must be reset too, e.g. 3:45 PM becomes midnight of the same date.
	 */
	private static void truncateToDay(GregorianCalendar calendar) {
		calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.AM);
		calendar.set(GregorianCalendar.HOUR, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
	}

	public final void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Override
	public final void appendClause(StringBuilder out) {
		final StringBuilder sql = new StringBuilder();
		sql.append("((");
		final String name = columnName;

		Date sd = null;
		Date ed = null;

		// An explicit start date, or any of the exact-period and relative day/month options, takes
		// startDate and moves it to midnight so the whole first day is included.
		if (startDate != null || option == DateFilterOption.FILTER_OPTION_EXACT_TIME_PERIOD || option == DateFilterOption.FILTER_OPTION_RELATIVE_DAY
				|| option == DateFilterOption.FILTER_OPTION_RELATIVE_MONTH) {
			final Date d = startDate;
			final GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(d);
			truncateToDay(calendar);
			sd = calendar.getTime();
		} else {
			if (startDate != null) {
				sd = this.startDate;
			} else {
				// Without a start date the lower bound starts at today's midnight: kept for TODAY,
				// one day earlier for YESTERDAY, day 1 of this month for EARLIER_THIS_MONTH.
				final GregorianCalendar calendar = new GregorianCalendar();
				truncateToDay(calendar);
				switch (option) {
				case FILTER_OPTION_YESTERDAY:
					calendar.add(GregorianCalendar.DATE, -1);
					truncateToDay(calendar);
					break;

				case FILTER_OPTION_EARLIER_THIS_MONTH:
					calendar.set(GregorianCalendar.DATE, 1);
					truncateToDay(calendar);
					break;

				// $CASES-OMITTED$
				default:
				}
				sd = calendar.getTime();
			}
		}

		// TODAY leaves the top open with Long.MAX_VALUE, so anything from midnight today onward
		// matches.
		if (option == DateFilterOption.FILTER_OPTION_TODAY) {
			ed = new Date(Long.MAX_VALUE);
		} else if (endDate != null || option == DateFilterOption.FILTER_OPTION_EXACT_TIME_PERIOD || option == DateFilterOption.FILTER_OPTION_RELATIVE_DAY
				|| option == DateFilterOption.FILTER_OPTION_RELATIVE_MONTH) {
			// Here endDate is used as given, not moved to the end of its day; when it is null the
			// upper bound is written as 1.
			ed = endDate;
		} else {
			if (endDate != null) {
				ed = this.endDate;
			} else {
				// Otherwise the upper bound is 11:59:59.999 PM today.
				final GregorianCalendar calendar = new GregorianCalendar();
				calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.PM);
				calendar.set(GregorianCalendar.HOUR, 11);
				calendar.set(GregorianCalendar.MINUTE, 59);
				calendar.set(GregorianCalendar.SECOND, 59);
				calendar.set(GregorianCalendar.MILLISECOND, 999);
				switch (option) {
				case FILTER_OPTION_YESTERDAY:
					// Subtracting 86,400,000 ms (24 hours) ends the range at the last millisecond
					// of yesterday.
					calendar.setTimeInMillis(calendar.getTimeInMillis() - 86400000L);
					break;

				// $CASES-OMITTED$
				default:
				}
				ed = calendar.getTime();
			}
		}

		// A missing bound becomes the literal 1, e.g. no start date and no end date give "((1 AND
		// 1))", which SQLite treats as true; with both set the text is "((col BETWEEN <start ms>
		// AND <end ms>))".
		if (sd != null) {
			sql.append(name).append(" BETWEEN ").append(sd.getTime());
		} else {
			sql.append("1");
		}

		sql.append(" AND ");

		if (ed != null) {
			sql.append(ed.getTime());
		} else {
			sql.append("1");
		}

		sql.append("))");
		out.append(sql.toString());
	}

	@Override
	public final boolean isEnabled() {
		return option != DateFilterOption.FILTER_OPTION_ANY_DATE;
	}

	/**
	 * Only disabling has an effect, resetting to ANY_DATE; setEnabled(true) leaves the current
	 * option unchanged.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		if (!enabled) {
			option = DateFilterOption.FILTER_OPTION_ANY_DATE;
		}
	}

	/**
	 * Relative month and day options are labeled from startDate in the default locale, as full
	 * month name plus year or as full weekday name; the rest use the option's string resource.
	 */
	@Override
	public final String getLabel(Context context) {
		if (option.equals(DateFilterOption.FILTER_OPTION_RELATIVE_MONTH)) {
			return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(startDate);

		} else if (option.equals(DateFilterOption.FILTER_OPTION_RELATIVE_DAY)) {
			return new SimpleDateFormat("EEEE", Locale.getDefault()).format(startDate);

		} else {
			return option.getLabel(context);
		}
	}

}
