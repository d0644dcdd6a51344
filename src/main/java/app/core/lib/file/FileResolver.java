/*
 * Uploads the bytes of a picked document in one POST and reads the new server id from the JSON
 * reply. HttpHelper opens the connection, FileUtil streams the content up and saves the reply, and
 * the saved reply is parsed back.
 */
package app.core.lib.file;

import android.content.Context;
import android.net.Uri;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.util.FileUtil;
import app.util.HttpHelper;

/**
 * Turns a picked Uri into a server file: its content is posted to the request's url with the
 * request's headers and X-File-Name (the Uri's last path segment); the reply {"id","name"} goes
 * into the request's file.
 */
public class FileResolver {
	private final Context context;

	public FileResolver(Context context) {
		this.context = context;
	}

	/** The server's id of the uploaded file, or null when the content cannot be read or sent. */
	public String resolve(DownloadRequest request, Uri uri) {
		HttpURLConnection connection = null;
		try {
			// openConnection applies the timeouts and the request's headers before the method and
			// the file name are added.
			connection = HttpHelper.openConnection(request);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("X-File-Name", uri.getLastPathSegment());
			// copy closes both streams, which completes the request body before the status is
			// read.
			FileUtil.copy(context.getContentResolver().openInputStream(uri), HttpHelper.getOutputStream(connection));
			if (HttpHelper.getResponseCode(connection) != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The reply is saved to the request's file and read back, so a request built without a
			// file fails here and yields null.
			FileUtil.copy(connection.getInputStream(), new FileOutputStream(request.getFile()));
			return new JSONObject(FileUtil.readText(request.getFile())).getString("id");
		} catch (Exception e) {
			new LoggedException(e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
