/*
 * Stream and file helpers for the download and request code. copy and readString close the streams
 * they are given, and text is always encoded and decoded as UTF-8. The delete and marker helpers
 * report through AppLog instead of throwing.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	private static final String LOG_TAG = "MLIBRO_LIB";

	/** Copies in to out and closes both, also on failure. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 only at end of stream. len may be smaller than the buffer, so only
			// that many bytes are written.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The nested finally closes out even when closing in throws.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/** Null-safe and never throws, for catch and finally blocks. */
	public static void deleteWithLog(File file, String tag) {
		if (file == null) {
			return;
		}
		if (file.delete()) {
			AppLog.debug(LOG_TAG, tag + " delete: " + file.getName());
		} else {
			AppLog.warn(LOG_TAG, tag + " error_delete: " + file.getName());
		}
	}

	/** Truncates file to an empty marker, which frees its space (used when the disk is full). */
	public static void writeMarker(File file, String tag) {
		try {
			// Opening a FileOutputStream without append truncates the file to zero bytes, and
			// creates the file when it is absent.
			new FileOutputStream(file).close();
			AppLog.debug(LOG_TAG, tag + " marker: " + file.getName());
		} catch (IOException e) {
			AppLog.warn(LOG_TAG, tag + " error_marker: " + file.getName());
		}
	}

	/** The UTF-8 text of file, or "" when it cannot be read. */
	public static String readText(File file) {
		try {
			return readString(new FileInputStream(file), 8192);
		} catch (IOException e) {
			AppLog.warn(LOG_TAG, "READ error: " + file + "; " + e);
			return "";
		}
	}

	/** Reads the whole stream as UTF-8 with a buffer of bufferSize bytes, and closes it. */
	public static String readString(InputStream in, int bufferSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[bufferSize];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// Decoding once at the end keeps intact a multi-byte character whose bytes span two reads.
		return out.toString("UTF-8");
	}

	/** Replaces the contents of file with text in UTF-8. */
	public static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
