/*
 * Formats and compares dates as text with fixed US-locale patterns. Each call builds a new
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** The current time for the modified-date attributes, e.g. "2024-05-10 14:03:59". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Reformats a "yyyy-MM-dd" date into outPattern; "" for null or an unreadable date. */
	public static String format(String outPattern, String date) {
		try {
			Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
			return new SimpleDateFormat(outPattern, Locale.US).format(parsed);
		} catch (ParseException | NullPointerException e) {
			return "";
		}
	}

	/** The sign of (date - now); an unreadable date counts as future (1). */
	public static int compareToNow(String date, String inPattern) {
		try {
			Date parsed = new SimpleDateFormat(inPattern, Locale.US).parse(date);
			// Date.compareTo returns -1, 0 or 1, so a past date gives -1.
			return parsed.compareTo(new Date());
		} catch (ParseException | NullPointerException e) {
			return 1;
		}
	}

	/** Seconds as "mm:ss", or "h:mm:ss" from one hour on; 0 gives "00:00". */
	public static String formatTime(long seconds) {
		// For 3725 seconds: hours is 1, minutes is 62 % 60 = 2 and secs is 5, giving "1:02:05";
		// 125 seconds gives "02:05".
		long hours = seconds / 3600;
		long minutes = seconds / 60 % 60;
		long secs = seconds % 60;
		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
				: String.format(Locale.US, "%02d:%02d", minutes, secs);
	}
}
