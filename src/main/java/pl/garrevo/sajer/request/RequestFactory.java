/*
 * Builds download requests. Requests built from a context carry the client info and an auth header
 * with the session token. A request built from a queued DownloadItem reuses that item's URL, file,
 * checksum and client, and gets no auth header here.
 */
package pl.garrevo.sajer.request;

import android.content.Context;

import app.request.DownloadRequest;
import app.request.Header;

import java.io.File;

import pl.garrevo.sajer.download.CourseDownload;
import pl.garrevo.sajer.queue.DownloadItem;
import pl.garrevo.sajer.client.ClientInfo;
import pl.garrevo.sajer.sync.UserSession;

public class RequestFactory {

	public static DownloadRequest create(final Context context,
			final String url, final File file) {

		DownloadRequest request = new DownloadRequest(url, file);

		request.setClient(ClientInfo.create(context));
		request.getHeaders().add(Header.auth(UserSession.getToken(context)));

		return request;
	}

	public static DownloadRequest createForCourse(final Context context,
			final CourseDownload entry) {

		// Course downloads go through create, so they get the same client info and auth header.
		return create(context, entry.getUrl(), entry.getFile());
	}

	public static DownloadRequest createFromItem(final DownloadItem item) {

		DownloadRequest request = new DownloadRequest(item.getUrl(),
				item.getFile());
		request.setChecksum(item.getChecksum());
		request.setClient(item.getClient());
		return request;
	}

	public static DownloadRequest createFromUrl(final Context context,
			final String url) {

		// Only a URL is given, so no target file is set here.
		DownloadRequest request = new DownloadRequest(url);

		request.setClient(ClientInfo.create(context));
		request.getHeaders().add(Header.auth(UserSession.getToken(context)));

		return request;
	}
}
