/*
 * Describes the assignment list as a server resource whose reply is cached in the user folder. A
 * sync run can read that cache through parse. The same file can also be reloaded as raw JSON
 * through load, so local edits start from what was last downloaded.
 */
package pl.garrevo.sajer.request;

import org.json.JSONObject;

import java.io.File;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.parser.AssignmentParser;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * The assignment list: GET api/assignments into the user folder, read as an AssignmentList, or
 * loaded as raw JSON for local edits.
 */
public class JsonStore implements SyncTarget {

	private final String token;

	/**
	 * Without a token, getToken returns null, so the request carries no Authorization header.
	 */
	public JsonStore() {
		this(null);
	}

	public JsonStore(String token) {
		this.token = token;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/assignments";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getUserFolder(), "assignments.json");
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public Object parse(File file) throws Exception {
		return new AssignmentParser().loadAssignments(file);
	}

	/**
	 * The stored JSON, or null when there is none.
	 */
	public JSONObject load() {
		return new AssignmentParser().readJson(getFile());
	}
}
