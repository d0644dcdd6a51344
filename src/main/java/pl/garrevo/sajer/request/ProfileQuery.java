/*
 * Fetches the signed-in user's profile with the given token and caches it in the user folder.
 * parse turns the cached JSON straight into a SessionUser, without a separate parser class.
 */
package pl.garrevo.sajer.request;

import org.json.JSONObject;

import java.io.File;

import app.util.FileUtil;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.data.SessionUser;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * The user's profile: GET api/profile into the user folder, read as a SessionUser.
 */
public class ProfileQuery implements SyncTarget {

	private final String token;

	public ProfileQuery(String token) {
		this.token = token;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/profile";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getUserFolder(), "profile.json");
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public Object parse(File file) throws Exception {
		// getString throws if "login" is absent, so a reply without it fails the parse, while each
		// optBoolean flag quietly becomes false when missing.
		final JSONObject json = new JSONObject(FileUtil.readText(file));
		return new SessionUser(json.getString("login"), json.optBoolean("has_classes"),
				json.optBoolean("has_assignments"), json.optBoolean("is_school_student"),
				json.optBoolean("is_school_teacher"));
	}
}
