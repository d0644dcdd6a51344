/*
 * Looks up one item in a JSON array by its id field, and saves JSON objects as file text.
 */
package app.core.lib.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import app.util.FileUtil;

public class JsonFiles {

	/** The item of root[arrayKey] whose itemKey + "_id" is id (e.g. "assignment_id"), or null. */
	public static JSONObject find(JSONObject root, String arrayKey, String itemKey, String id) {
		JSONArray items = root.optJSONArray(arrayKey);
		// When the key is missing or is not an array, items is null, so the loop never runs;
		// entries that are not objects are skipped.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item != null && item.optString(itemKey + "_id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	public static void write(JSONObject json, File file) throws IOException {
		FileUtil.write(file, json.toString());
	}
}
