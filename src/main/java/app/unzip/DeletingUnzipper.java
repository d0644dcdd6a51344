/*
 * Extracts a zip archive named by an UnzipRequest into its target folder without reporting
 * progress, then deletes the archive whether or not extraction worked. unzip returns true only
 * when extraction finished without an exception; any exception is passed to a new LoggedException
 * and not rethrown.
 */
package app.unzip;

import app.request.UnzipRequest;
import app.error.LoggedException;
import app.util.AppLog;

import java.io.File;

public class DeletingUnzipper {

	private ZipExtractor unzipper;
		
	public DeletingUnzipper() {		

		unzipper = new ZipExtractor() {

			@Override
			protected void onProgress(int percent) {
				// do nothing				
			}
			
		};
	}
	
	private void deleteFile(File file) {
		if (file.delete()) {
			AppLog.debug("MLIBRO_LIB", "UNZIP delete_file: " + file.getName());
		} else {
			AppLog.warn("MLIBRO_LIB", "UNZIP error_delete_file: " + file.getName());
		}
	}
	
	public boolean unzip(UnzipRequest request) {
		File zipfile = request.getZipFile();
		File dest_path = request.getTargetDir();
		boolean success = false;		
				
		try {		
			AppLog.info("MLIBRO_LIB", "UNZIP file: '" + zipfile.getName() + "' to folder '" + dest_path.getPath() + "'");			
			int total_unpacked_files = unzipper.unzip(zipfile, dest_path);
			AppLog.debug("MLIBRO_LIB", "UNZIP total unpacked files: " +  total_unpacked_files);
			
			success = true;
		} catch (Exception e) {
			new LoggedException(e);
		} finally {
			// This runs on success and failure alike, so the archive is removed even after a
			// failed extraction.
			deleteFile(zipfile);
		}		
		return success;
	}	
}
