/*
 * Links files that are already uploaded to one assignment. The body is built from the attachment
 * list each time getBody is called, and the reply is read back as a raw JSONObject.
 */
package pl.garrevo.sajer.request;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import app.util.FileUtil;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.assignment.AssignmentFiles;
import pl.garrevo.sajer.data.Attachment;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * POST api/assignments/{id}/files with the list of uploaded files, {"files":[{"id","name"}]}.
 */
public class FilesUploadQuery implements SyncTarget {

	private final String token;
	private final String assignmentId;
	private final ArrayList<Attachment> attachments;

	public FilesUploadQuery(String token, String assignmentId, ArrayList<Attachment> attachments) {
		this.token = token;
		this.assignmentId = assignmentId;
		this.attachments = attachments;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/assignments/" + assignmentId + "/files";
	}

	@Override
	public File getFile() {
		// For example, assignment 7 posts to assignments/7/files and stores the reply as
		// assignment_7_files.json, apart from that assignment's own cache file.
		return new File(AppConfig.getUserFolder(), "assignment_" + assignmentId + "_files.json");
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public String getBody() {
		return AssignmentFiles.toFilesJson(attachments);
	}

	@Override
	public String getMethod() {
		// On this value, ResourceRequest sends the request through HttpDownloader.post, with the
		// body from getBody.
		return "POST";
	}

	@Override
	public Object parse(File file) throws Exception {
		return new JSONObject(FileUtil.readText(file));
	}
}
