/*
 * getUrl, getFile and getToken drive ResourceRequest. parse and load both read the same cached
 * file through SubmissionParser, one as a Submission and the other as raw JSON.
 */
package pl.garrevo.sajer.request;

import org.json.JSONObject;

import java.io.File;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.parser.SubmissionParser;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * The submission of one assignment: GET api/assignments/{id} into the user folder, read as a
 * Submission, or loaded as raw JSON for local edits.
 */
public class AssignmentStore implements SyncTarget {

	private final String token;
	private final String assignmentId;

	public AssignmentStore(String token, String assignmentId) {
		this.token = token;
		this.assignmentId = assignmentId;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/assignments/" + assignmentId;
	}

	@Override
	public File getFile() {
		// There is one cache file per assignment, shared with every subclass; for example, id 7
		// gives assignment_7.json.
		return new File(AppConfig.getUserFolder(), "assignment_" + assignmentId + ".json");
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public Object parse(File file) throws Exception {
		return new SubmissionParser().loadSubmission(file);
	}

	/**
	 * The stored JSON, or null when there is none.
	 */
	public JSONObject load() {
		// Reads the file directly with no network call, so it sees only what the last exchange
		// stored.
		return new SubmissionParser().readJson(getFile());
	}
}
