package app.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.util.AppLog;
import app.util.FileUtil;
import app.util.HttpHelper;

/**
 * run() is called directly from download on the same thread. Setting running to false ends the
 * copy loop after the current buffer.
 */
public abstract class HttpDownload implements Runnable {

	private static final String LOG_TAG = "MLIBRO_LIB";

	private static final String DOWNLOAD = "DOWNLOAD";

	HttpURLConnection connection;

	DownloadRequest request;

	int contentLength;

	boolean running = false;

	/**
	 * -1 means no finished copy. run() overwrites it with the byte count, then puts -1 back if
	 * cancelled is set.
	 */
	long bytesWritten = -1;

	boolean cancelled = false;

	public int download(DownloadRequest downloadRequest) {
		request = downloadRequest;
		int responseCode = 0;
		String url = request.getUrl();
		File file = request.getFile();

		try {
			resetProgress();
			connection = HttpHelper.openConnection(url, downloadRequest);
			connection.setRequestMethod("GET");
			long requestTime = System.currentTimeMillis();
			responseCode = HttpHelper.getResponseCode(connection);
			long responseTime = System.currentTimeMillis();
			if(responseCode == HttpURLConnection.HTTP_OK) {
				AppLog.debug(
						LOG_TAG,
						"DOWNLOAD code: " + responseCode + "; time: " + (responseTime - requestTime) + "; url: " + url
								+ "; file: " + file.getPath());
			} else {
				AppLog.warn(
						LOG_TAG,
						"DOWNLOAD code: " + responseCode + "; time: " + (responseTime - requestTime) + "; url: " + url
								+ "; file: " + file.getPath());
			}
			if(responseCode == HttpURLConnection.HTTP_OK) {
				contentLength = connection.getContentLength();
				// getContentLength gives -1 when the length is unknown, so the request's expected
				// size is used instead.
				if(contentLength == -1) {
					contentLength = downloadRequest.getExpectedSize();
				}
				this.run();
				// Cancellation returns -1 and keeps the partial file unless an exception follows.
				if(bytesWritten == -1) {
					AppLog.info(LOG_TAG, "DOWNLOAD canceled");
					responseCode = -1; // NOPMD assigning an immediate constant makes this assignment unnecessary in this context.
				}else {
				if(contentLength == bytesWritten) {
					AppLog.info(LOG_TAG, "DOWNLOAD size: " + bytesWritten + "/" + contentLength);
					// All is well!
				} else if(contentLength == 0) {
					// This is a case of a like broken download (but only logged)
					AppLog.warn(LOG_TAG, "DOWNLOAD size: " + bytesWritten + "/UNKNOWN");
				} else if(bytesWritten == -1) {
					System.exit(99);
				} else {
					AppLog.warn(LOG_TAG, "DOWNLOAD size: " + bytesWritten + "/" + contentLength);
					FileUtil.deleteWithLog(file, DOWNLOAD);
					// A length mismatch deletes the file and returns 600, the same code the
					// exception path returns.
					responseCode = 600;
				}
			}
			}
		} catch(Exception exception) {
			// After a cancellation, an exception only deletes the file and is not logged.
			if(responseCode == -1){
				FileUtil.deleteWithLog(file, DOWNLOAD);
			}else{
			AppLog.warn(LOG_TAG, "DOWNLOAD error: " + url);
			FileUtil.deleteWithLog(file, DOWNLOAD);
			new LoggedException(exception);
			responseCode = 600;
			}
		} finally {
			try {
				// connection stays null if openConnection threw.
				if(connection != null) {
					connection.disconnect();
				}
			} catch(Exception exception) {
				new LoggedException(exception);
			}
		}
		return responseCode;
	}

	protected abstract void onProgress(int percentComplete, boolean indeterminate);

	@Override
	public void run() {
		running = true;
		byte[] buffer = new byte[8192];
		long writtenSumme = 0;
		int percentComplete = 0;
		// Progress is reported at most once per 10 points. Example: 150000 of 1000000 bytes
		// reports 15, and the next report comes at 20 or more.
		int percentStep = 10;
		BufferedInputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
		} catch(IOException e) {
			e.printStackTrace();
			// No body to read: download() takes the exception path (file deleted, 600).
			throw new IllegalStateException(e);
		}
		BufferedOutputStream outputStream = null;
		try {
			outputStream = new BufferedOutputStream(new FileOutputStream(request.getFile()));
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			while(running) {
				// LessonController.cancelDownload interrupts the task's thread: that is the cancellation.
				if(Thread.currentThread().isInterrupted()) {
					cancelled = true;
					break;
				}
				int read = inputStream.read(buffer);
				if(read == -1) {
					break;
				}
				outputStream.write(buffer, 0, read);
				writtenSumme += read;
				// When the length is unknown (0 or negative), the percentage is skipped, which
				// also avoids dividing by zero.
				if(contentLength > 0) {
					percentComplete = (int) ((100 * writtenSumme) / contentLength);
					if(percentComplete >= percentStep) {
						percentStep += 10;
						onProgress(percentComplete, false);
						outputStream.flush();
					}
				}
			}
		} catch(Exception exception) {
			new LoggedException(exception, false);
			// A read or write that fails ends the download as failed, also when the length is
			// unknown: download() deletes the partial file and returns 600.
			throw new IllegalStateException(exception);
		}finally {
			// Each stream is closed on its own, so a failed close leaves neither open.
			try {
				inputStream.close();
			} catch(IOException e) {
				new LoggedException(e,false);
			}
			try {
				// close() flushes what is buffered before it closes the file.
				if(outputStream != null) {
					outputStream.close();
				}
			} catch(IOException e) {
				new LoggedException(e,false);
			}
		}

		running = false;
		// NOTE Default is 'cancellation', so a small hack here...
		bytesWritten = writtenSumme;
		if(cancelled) {
			bytesWritten = -1; // NOPMD assigning an immediate constant makes this assignment unnecessary in this context.
		}
	}

	private void resetProgress() {
		onProgress(0, true);
	}
}
