/*
 * Exposes one shared timestamp format with date, time and a numeric zone offset, built with
 * Locale.ROOT so the device locale does not change it.
 */
package app.sync;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class SyncTimeFormats {
    private static final String PREF_LAST_SYNC_TIME = "last_sync_time";
    private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);

    public static final SimpleDateFormat getIsoDateFormat() {
        return ISO_DATE_FORMAT;
    }
}
