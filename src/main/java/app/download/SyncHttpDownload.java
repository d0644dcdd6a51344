/*
 * Fetches a URL with GET on the calling thread and streams the body into the request's file,
 * reporting progress in ten-percent steps. download() resets progress, opens the connection,
 * applies headers, reads the status and calls writeBody only on 200. It then compares the written
 * byte count with the expected length. A length mismatch or any exception deletes the file and
 * returns 600. Other status codes are returned unchanged.
 */
package app.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.request.Header;
import app.util.AppLog;
import app.util.FileUtil;
import app.util.HttpHelper;

public abstract class SyncHttpDownload {

  private static final String LOG_TAG = "MLIBRO_LIB";

  private static final String DOWNLOAD = "DOWNLOAD";

  protected abstract void onProgress(int percentComplete, boolean indeterminate);

  /**
   * Copies the body in chunks of up to 8192 bytes. onProgress is called when the percentage
   * reaches the next step, at most once per chunk. Example: length 1000 and chunks of 250 report
   * 25, 50, 75 and 100, with the step moving from 10 to 20, 30, 40 and 50. A contentLength of 0
   * makes the long division throw ArithmeticException, which download() turns into 600.
   */
  private long writeBody(HttpURLConnection connection, DownloadRequest downloadRequest, int contentLength)
    throws IOException {
    long writtenSumme = 0;
    byte[] buffer = new byte[8192];
    BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(downloadRequest.getFile()));
    int percentComplete = 0;
    int percentStep = 10;
    try {
      for(;;) {
        int read = inputStream.read(buffer);
        if(read == -1) {
          break;
        }
        outputStream.write(buffer, 0, read);
        writtenSumme += read;
        percentComplete = (int) ((100 * writtenSumme) / contentLength);
        // A chunk that passes several steps at once moves percentStep up by only 10. The following
        // chunks then also report until the step catches up.
        if(percentComplete >= percentStep) {
          percentStep += 10;
          onProgress(percentComplete, false);
        }
      }
    } finally {
      inputStream.close();
      // Closing the buffered output stream flushes what is left in its buffer to the file.
      outputStream.close();
    }
    return writtenSumme;
  }

  private void resetProgress() {
    onProgress(0, true);
  }

  /**
   * A null list adds no headers. setRequestProperty replaces an earlier value for the same name,
   * so with duplicate names the later header wins.
   */
  private void applyHeaders(HttpURLConnection connection, List<Header> headers) {
    if(headers != null) {
      for(Header header : headers) {
        connection.setRequestProperty(header.getName(), header.getValue());
      }
    }
  }

  public int download(DownloadRequest downloadRequest) {
    int responseCode = 0;
    String url = downloadRequest.getUrl();
    File file = downloadRequest.getFile();
    List<Header> headers = downloadRequest.getHeaders();
    HttpURLConnection connection = null;
    try {
      // Puts progress at 0, shown as indeterminate, before any network work.
      resetProgress();
      connection = HttpHelper.openConnection(url, downloadRequest);
      connection.setRequestMethod("GET");
      // Headers must be set before getResponseCode, because that call sends the request.
      applyHeaders(connection, headers);
      long requestTime = System.currentTimeMillis();
      responseCode = HttpHelper.getResponseCode(connection);
      long responseTime = System.currentTimeMillis();
      if(responseCode == HttpURLConnection.HTTP_OK) {
        AppLog.debug(
          LOG_TAG,
          "DOWNLOAD code: " + responseCode + "; time: " + (responseTime - requestTime) + "; url: " + url + "; file: "
            + file.getPath());
      } else {
        AppLog.warn(
          LOG_TAG,
          "DOWNLOAD code: " + responseCode + "; time: " + (responseTime - requestTime) + "; url: " + url + "; file: "
            + file.getPath());
      }
      // Non-200 codes skip the body entirely and are returned as received.
      if(responseCode == HttpURLConnection.HTTP_OK) {
        long writtenSumme;
        int contentLength = connection.getContentLength();
        // The server gave no Content-Length, so the size the request expects is used instead.
        if(contentLength == -1) {
          contentLength = downloadRequest.getExpectedSize();
        }
        writtenSumme = writeBody(connection, downloadRequest, contentLength);
        // Example: Content-Length 2048 with 2048 bytes written passes. If only 1500 bytes were
        // written, the file is deleted and 600 is returned.
        if(contentLength == writtenSumme) {
          AppLog.info(LOG_TAG, "DOWNLOAD size: " + writtenSumme + "/" + contentLength);
          // All is well!
        } else {
          AppLog.warn(LOG_TAG, "DOWNLOAD size: " + writtenSumme + "/" + contentLength);
          FileUtil.deleteWithLog(file, DOWNLOAD);
          responseCode = 600;
        }
      }
    } catch(Exception exception) {
      // Any exception, including one from writeBody, deletes the partial file and replaces the
      // code with 600.
      AppLog.warn(LOG_TAG, "DOWNLOAD error: " + url);
      FileUtil.deleteWithLog(file, DOWNLOAD);
      new LoggedException(exception);
      responseCode = 600;
    } finally {
      // Disconnect runs on every path. A failure while disconnecting is only logged, so the code
      // chosen above is still returned.
      try {
        if(connection != null) {
          connection.disconnect();
        }
      } catch(Exception exception) {
        new LoggedException(exception);
      }
    }
    return responseCode;
  }
}
