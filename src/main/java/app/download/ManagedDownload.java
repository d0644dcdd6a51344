/*
 * Hands a download to the system DownloadManager and blocks the calling thread until it ends. It
 * polls the download's row once a second and reports progress through onProgress on every poll.
 * download() enqueues the request, prepareQuery() fixes the query and cursor column indexes for
 * that id, and waitForCompletion() polls. The result is 200 on success, otherwise the manager's
 * reason code.
 */
package app.download;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.net.HttpURLConnection;

import app.request.DownloadRequest;
import app.util.AppLog;
import app.util.FileUtil;
import app.util.HttpHelper;

public abstract class ManagedDownload {

  private static final String LOG_TAG = "MLIBRO_LIB";
  private static final String DOWNLOAD_MANAGER = "DOWNLOAD MANAGER";

  private DownloadManager downloadManager;
  /**
   * downloadId, query, the column indexes and expectedSize are overwritten by each download call.
   * One instance therefore tracks one download at a time.
   */
  private long downloadId;
  private Query query;
  private int bytesColumn;
  private int statusColumn;
  private int reasonColumn;
  private int expectedSize;

  public ManagedDownload(Context context) {
    downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
  }

  public int download(DownloadRequest downloadRequest) {
    String url = downloadRequest.getUrl();
    File file = downloadRequest.getFile();
    expectedSize = downloadRequest.getExpectedSize();
    DownloadManager.Request request = HttpHelper.buildRequest(url, downloadRequest);    
      // The destination is a file URI built from the request file's path.
      request.setDestinationUri(Uri.parse("file://" + file.getPath()));
    // The download is hidden from the downloads UI and its notification is hidden too. Progress
    // reaches the user only through onProgress.
    request.setVisibleInDownloadsUi(false);
    request.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
    downloadId = downloadManager.enqueue(request);
    prepareQuery();
    return waitForCompletion(downloadRequest);
  }

  protected abstract void onProgress(int progress, boolean indeterminate);

  private int readProgress(Cursor cursor) {
    long bytesSoFar = cursor.getLong(bytesColumn);
    // The long multiply comes before the divide. Example: 512000 of 2048000 bytes gives 25. An
    // unknown size (0) gives no percentage, so progress stays 0.
    int progress = expectedSize > 0 ? (int) (100 * bytesSoFar / expectedSize) : 0;
    AppLog.info(
      LOG_TAG,
      DOWNLOAD_MANAGER + " downloadId: " + downloadId + "; progress: " + progress + "; downloaded: " + bytesSoFar + "/"
        + expectedSize);
    return progress;
  }

  /**
   * Runs a fresh query after the loop ends to read the failure reason. It returns 0 when the row
   * is no longer present.
   */
  private int queryReason() {
    Cursor cursor = downloadManager.query(query);
    try {
      if(cursor.moveToFirst()) {
        return cursor.getInt(reasonColumn);
      } else {
        // NOTE Unknown...but process order demands a value to be set
        return 0;
      }
    } finally {
      // The finally block closes the cursor on both return paths.
      cursor.close();
    }
  }
  
  private int logStatus(Cursor cursor) {
    int status = cursor.getInt(statusColumn);
    // The switch only logs. Status values not listed pass through unchanged.
    switch(status) {
      case DownloadManager.STATUS_PENDING:
        AppLog.info(LOG_TAG, "DOWNLOAD MANAGER status: PENDING");
        break;
      case DownloadManager.STATUS_PAUSED:
        AppLog.info(LOG_TAG, "DOWNLOAD MANAGER status: PAUSED");
        break;
      case DownloadManager.STATUS_RUNNING:
        AppLog.info(LOG_TAG, "DOWNLOAD MANAGER status: RUNNING");
        break;
      case DownloadManager.STATUS_SUCCESSFUL:
        AppLog.info(LOG_TAG, "DOWNLOAD MANAGER status: SUCCESSFUL");
        break;
      case DownloadManager.STATUS_FAILED:
        AppLog.warn(LOG_TAG, "DOWNLOAD MANAGER status: FAILED");
        break;  
    }
    return status;
  }

  /**
   * Column indexes are looked up once per download and reused on every poll. If the row is missing
   * here, the indexes keep their previous values, which are 0 on a fresh instance.
   */
  private void prepareQuery() {
    query = new Query();
    query.setFilterById(downloadId);
    Cursor cursor = downloadManager.query(query);
    if(cursor.moveToFirst()) {
      bytesColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
      statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
      reasonColumn =  cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
    }
    cursor.close();
  }

  /**
   * Returns {progress, status}. Both stay 0 when the row is missing, and a status of 0 does not
   * end the polling loop.
   */
  private int[] readProgressAndStatus() {
    Cursor cursor = downloadManager.query(query);
    int status = 0;
    int progress = 0;
    if(cursor.moveToFirst()) {
      progress = readProgress(cursor);
      status = logStatus(cursor);
    }
    cursor.close();
    return new int[] {progress, status};
  }

  private int waitForCompletion(DownloadRequest downloadRequest) {
    String url = downloadRequest.getUrl();
    File file = downloadRequest.getFile();
    AppLog.debug(LOG_TAG, DOWNLOAD_MANAGER + " url: " + url + "; file: " + file.getPath());
    int status = 0;
    // The loop ends only on FAILED or SUCCESSFUL. PENDING, PAUSED, RUNNING and a missing row all
    // keep it polling.
    while(status != DownloadManager.STATUS_FAILED && status != DownloadManager.STATUS_SUCCESSFUL) {
      int[] progressAndStatus = readProgressAndStatus();
      int progress = progressAndStatus[0];
      // Called on every poll, even when the percentage has not changed. The last poll's value is
      // reported before the loop exits.
      onProgress(progress, false);
      status = progressAndStatus[1];
      SystemClock.sleep(1000);
    }
    // cleanup
    if(status == DownloadManager.STATUS_FAILED) {
      // The file is removed only on failure. A successful download leaves it in place.
      FileUtil.deleteWithLog(file, DOWNLOAD_MANAGER);
    }
    // Example: success gives 200 (HTTP_OK). A failure returns whatever queryReason reads, or 0 if
    // the row is gone.
    int code = status == DownloadManager.STATUS_SUCCESSFUL ? HttpURLConnection.HTTP_OK : queryReason();
    AppLog.debug(LOG_TAG, DOWNLOAD_MANAGER + " code: " + code);
    return code;
  }
  
}
