/*
 * Immutable pair of an archive file and the directory it is to be extracted into.
 */
package app.request;

import java.io.File;

public class UnzipRequest {
	private final File zipFile;
	private final File targetDir;

	public UnzipRequest(File zipFile, File targetDir) {
		this.zipFile = zipFile;
		this.targetDir = targetDir;
	}

	public File getZipFile() {
		return zipFile;
	}

	public File getTargetDir() {
		return targetDir;
	}
}
