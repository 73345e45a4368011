// Stand-in for the B4A runtime's DateTime keywords (outside code that no registry serves), written
// from this project's callers: SimpleDateFormat patterns on the device's time zone.
package anywheresoftware.b4a.keywords;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTime {
    public static final long TicksPerMinute = 60 * 1000L;
    public static final long TicksPerDay = 24 * 60 * TicksPerMinute;
    private static String timeFormat = "HH:mm:ss";
    private static String dateFormat = "MM/dd/yyyy";

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static String getTimeFormat() {
        return timeFormat;
    }

    public static void setTimeFormat(String pattern) {
        timeFormat = pattern;
    }

    public static String getDateFormat() {
        return dateFormat;
    }

    public static void setDateFormat(String pattern) {
        dateFormat = pattern;
    }

    public static String Time(long ticks) {
        return new SimpleDateFormat(timeFormat).format(new Date(ticks));
    }

    public static long DateParse(String date) throws ParseException {
        return new SimpleDateFormat(dateFormat).parse(date).getTime();
    }

    /** The date by the date format plus the time of day by the time format. */
    public static long DateTimeParse(String date, String time) throws ParseException {
        long day = DateParse(date);
        if (time.length() == 0)
            return day;
        SimpleDateFormat timeOfDay = new SimpleDateFormat(timeFormat);
        timeOfDay.setTimeZone(TimeZone.getTimeZone("UTC"));
        return day + timeOfDay.parse(time).getTime();
    }

    public static int GetYear(long ticks) {
        return field(ticks, Calendar.YEAR);
    }

    /** 1 = Sunday to 7 = Saturday. */
    public static int GetDayOfWeek(long ticks) {
        return field(ticks, Calendar.DAY_OF_WEEK);
    }

    public static int GetDayOfYear(long ticks) {
        return field(ticks, Calendar.DAY_OF_YEAR);
    }

    private static int field(long ticks, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ticks);
        return c.get(field);
    }
}
