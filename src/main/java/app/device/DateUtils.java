/*
 * Formats a Unix time given in seconds, multiplied by 1000 for Date, with a caller's
 * SimpleDateFormat pattern in the default locale.
 */
package app.device;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String formatTime(long timestamp, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(new Date(timestamp * 1000L));
    }
}
