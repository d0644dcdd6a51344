/*
 * Wraps a ManagedDownload so it can be used as a Downloader. Each progress callback updates the
 * notifier and broadcasts the percentage. download() sends one broadcast before the blocking
 * managed download and another after it. Every broadcast carries the notifier's item id, which is
 * read once in the constructor.
 */
package app.download;

import android.content.Context;
import android.content.Intent;

import app.request.DownloadRequest;
import app.util.AndroidUtils;
import app.util.Notifier;

public class DownloadManagerDownloader implements Downloader {

  private static final String DOWNLOAD_PROGRESS = "mlibro.action.download.progress";
  private static final String DECOMPRESS_STARTED = "mlibro.action.decompress.started";
  private static final String DECOMPRESS_FINISHED = "mlibro.action.decompress.finished";
  private static final String NOTIFY_ITEM_ID = "mlibro.key.notify.item.id";
  private static final String PROGRESS = "progress";
  
  private Context context;
  private ManagedDownload manager;
  private String notifyItemId;
    
  public DownloadManagerDownloader(Context context, Notifier notifier) {
    this.context = context;
    this.notifyItemId = notifier.getItemId();
    manager = new ManagedDownload(context) {
      // One Intent is reused for every progress callback. Each putExtra replaces the previous
      // progress value, so each broadcast carries the latest percentage.
      private Intent intent = new Intent(DOWNLOAD_PROGRESS).putExtra(NOTIFY_ITEM_ID, notifyItemId);
      
      @Override
      protected void onProgress(int progress, boolean indeterminate) {
        // The maximum is fixed at 100 because the progress values are percentages.
        notifier.setProgress(100, progress, indeterminate);
        AndroidUtils.sendBroadcast(context, intent.putExtra(PROGRESS, progress));
      }
    };
  }
  
  @Override
  public int download(DownloadRequest downloadRequest) {
    // Sent before the call that blocks until the download ends.
    AndroidUtils.sendBroadcast(context, new Intent(DECOMPRESS_STARTED).putExtra(NOTIFY_ITEM_ID, notifyItemId));
    int responseCode = manager.download(downloadRequest);
    // Sent whatever the returned code is. It is skipped only if manager.download throws.
    AndroidUtils.sendBroadcast(context, new Intent(DECOMPRESS_FINISHED).putExtra(NOTIFY_ITEM_ID, notifyItemId));
    return responseCode;
  }
  
}
