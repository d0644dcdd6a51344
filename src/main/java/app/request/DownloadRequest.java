/*
 * Holds what one network call needs: the target url, the reply file, the header list that
 * HttpHelper copies onto connections, and optional body, size and checksum values. url and file
 * are fixed at construction; every other field is changed through setters after it.
 */
package app.request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.base.app.request.Authentication;

/**
 * One HTTP exchange: the url, the file the reply goes to (null for a send without a reply file),
 * an optional body and the request headers.
 */
public class DownloadRequest {
	private final String url;
	private final File file;
	/**
	 * Keeps insertion order. HttpHelper applies headers in this order, so on an HttpURLConnection
	 * a later header with the same name replaces an earlier one.
	 */
	private final List<Header> headers = new ArrayList<Header>();
	private String body;
	private Object client;
	private String checksum;
	private int size;
	private Authentication authentication;

	public DownloadRequest(String url, File file) {
		this.url = url;
		this.file = file;
	}

	public DownloadRequest(String url) {
		this(url, null);
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** The live list: callers add their headers to it. */
	public List<Header> getHeaders() {
		return headers;
	}

	public void setClient(Object client) {
		this.client = client;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/** Size in bytes to expect when the server sends no Content-Length; 0 if unknown. */
	public int getExpectedSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/** Nothing sets it yet, so it is null. */
	public Authentication getAuthentication() {
		return authentication;
	}
}
