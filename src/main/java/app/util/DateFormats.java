/*
 * Holds shared formatters fixed to Locale.ENGLISH, so month names and AM/PM stay in English on any
 * device locale. For 14:30:00, timeFormat gives "2:30 PM" and gpsTimeFormat gives "2:30:00 PM",
 * while slotTimeFormat reads 24-hour text.
 */
package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared display formats, used on the main thread only (SimpleDateFormat is not thread-safe).
 */
public class DateFormats {
    public static final DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
    public static final DateFormat shortDateFormat = new SimpleDateFormat("d MMM yyyy ", Locale.ENGLISH);
    public static final DateFormat dateTimeFormat = new SimpleDateFormat("d MMM yyyy h:mm a", Locale.ENGLISH);
    /** Parses the job time-slot strings, e.g. "14:30:00". */
    public static final DateFormat slotTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    public static final DateFormat gpsTimeFormat = new SimpleDateFormat("h:mm:ss a", Locale.ENGLISH);
}
