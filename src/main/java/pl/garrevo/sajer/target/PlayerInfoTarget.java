/*
 * Asks the server, without a token, for the newest player version and caches the reply in the
 * instance folder. parse wraps the version in an Option whose name and value are the same string.
 */
package pl.garrevo.sajer.target;

import org.json.JSONObject;

import java.io.File;

import app.util.FileUtil;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Option;

/**
 * The latest player version: GET api/player/latest, {"version":"x.y.z"}, read as an Option whose
 * name is the version.
 */
public class PlayerInfoTarget implements SyncTarget {

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/player/latest";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getInstanceFolder(), "player_latest.json");
	}

	@Override
	public Object parse(File file) throws Exception {
		// getString throws when "version" is missing, so a reply without it fails the parse
		// instead of giving an empty version.
		final String version = new JSONObject(FileUtil.readText(file)).getString("version");
		return new Option(version, version);
	}
}
