/*
 * Fetched through ResourceRequest into player_versions.json in the instance folder; parse reads
 * the array of version strings.
 */
package pl.garrevo.sajer.reader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import app.util.FileUtil;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Option;
import pl.garrevo.sajer.model.OptionList;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * The player versions that can be installed: GET api/player/versions, {"versions":[..]}, read as
 * an OptionList of versions.
 */
public class ArchiveReader implements SyncTarget {

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/player/versions";
	}

	@Override
	public File getFile() {
		return new File(AppConfig.getInstanceFolder(), "player_versions.json");
	}

	@Override
	public Object parse(File file) throws Exception {
		final JSONArray versions = new JSONObject(FileUtil.readText(file)).getJSONArray("versions");
		final ArrayList<Option> options = new ArrayList<>();
		for (int i = 0; i < versions.length(); i++) {
			// Each version string is both arguments of Option; for example, ["a","b"] gives two
			// options in array order, and an empty array gives an empty OptionList.
			options.add(new Option(versions.getString(i), versions.getString(i)));
		}
		return new OptionList(options);
	}
}
