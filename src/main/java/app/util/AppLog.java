/*
 * Logging front over android.util.Log. One process-wide switch gates the debug and verbose levels,
 * and the other levels always print. sendLogcat runs logcat on its own thread and returns to the
 * activity's UI thread only to start the share chooser.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;

/**
 * Wraps android.util.Log. debug and detail print only while debug logging is on. It never throws
 * and never creates a LoggedException, which logs through here.
 */
public class AppLog {
	/**
	 * volatile, so a change made by setDebug on one thread is seen by logging calls on other
	 * threads.
	 */
	private static volatile boolean debugEnabled;

	public static void setDebug(String tag, boolean enabled) {
		debugEnabled = enabled;
		Log.i(tag, "debug logging: " + enabled);
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void detail(String tag, String msg) {
		if (debugEnabled) {
			Log.v(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Dumps the logcat into file on a worker thread, then offers its text through an ACTION_SEND
	 * chooser. The text is cut to its last 100000 characters to fit in an Intent.
	 */
	public static void sendLogcat(final Activity activity, final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					file.getParentFile().mkdirs();
					// waitFor blocks this worker until logcat has finished writing, so the file is
					// complete before it is read.
					new ProcessBuilder("logcat", "-d", "-f", file.getPath()).start().waitFor();
					String text = FileUtil.readText(file);
					// Keeps the end, where the newest lines are: a 250000-character log keeps
					// characters 150000 onward.
					if (text.length() > 100000) {
						text = text.substring(text.length() - 100000);
					}
					final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
							.putExtra(Intent.EXTRA_SUBJECT, file.getName()).putExtra(Intent.EXTRA_TEXT, text);
					// startActivity must run on the UI thread, so only the chooser start is posted
					// back there.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.startActivity(Intent.createChooser(send, file.getName()));
						}
					});
				} catch (Exception e) {
					Log.w("MLIBRO_LIB", "LOGCAT error: " + e);
				}
			}
		}).start();
	}
}
