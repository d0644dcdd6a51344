/*
 * Each SyncTarget supplies the URL, cache file, token, body, method and parser; this class runs
 * the exchange and reads the cache. fetch calls execute, which runs exchange on the calling
 * thread, or on a new worker thread it waits for when called on the main thread. exchange picks
 * the HTTP helper from the method and turns any exception into status 600, and fetch then parses
 * whatever file is on disk.
 */
package pl.garrevo.sajer.net;

import android.content.Context;
import android.os.Looper;

import java.io.File;

import app.download.HttpDownloader;
import app.download.HttpPutter;
import app.error.LoggedException;
import app.request.DownloadRequest;
import app.request.Header;
import app.util.AppLog;
import pl.garrevo.sajer.target.SyncTarget;

/**
 * Runs the HTTP exchange a SyncTarget describes, its reply going into the target's cache file,
 * and reads that file back through the target's parser.
 */
public class ResourceRequest {

	private static final String LOG_TAG = "MLIBRO";

	private final Context context;
	private final SyncTarget target;

	public ResourceRequest(Context context, SyncTarget target) {
		this.context = context;
		this.target = target;
	}

	/**
	 * Returns the HTTP status, or 600 when the exchange failed without one. The cache file is
	 * rewritten only on a 200. Android refuses the network on the main thread (the drawer's
	 * classes and messenger items ask for a refresh token there), so there it runs on a worker
	 * and is awaited.
	 */
	public int execute() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return exchange();
		}
		// A one-element array lets the lambda hand its status back; it starts at 600, which is
		// what an interrupted wait returns if the worker has not yet stored a result.
		final int[] status = {600};
		final Thread worker = new Thread(() -> status[0] = exchange());
		worker.start();
		try {
			// join also makes the worker's write to status visible to this thread once it returns
			// normally.
			worker.join();
		} catch (InterruptedException e) {
			new LoggedException(e);
		}
		return status[0];
	}

	private int exchange() {
		try {
			final File file = target.getFile();
			// The parent folder is created first so the reply can be written even when the folder
			// does not exist yet; a null file skips this step.
			if (file != null && file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			final DownloadRequest request = new DownloadRequest(target.getUrl(), file);
			// With a null token, no auth header is added.
			if (target.getToken() != null) {
				request.getHeaders().add(Header.auth(target.getToken()));
			}
			request.setBody(target.getBody());

			final String method = target.getMethod();
			final int status;
			// The equals call on the constant also handles a null method: anything other than PUT
			// or POST, null included, is sent as GET.
			if ("PUT".equals(method)) {
				status = new HttpPutter().put(request);
			} else if ("POST".equals(method)) {
				status = new HttpDownloader().post(request);
			} else {
				status = new HttpDownloader().get(request);
			}
			AppLog.debug(LOG_TAG, "REQUEST " + method + " " + target.getUrl() + " -> " + status);
			return status;
		} catch (Exception e) {
			// Any exception, including one from the target's own getters, is logged and reported
			// as 600, so execute never throws.
			new LoggedException(e);
			return 600;
		}
	}

	/**
	 * With online true the exchange runs first. Returns the parsed cache file, or null when it is
	 * absent or cannot be parsed.
	 */
	public Object fetch(boolean online) {
		// The status from execute is ignored; whatever file exists afterwards is parsed, so fetch
		// can still return data when the exchange failed.
		if (online) {
			execute();
		}
		final File file = target.getFile();
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			return target.parse(file);
		} catch (Exception e) {
			new LoggedException(e);
			return null;
		}
	}
}
