/*
 * Describes one POST that sends a resource path to the server, keeps the reply in the user folder
 * and reads it back as a RedirectInfo. There is no getMethod override: the non-null body makes the
 * default POST.
 */
package pl.garrevo.sajer.request;

import org.json.JSONObject;

import java.io.File;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.entity.RedirectInfo;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * POST api/cross-resource with a resource path; the reply {"url"} is kept in the user folder and
 * read as a RedirectInfo.
 */
public class LessonPushQuery implements SyncTarget {

	private final String token;
	private final String path;

	public LessonPushQuery(String token, String path) {
		this.token = token;
		this.path = path;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/cross-resource";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getUserFolder(), "cross_resource.json");
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public String getBody() {
		return "{\"path\":" + JSONObject.quote(path) + "}";
	}

	@Override
	public Object parse(File file) throws Exception {
		return RedirectInfo.parse(file);
	}
}
