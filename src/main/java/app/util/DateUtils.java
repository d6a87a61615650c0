package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the server and the local tables hold them: timestamps in ISO 8601
 * ("2021-03-04T05:06:07.000Z", "2021-03-04T05:06:07+01:00"), days as "yyyy-MM-dd".
 */
public final class DateUtils {

    /**
     * XXX writes "Z" in UTC and an offset such as "+01:00" elsewhere. No milliseconds are written.
     */
    private static final String TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            TIMESTAMP,
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private DateUtils() {
    }

    /** The current time as a timestamp, for createdAt and updatedAt. */
    public static String now() {
        // A new format is made per call because SimpleDateFormat is not thread-safe. The offset is
        // the device's time zone.
        return new SimpleDateFormat(TIMESTAMP, Locale.ROOT).format(Calendar.getInstance().getTime());
    }

    /** A server or local timestamp as a Calendar, or null if it is not one. */
    public static Calendar toCalendar(String value) {
        if (value == null) {
            return null;
        }
        // Order matters because parse reads only a leading match: "yyyy-MM-dd" would accept any
        // timestamp as just its day, so longer patterns go first. Patterns without an offset read
        // the time in the device's zone.
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
            format.setLenient(false);
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(value));
                return calendar;
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static Calendar parseCalendar(String value) {
        return toCalendar(value);
    }

    public static Calendar parseDate(String value) {
        return toCalendar(value);
    }

    /** A day as the audits and actions store it. */
    public static String formatDate(Calendar calendar) {
        // Formatted in the device's time zone, not the calendar's own.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(calendar.getTime());
    }

    public static String format(Calendar calendar) {
        return formatDate(calendar);
    }
}
