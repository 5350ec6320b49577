package com.evvebex.sunflower.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The date rules: age from a birthday, the server's time format against local times, times of day in minutes. */
public class DateUtilsTest {

    private TimeZone saved;

    @Before
    public void inBeijing() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void ageCountsWholeYearsUpToTheBirthday() {
        LocalDate today = LocalDate.now();
        assertEquals("10", DateUtils.getAgetFromBirthday(today.minusYears(10).toString()));
        assertEquals("9", DateUtils.getAgetFromBirthday(today.minusYears(10).plusDays(1).toString()));
        // the server's form of a birthday
        assertEquals("10", DateUtils.getAgetFromBirthday(today.minusYears(10) + "T00:00:00Z"));
        assertEquals("0", DateUtils.getAgetFromBirthday(today.plusYears(1).toString()));
        assertEquals("", DateUtils.getAgetFromBirthday(null));
        assertEquals("", DateUtils.getAgetFromBirthday("2010-02-30"));
    }

    @Test
    public void serverTimesReadBackAndCompareWithLocalTimes() throws Exception {
        Date date = new Date(1457138096000L);
        assertEquals("2016-03-05T00:34:56Z", DateUtils.dateToString(date));
        assertEquals(date, DateUtils.stringToDate(DateUtils.dateToString(date)));
        assertEquals(date, DateUtils.stringToDate("2016-03-05T08:34:56+08:00"));
        assertEquals(date, DateUtils.stringToDate("2016-03-05T08:34:56+0800"));
        assertEquals(new Date(1457138096789L), DateUtils.stringToDate("2016-03-05T00:34:56.789Z"));
        assertEquals(date, DateUtils.stringToDate("2016-03-05 08:34:56"));

        assertEquals("2016-03-05 08:34:56", DateUtils.formatDate("2016-03-05T00:34:56Z"));
        assertEquals("2016-03-05 08:34:56", DateUtils.longTimeToDateStringAll(date.getTime()));
        assertEquals("刚才", DateUtils.formatDate("刚才"));
        assertTrue(DateUtils.compareDate("2016-03-05T00:34:57Z", "2016-03-05 08:34:56"));
        assertFalse(DateUtils.compareDate("2016-03-05 08:34:56", "2016-03-05T00:34:56Z"));
        assertFalse(DateUtils.compareDate("刚才", "2016-03-05 08:34:56"));
    }

    @Test
    public void timesOfDayAreMinutesSinceMidnight() {
        assertEquals(510, DateUtils.formatMinToInt(8, 30));
        assertEquals("08:00-10:30", DateUtils.formatTimeSection(480, 630));
    }

    @Test
    public void chatStampsSayTodayYesterdayOrTheDate() {
        LocalDate today = LocalDate.now();
        assertEquals("08:05", DateUtils.getTimestampString(at(today, 8, 5)));
        assertEquals("昨天 23:59", DateUtils.getTimestampString(at(today.minusDays(1), 23, 59)));
        LocalDate older = today.minusDays(2);
        assertEquals(older.getMonthValue() + "-" + older.getDayOfMonth() + " 00:00",
                DateUtils.getTimestampString(at(older, 0, 0)));
    }

    private static Date at(LocalDate day, int hour, int minute) {
        return Date.from(day.atTime(hour, minute).atZone(TimeZone.getDefault().toZoneId()).toInstant());
    }
}
