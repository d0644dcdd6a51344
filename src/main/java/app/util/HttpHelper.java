/*
 * Builds and inspects network requests from a DownloadRequest. openConnection sets 30-second
 * timeouts and the request's headers on an HttpURLConnection; openUrlConnection also stops
 * redirects, and getOutputStream prepares the connection to send a body. buildRequest copies the
 * same headers onto a DownloadManager request. The connectivity checks read the active network
 * from ConnectivityManager, and checkConnection posts a toast through the given handler when
 * offline.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sejer.biblioexos.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.request.DownloadRequest;
import app.request.Header;

public class HttpHelper {
	/**
	 * Used for both connecting and reading, so a read fails after 30 seconds without data.
	 */
	private static final int TIMEOUT_MILLIS = 30000;

	public static HttpURLConnection openConnection(DownloadRequest request) throws IOException {
		return openConnection(request.getUrl(), request);
	}

	/** Opens url with the timeouts and the request's headers set. */
	public static HttpURLConnection openConnection(String url, DownloadRequest request) throws IOException {
		// openConnection only creates the connection object, so callers can still set the method
		// and more properties before the first write or status read.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		for (Header header : request.getHeaders()) {
			connection.setRequestProperty(header.getName(), header.getValue());
		}
		return connection;
	}

	/** Like openConnection, but a redirect comes back to the caller instead of being followed. */
	public static HttpURLConnection openUrlConnection(String url, DownloadRequest request) throws IOException {
		HttpURLConnection connection = openConnection(url, request);
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	/** A 401 without a challenge header throws in HttpURLConnection; it is returned as 401. */
	public static int getResponseCode(HttpURLConnection connection) throws IOException {
		try {
			return connection.getResponseCode();
		} catch (IOException e) {
			// String.valueOf turns a null message into "null", so this check cannot throw; every
			// other IO failure is rethrown.
			if (String.valueOf(e.getMessage()).contains("authentication challenge")) {
				return HttpURLConnection.HTTP_UNAUTHORIZED;
			}
			throw e;
		}
	}

	public static OutputStream getOutputStream(HttpURLConnection connection) throws IOException {
		// setDoOutput must come before getOutputStream, otherwise the connection refuses to
		// provide a body stream.
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	public static DownloadManager.Request buildRequest(String url, DownloadRequest request) {
		DownloadManager.Request managerRequest = new DownloadManager.Request(Uri.parse(url));
		for (Header header : request.getHeaders()) {
			managerRequest.addRequestHeader(header.getName(), header.getValue());
		}
		return managerRequest;
	}

	/** When offline and showMessage is set, a toast is posted to the main thread. */
	public static boolean isOnline(Context context, boolean showMessage) {
		return checkConnection(context, new Handler(Looper.getMainLooper()), showMessage);
	}

	/** Like isOnline, with the toast posted through handler. */
	public static boolean checkConnection(Context context, Handler handler, boolean showMessage) {
		NetworkInfo info = activeNetwork(context);
		// No active network gives null info, which counts as offline.
		boolean online = info != null && info.isConnected();
		if (!online && showMessage) {
			AndroidUtils.postToast(context, handler, R.string.no_internet);
		}
		return online;
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Only cellular counts as mobile; Wi-Fi or no network gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
