/*
 * Sends one assignment's status to the server as a PUT with a JSON body. The reply is neither
 * cached nor parsed, so getFile and parse both give null.
 */
package pl.garrevo.sajer.request;

import org.json.JSONObject;

import java.io.File;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * PUT api/assignments/{id}/status with the status code; nothing is stored from the reply.
 */
public class SendStatusRequest implements SyncTarget {

	private final String token;
	private final String assignmentId;
	private final String code;

	public SendStatusRequest(String token, String assignmentId, String code) {
		this.token = token;
		this.assignmentId = assignmentId;
		this.code = code;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/assignments/" + assignmentId + "/status";
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public String getBody() {
		return "{\"status\":" + JSONObject.quote(code) + "}";
	}

	@Override
	public String getMethod() {
		return "PUT";
	}

	@Override
	public Object parse(File file) {
		return null;
	}
}
