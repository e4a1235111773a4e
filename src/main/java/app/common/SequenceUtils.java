package app.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期與時間序號工具. Dates of records are "yyyy/MM/dd".
 */
public class SequenceUtils {

    public static final String DATE_FORMAT = "yyyy/MM/dd";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * The current time as text: style 1 "yyyy/MM/dd HH:mm:ss" (a record's creation time), style 2
     * "yyyyMMdd_HHmmss" (safe in file names).
     */
    public static String generate(int style) {
        return format(new Date(), style == 2 ? "yyyyMMdd_HHmmss" : "yyyy/MM/dd HH:mm:ss");
    }

    /** The key of a day in the record table. */
    public static String toDateKey(Date date) {
        return format(date, DATE_FORMAT);
    }

    /** Today moved by offset days. */
    public static String getDayDate(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return toDateKey(c.getTime());
    }

    /** 2: the first day (Sunday) of this week, 3: its last day. */
    public static String getWeekDate(int which) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, which == 2 ? Calendar.SUNDAY : Calendar.SATURDAY);
        return toDateKey(c.getTime());
    }

    /** 2: the first day of this month, 3: its last day. */
    public static String getMonthDate(Context context, int which) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, which == 2 ? 1 : c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return toDateKey(c.getTime());
    }

    /** 2: the first day of this year, 3: its last day. */
    public static String getYearDate(int which) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_YEAR, which == 2 ? 1 : c.getActualMaximum(Calendar.DAY_OF_YEAR));
        return toDateKey(c.getTime());
    }

    /** Calendar days from then to now; 0 on the same day. */
    public static long daysBetween(long now, long then) {
        return dayNumber(now) - dayNumber(then);
    }

    public static long timeSince(long then) {
        return daysBetween(System.currentTimeMillis(), then);
    }

    public static long dayNumber(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return (millis + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }
}
