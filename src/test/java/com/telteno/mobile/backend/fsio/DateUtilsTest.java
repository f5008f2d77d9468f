/*
 * Checks the date helpers against fixed instants: every accepted server layout (bare date,
 * seconds, milliseconds, microseconds and an HTTP date) parsed in UTC, an ISO text formatted from
 * a Date that parses back to the same millisecond, and the lenient parse that falls back to the
 * epoch.
 */
package com.telteno.mobile.backend.fsio;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

    // 2015-03-04T05:06:07.123Z
    private static final long MILLIS = 1425445567123L;

    @Test
    public void parsesEachServerLayoutInUtc() throws Exception {
        // A bare date is midnight UTC: 1425427200000 is MILLIS less 5 h 6 min 7.123 s, that is
        // less 18367123 ms.
        assertEquals(1425427200000L, DateUtils.parseIsoDate("2015-03-04").getTime());
        assertEquals(MILLIS - 123, DateUtils.parseIsoDate("2015-03-04T05:06:07Z").getTime());
        assertEquals(MILLIS, DateUtils.parseIsoDate("2015-03-04T05:06:07.123Z").getTime());
        // microseconds: the last three digits are dropped
        assertEquals(MILLIS, DateUtils.parseIsoDate("2015-03-04T05:06:07.123456Z").getTime());
        assertEquals(MILLIS - 123, DateUtils.parseHttpDate("Wed, 04 Mar 2015 05:06:07 +0000").getTime());
    }

    @Test
    public void formattedDateParsesBack() throws Exception {
        final String iso = DateUtils.formatIso(new Date(MILLIS));
        // The milliseconds are padded with three zeros to six fractional digits, the microsecond
        // layout the parser truncates back.
        assertEquals("2015-03-04T05:06:07.123000Z", iso);
        assertEquals(MILLIS, DateUtils.parseIsoDate(iso).getTime());
    }

    @Test
    public void emptyZeroOrMalformedDateIsEpoch() {
        assertEquals(0L, DateUtils.parseDateOrEpoch("").getTime());
        assertEquals(0L, DateUtils.parseDateOrEpoch("0").getTime());
        assertEquals(0L, DateUtils.parseDateOrEpoch("not a date at all").getTime());
    }
}
