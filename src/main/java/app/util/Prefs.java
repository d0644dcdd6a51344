/*
 * Static access to the app's default SharedPreferences. Values are read directly and written with
 * apply, which updates memory at once and persists in the background. Set updates read a copy,
 * change it and store the copy, because the set that SharedPreferences returns must not be
 * modified.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The default SharedPreferences, the same file AppConfig reads directly.
 */
public class Prefs {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** null when the key is absent. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	/** A null value removes the key. */
	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/** A copy the caller may change while iterating, or null when the key is absent. */
	public static Set<String> getStringSet(Context context, String key) {
		Set<String> set = prefs(context).getStringSet(key, null);
		return set == null ? null : new HashSet<String>(set);
	}

	public static void addToSet(Context context, String key, String value) {
		Set<String> set = getStringSet(context, key);
		if (set == null) {
			set = new HashSet<String>();
		}
		// Adding a value that is already present leaves the set unchanged, but the set is still
		// written.
		set.add(value);
		prefs(context).edit().putStringSet(key, set).apply();
	}

	public static void removeFromSet(Context context, String key, String value) {
		Set<String> set = getStringSet(context, key);
		// Nothing is written when the key is absent or the value was not in the set.
		if (set != null && set.remove(value)) {
			prefs(context).edit().putStringSet(key, set).apply();
		}
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}
}
