/*
 * Contract for fetching a DownloadRequest into its file and reporting a status code.
 */
package app.download;

import app.request.DownloadRequest;

public interface Downloader {
	/** Fetches the request into its file and returns the HTTP status (600 on failure). */
	int download(DownloadRequest request);
}
