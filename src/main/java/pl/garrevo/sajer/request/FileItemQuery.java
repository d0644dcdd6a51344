/*
 * Serves both as a SyncTarget for ResourceRequest and as a DownloadItem; parse returns the reply
 * as a raw JSONObject.
 */
package pl.garrevo.sajer.request;

import org.json.JSONObject;

import java.io.File;

import app.util.FileUtil;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.client.ClientInfo;
import pl.garrevo.sajer.queue.DownloadItem;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * Upload of one file to api/files; the reply {"id","name"} is kept in the user folder.
 */
public class FileItemQuery implements SyncTarget, DownloadItem {

	private final String token;

	public FileItemQuery(String token) {
		this.token = token;
	}

	@Override
	public String getUrl() {
		return AppConfig.getServerApiUrl() + "/files";
	}

	@Override
	public File getFile() {
		// Every instance uses this same file name, so read the reply to one upload before another
		// upload starts.
		return new File(AppConfig.getUserFolder(), "file_upload.json");
	}

	@Override
	public String getToken() {
		return token;
	}

	/**
	 * No checksum is known before the upload.
	 */
	@Override
	public String getChecksum() {
		return null;
	}

	@Override
	public Object getClient() {
		// A new ClientInfo is created from the application context on every call.
		return ClientInfo.create(AppConfig.getContext());
	}

	@Override
	public Object parse(File file) throws Exception {
		return new JSONObject(FileUtil.readText(file));
	}
}
