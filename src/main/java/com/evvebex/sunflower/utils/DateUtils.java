package com.evvebex.sunflower.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date helpers. The server writes times as yyyy-MM-dd'T'HH:mm:ss'Z' (UTC); the screens show and
 * compare local times as yyyy-MM-dd HH:mm:ss. Times of day are kept as minutes since midnight
 * (8:30 is 510).
 */
public class DateUtils {

    /** Date only, as the birthday picker writes it and HistoryPathActivity parses it. */
    public static final String TIME_FORMAT_3 = "yyyy-MM-dd";

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Two chat messages closer than this share one timestamp. */
    private static final long CLOSE_ENOUGH_MILLIS = 30 * 1000L;

    /**
     * yyyy-MM-dd, then optionally 'T' or ' ' and HH:mm[:ss[.fraction]], then optionally Z or an
     * offset such as +08:00 / +0800.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile(
            "^(\\d{4})-(\\d{1,2})-(\\d{1,2})"
                    + "(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?)?"
                    + "\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?$");

    /**
     * Parses a server time (yyyy-MM-dd'T'HH:mm:ss with optional fraction and Z or offset), a local
     * yyyy-MM-dd HH:mm:ss, or a bare yyyy-MM-dd. Without a zone the time is local.
     */
    public static Date stringToDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        Matcher m = DATE_PATTERN.matcher(text.trim());
        if (!m.matches()) {
            throw new ParseException("Unparseable date: \"" + text + "\"", 0);
        }
        String zone = m.group(8);
        Calendar cal;
        if (zone == null) {
            cal = Calendar.getInstance();
        } else if ("Z".equals(zone)) {
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        } else {
            String offset = zone.length() == 3 ? zone + ":00"
                    : zone.contains(":") ? zone : zone.substring(0, 3) + ":" + zone.substring(3);
            cal = Calendar.getInstance(TimeZone.getTimeZone("GMT" + offset));
        }
        cal.clear();
        cal.setLenient(false);
        cal.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
        cal.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(3)));
        if (m.group(4) != null) {
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
            cal.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
        }
        if (m.group(6) != null) {
            cal.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
        }
        if (m.group(7) != null) {
            String fraction = (m.group(7) + "00").substring(0, 3);
            cal.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
        }
        try {
            return cal.getTime();
        } catch (IllegalArgumentException e) {
            throw new ParseException("Invalid date: \"" + text + "\"", 0);
        }
    }

    /**
     * The server format, in UTC; stringToDate reads it back.
     */
    public static String dateToString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static Calendar DateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date CalendarToDate(Calendar calendar) {
        return calendar.getTime();
    }

    /**
     * Now as local yyyy-MM-dd HH:mm:ss.
     */
    public static String getNowDateToStr() {
        return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(new Date());
    }

    /**
     * A server time shown as local yyyy-MM-dd HH:mm:ss (the format of getNowDateToStr, so the
     * two compare with compareDate). Text that does not parse is returned as it is.
     */
    public static String formatDate(String serverDate) {
        try {
            return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(stringToDate(serverDate));
        } catch (ParseException e) {
            return serverDate;
        }
    }

    /**
     * True when first is later than second. Either side that does not parse gives false.
     */
    public static boolean compareDate(String first, String second) {
        try {
            return stringToDate(first).getTime() > stringToDate(second).getTime();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Minutes since midnight.
     */
    public static int formatMinToInt(int hour, int min) {
        return hour * 60 + min;
    }

    /**
     * Two times of day in minutes as "HH:mm-HH:mm", e.g. 480, 630 gives "08:00-10:30".
     */
    public static String formatTimeSection(int startMin, int endMin) {
        return formatMinutes(startMin) + "-" + formatMinutes(endMin);
    }

    private static String formatMinutes(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Age in whole years from a birthday that starts with yyyy-MM-dd; "" when there is none.
     */
    public static String getAgetFromBirthday(String birthday) {
        if (birthday == null || birthday.length() < 10) {
            return "";
        }
        Date date;
        try {
            date = stringToDate(birthday.substring(0, 10));
        } catch (ParseException e) {
            return "";
        }
        Calendar birth = DateToCalendar(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(Math.max(age, 0));
    }

    /**
     * Opens a date picker on the date already in target (or today) and writes the picked date
     * into target as yyyy-MM-dd.
     */
    public static void chooseDate(final TextView target, Context context) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(stringToDate(target.getText().toString()));
        } catch (ParseException e) {
            // No date shown yet: start on today.
        }
        DatePickerDialog dialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        target.setText(String.format(Locale.US, "%04d-%02d-%02d",
                                year, month + 1, dayOfMonth));
                    }
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Chat stamp: "HH:mm" today, "昨天 HH:mm" yesterday, otherwise "M-d HH:mm".
     */
    public static String getTimestampString(Date date) {
        if (date == null) {
            return "";
        }
        Calendar then = DateToCalendar(date);
        Calendar today = Calendar.getInstance();
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(date);
        if (isSameDay(then, today)) {
            return time;
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(then, yesterday)) {
            return "昨天 " + time;
        }
        return new SimpleDateFormat("M-d HH:mm", Locale.US).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < CLOSE_ENOUGH_MILLIS;
    }

    /**
     * Milliseconds since the epoch as local yyyy-MM-dd HH:mm:ss.
     */
    public static String longTimeToDateStringAll(long millis) {
        return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(new Date(millis));
    }

    /**
     * Today as "1" (Monday) to "7" (Sunday), the numbering of Supervision.period.
     */
    public static String getTodayWeekDayString() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return String.valueOf(day == Calendar.SUNDAY ? 7 : day - 1);
    }

    /**
     * The current time as minutes since midnight.
     */
    public static int getMinOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /**
     * The current month, 1 to 12.
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
