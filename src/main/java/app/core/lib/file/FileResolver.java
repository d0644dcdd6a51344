package app.core.lib.file;

import android.content.Context;
import android.net.Uri;

import java.io.FileOutputStream;

import app.error.LoggedException;
import app.request.DownloadRequest;
import app.util.FileUtil;

/**
 * Turns a picked Uri into a local path: a file:// Uri is its own path, any other content is
 * copied into the request's file.
 */
public class FileResolver {
	private final Context context;

	public FileResolver(Context context) {
		this.context = context;
	}

	/** The local path, or null when the content cannot be copied. */
	public String resolve(DownloadRequest request, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			FileUtil.copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(request.getFile()));
			return request.getFile().getPath();
		} catch (Exception e) {
			new LoggedException(e);
			return null;
		}
	}
}
