/*
 * Posts an essay text for one assignment and caches the server's reply per assignment. parse
 * returns the reply as a plain JSONObject, leaving its fields to the caller.
 */
package pl.garrevo.sajer.request;

import org.json.JSONObject;

import java.io.File;

import app.util.FileUtil;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * POST api/assignments/{id}/text with the essay text.
 */
public class TextFetchQuery implements SyncTarget {

	private final String token;
	private final String assignmentId;
	private final String text;

	public TextFetchQuery(String token, String assignmentId, String text) {
		this.token = token;
		this.assignmentId = assignmentId;
		this.text = text;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/assignments/" + assignmentId + "/text";
	}

	@Override
	public File getFile() {
		// The file name includes the assignment id, so replies for different assignments never
		// overwrite each other, as assignment_7_text.json for id 7.
		return new File(AppConfig.getUserFolder(), "assignment_" + assignmentId + "_text.json");
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public String getBody() {
		return "{\"text\":" + JSONObject.quote(text) + "}";
	}

	@Override
	public Object parse(File file) throws Exception {
		return new JSONObject(FileUtil.readText(file));
	}
}
