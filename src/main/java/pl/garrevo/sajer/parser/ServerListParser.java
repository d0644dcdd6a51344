/*
 * getUrl and getFile tell ResourceRequest where to fetch the list and where to keep it; the list
 * always comes from whichever server AppConfig currently names. parse turns the stored JSON into
 * two lists whose entries match by index.
 */
package pl.garrevo.sajer.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.FileUtil;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.TranslationIndex;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * The list of servers the user can pick: api/servers of the current server, kept in its instance
 * folder and read as a TranslationIndex of names and URLs, like the bundled list.
 */
public class ServerListParser implements SyncTarget {

	@Override
	public String getUrl() {

		return AppConfig.getServerApiUrl() + "/servers";
	}

	@Override
	public File getFile() {

		return new File(AppConfig.getInstanceFolder(), "servers.json");
	}

	/**
	 * Reads {"servers":[{"name","url"}]}. A missing key throws JSONException.
	 */
	@Override
	public Object parse(File file) throws Exception {

		JSONArray jServers = new JSONObject(FileUtil.readText(file)).getJSONArray("servers");
		// names and urls grow together, so index i of both lists describes the same server; for
		// example, two entries give two names and two urls in server order.
		List<String> names = new ArrayList<>();
		List<String> urls = new ArrayList<>();
		for (int a = 0; a < jServers.length(); a++) {
			JSONObject jServer = jServers.getJSONObject(a);
			// getString throws when an entry lacks name or url, so one bad entry fails the whole
			// parse.
			names.add(jServer.getString("name"));
			urls.add(jServer.getString("url"));
		}
		return new TranslationIndex(names, urls);
	}
}
