/*
 * Extracts a requested zip archive while reporting progress both to a Notifier and as local
 * broadcasts tagged with the notifier's item id. A run sends a started broadcast, then progress
 * broadcasts from the extractor's callback, then a finished broadcast in the finally block, so
 * listeners receive finished even when extraction throws. The archive is then deleted whether or
 * not extraction succeeded. unzip returns true only if no exception was raised.
 */
package app.unzip;

import android.content.Context;
import android.content.Intent;

import app.request.UnzipRequest;
import app.error.LoggedException;
import app.util.AndroidUtils;
import app.util.AppLog;
import app.util.FileUtil;
import app.util.Notifier;

import java.io.File;

public class ProgressUnzipper {
	private ZipExtractor unzipper;
	private Context context;
	private String itemId;
	
	public ProgressUnzipper(final Context context, final Notifier notifier) {	
		this.context = context;
		this.itemId = notifier.getItemId();
		
		unzipper = new ZipExtractor() {
			// One intent serves every progress update, and each call overwrites its progress extra
			// before broadcasting.
			Intent intent = new Intent("mlibro.action.decompress.progress").putExtra("mlibro.key.notify.item.id", itemId);
			
			@Override
			protected void onProgress(int progress) {
				notifier.setProgress(100, progress, false);
				intent.putExtra("progress", progress);
				AndroidUtils.sendBroadcast(context, intent);					
			}
		};
	}

	public void addSkipPrefixes(String... ignore) {
		unzipper.addSkipPrefixes(ignore);		
	}
	
	public boolean unzip(UnzipRequest request) {
		File zipfile = request.getZipFile();
		File dest_path = request.getTargetDir();
		boolean success = false;
		
		try {
			// broadcast start of decompression first
			AndroidUtils.sendBroadcast(context, new Intent("mlibro.action.decompress.started").putExtra("mlibro.key.notify.item.id", itemId));
			
			AppLog.info("MLIBRO_LIB", "UNZIP file: '" + zipfile.getName() + "' to folder '" + dest_path.getPath() +"'");			
			int total_unpacked_files = unzipper.unzip(zipfile, dest_path);
			AppLog.debug("MLIBRO_LIB", "UNZIP total unpacked files: " +  total_unpacked_files);
			success = true;
		} catch (Exception e) {
			new LoggedException(e);
		} finally {	
			AndroidUtils.sendBroadcast(context, new Intent("mlibro.action.decompress.finished").putExtra("mlibro.key.notify.item.id", itemId));				
			FileUtil.deleteWithLog(zipfile, "UNZIP");			
		}
		return success;
	}
}
