/*
 * Chooses a Downloader implementation from a DownloaderType through an equality chain. Each
 * supported type maps to one concrete class.
 */
package app.download;

import android.content.Context;

import app.error.LoggedException;
import app.util.Notifier;

public abstract class DownloaderFactory {

  public static Downloader create(Context context, Notifier notifier, DownloaderType downloaderType) {
    // A null downloaderType throws NullPointerException at this equals call.
    if(downloaderType.equals(DownloaderType.PROGRESS_DOWNLOADER)) {
      return new IndeterminateDecompressor(context, notifier);
    } else if(downloaderType.equals(DownloaderType.DOWNLOAD_MANAGER_DOWNLOADER)) {
      return new DownloadManagerDownloader(context, notifier);
    } else if(downloaderType.equals(DownloaderType.JSON_PROGRESS_DOWNLOADER)) {
      return new NotifyingDecompressor(context, notifier);
    } else {
      // The exception is only constructed and never thrown. Callers get null and must handle it.
      new LoggedException("Unsupported downloader downloaderType: " + downloaderType);
      return null;
    }
  }
}
