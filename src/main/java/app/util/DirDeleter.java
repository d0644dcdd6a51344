/*
 * Empties a directory tree depth first, and optionally removes its root.
 */
package app.util;

import android.content.Context;

import java.io.File;

public class DirDeleter {

	/**
	 * Deletes everything inside dir, and dir itself when deleteSelf is set. Returns false if
	 * anything could not be deleted.
	 */
	public static boolean delete(Context context, File dir, boolean deleteSelf) {
		boolean success = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are deleted first because File.delete fails on a non-empty directory. A
				// failure is remembered, but the loop still tries the remaining children.
				success &= child.isDirectory() ? delete(context, child, true) : child.delete();
			}
		}
		if (deleteSelf) {
			success &= dir.delete();
		}
		return success;
	}
}
