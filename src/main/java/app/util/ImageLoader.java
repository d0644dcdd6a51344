/*
 * A single shared loader that puts an image on an ImageView. When the cached file exists it is
 * decoded directly on the caller's thread. Otherwise the image is downloaded on one of two pool
 * threads, and the bitmap comes back through the main-thread handler. The view's tag holds the url
 * of its latest request, and displayResource clears it so that a late download no longer lands on
 * that view.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.RedirectingDownloader;
import app.request.DownloadRequest;

/**
 * Shows images cached in the request's file; a missing file is downloaded on a worker thread
 * first. The view is tagged with the url, so a recycled row keeps only its latest image.
 */
public class ImageLoader {
	private static ImageLoader instance;

	private final Handler mainHandler;
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	private ImageLoader(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	public void load(final DownloadRequest request, final ImageView view) {
		final String url = request.getUrl();
		final File file = request.getFile();
		view.setTag(url);
		if (file.exists()) {
			view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				new RedirectingDownloader().downloadFollowingRedirect(request, true);
				final Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread when the bitmap arrives: if the view was
						// reused for another url in the meantime, this result is dropped.
						if (bitmap != null && url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public void displayResource(int resId, ImageView view) {
		view.setTag(null);
		view.setImageResource(resId);
	}
}
