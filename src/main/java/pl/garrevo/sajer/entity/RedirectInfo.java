/*
 * Can be built only through parse, since the constructor is private; parse reads the whole file as
 * text and keeps the url string.
 */
package pl.garrevo.sajer.entity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtil;

/**
 * The server's answer to a cross-resource push: the address to open.
 */
public class RedirectInfo {

	private final String url;

	private RedirectInfo(final String url) {

		this.url = url;
	}

	/**
	 * Reads {"url": "..."}. A missing url throws JSONException.
	 */
	public static RedirectInfo parse(final File file) throws JSONException {

		// For {"url":"a"} getUrl returns "a"; text that is not a JSON object also throws
		// JSONException.
		return new RedirectInfo(new JSONObject(FileUtil.readText(file)).getString("url"));
	}

	public String getUrl() {

		return url;
	}
}
