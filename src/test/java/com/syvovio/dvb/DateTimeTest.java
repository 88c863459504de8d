/*
 * Checks tofu_DateTime conversions: seconds into UTC fields, into fields shifted eight hours
 * ahead, and into strings through the accepted format patterns, with null for a pattern outside
 * them.
 */
package com.syvovio.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tofu_DateTime conversions. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {

    private static final long SECONDS = 1704070923L; // 2024-01-01 01:02:03 UTC

    @Test
    public void secondsConvertInGmtAndGmtPlus8AndToStrings() {
        tofu_DateTime t = new tofu_DateTime();
        t.miSecondsValue = SECONDS;
        t.convertSecondsToDateTime();
        assertEquals("2024-1-1 1:2:3", t.miYear + "-" + t.miMonth + "-" + t.miDay + " "
                + t.miHour + ":" + t.miMinute + ":" + t.miSecond);
        // The CA conversion adds eight hours, so 01:02:03 becomes hour 9 on the same day.
        t.convertSecondsToCADateTime();
        assertEquals(9, t.miHour);
        assertEquals(1, t.miDay);
        t.miSecondsValue = SECONDS + 16 * 3600; // 17:02:03 UTC, next day in GMT+8
        // 17:02:03 plus eight hours passes midnight, so the day rolls over to 2 and the hour to 1.
        t.convertSecondsToCADateTime();
        assertEquals(2, t.miDay);
        assertEquals(1, t.miHour);
        // ToDateTimeByString renders only the date of the last conversion, without zero padding.
        assertEquals("2024-1-2", t.ToDateTimeByString());

        t.miSecondsValue = SECONDS;
        assertEquals("2024-1-1 1:2:3", t.convertSecondsToDateTimeByString());
        // Lower- and upper-case patterns give the same fields; separators and field order follow
        // the pattern, and the numbers stay unpadded.
        assertEquals("2024-1-1 1:2:3", t.convertSecondsToDateTimeByString("yyyy-mm-dd hh:mm:ss"));
        assertEquals("2024/1/1 1:2:3", t.convertSecondsToDateTimeByString("YYYY/MM/DD HH:MM:SS"));
        assertEquals("1:2:3 1/1/2024", t.convertSecondsToDateTimeByString("HH:MM:SS DD/MM/YYYY"));
        assertEquals("2024/1/1", t.convertSecondsToDateTimeByString("YYYY/MM/DD"));
        assertEquals("2024-1-1", t.convertSecondsToDateTimeByString("YYYY-MM-DD"));
        // A pattern outside the accepted set yields null rather than a string.
        assertNull(t.convertSecondsToDateTimeByString("DD.MM.YYYY"));
    }
}
