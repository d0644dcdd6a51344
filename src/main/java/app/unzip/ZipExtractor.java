/*
 * Extracts each entry of a zip file into a target folder. It skips entries whose names start with
 * any registered prefix, and entries whose canonical path falls outside the folder. Subclasses
 * receive progress through onProgress: 0 at the start, then roughly every 10 percent of the
 * archive's file size, measured by the compressed sizes of entries processed so far. unzip returns
 * the number of entries seen, skipped ones included.
 */
package app.unzip;

import app.util.AppLog;
import app.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ZipExtractor {
	
	private ArrayList<String> skipPrefixes;
	
	public ZipExtractor() {
		skipPrefixes = new ArrayList<String>();
	}
	
	public void addSkipPrefixes(String... ignore) {
		for (String str : ignore) {
			skipPrefixes.add(str);			
		}		
	}

	private void ensureDirectory(File path) {
		if (!path.exists()) {
			path.mkdirs();
		}
	}
	
	
	private boolean isSkipped(ZipEntry zipEntry) {
		for (String prefix : skipPrefixes) {
			if(zipEntry.getName().startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
	
	private void resetProgress() {
		onProgress(0);
	}
	
	public int unzip(File zipFile, File targetPath) throws IOException {
		resetProgress();
		ensureDirectory(targetPath);
		
		ZipFile zip = new ZipFile(zipFile);		
		long zipSize = zipFile.length();
		long processedSize = 0;
		int step = 10;		
		int nextPercent = step;
		int count = 0;
		try {	
			
			AppLog.debug("MLIBRO_LIB", "UNZIP total files to unpack: " +  zip.size());				
			
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {	

				ZipEntry zipEntry = entries.nextElement();
				if (!isSkipped(zipEntry)) {
					File file = new File(targetPath, zipEntry.getName());
					// entries that would land outside the target folder are not extracted
					if (file.getCanonicalPath().startsWith(targetPath.getCanonicalPath() + File.separator)) {
						if (zipEntry.isDirectory()) {
							file.mkdirs();
						} else {
							file.getParentFile().mkdirs(); // ensure directory is there
							FileUtil.copy(zip.getInputStream(zipEntry), new FileOutputStream(file));
						}
					}
				}
				++count;				
				processedSize += zipEntry.getCompressedSize();
				// Example: in a 1000-byte archive, entries totalling 250 compressed bytes give
				// percent 25, which passes nextPercent 10, so onProgress(25) fires and nextPercent
				// becomes 20; the threshold rises by only one step per entry.
				int percent = (int) (processedSize * 100 / zipSize); 
				if(percent >= nextPercent) {					
					nextPercent += step;
					onProgress(percent);
				}								
			}		

		} finally {	
			zip.close();				
		}
		
		return count;
	}
	
	protected abstract void onProgress(int percent);	
}
