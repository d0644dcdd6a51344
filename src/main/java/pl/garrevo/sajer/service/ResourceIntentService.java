/*
 * Downloads one Book on the worker thread while a notification shows its title. Listeners learn of
 * the download through broadcasts that carry the book id. A non-OK HTTP code is reported to the
 * user as a toast posted to the main thread. The finally block always removes the pending mark and
 * sends the finished broadcast, even when the download throws.
 */
package pl.garrevo.sajer.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.sejer.biblioexos.R;

import java.net.HttpURLConnection;

import app.download.IndeterminateDecompressor;
import app.request.DownloadRequest;
import app.util.AndroidUtils;
import app.util.Notifier;
import pl.garrevo.sajer.model.Book;
import pl.garrevo.sajer.request.RequestFactory;
import pl.garrevo.sajer.sync.SyncGuard;

/**
 * Downloads a file resource (Book) into the downloads folder. The book id is pending meanwhile;
 * start, progress and finished broadcasts carry it.
 */
public class ResourceIntentService extends IntentService {

	private Handler handler;

	public ResourceIntentService() {
		super("ResourceIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final Book book = (Book) intent.getSerializableExtra("mlibro.key.resource.item");
		final String id = book.getBookId();
		// The id is marked pending before the start broadcast, so a receiver that checks SyncGuard
		// already sees the book as busy.
		SyncGuard.markPending(id);
		AndroidUtils.sendBroadcast(this, new Intent("mlibro.action.resource.downloadScoreAndState.start")
				.putExtra("mlibro.key.notify.item.id", id));

		final Notifier notifier = new Notifier(this);
		notifier.setItemId(id);
		final NotificationCompat.Builder builder = notifier.getBuilder();
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setContentTitle(book.getTitle());
		try {
			notifier.show();
			final DownloadRequest request = RequestFactory.create(this, book.getUrl(), book.getFile());
			final int code = new IndeterminateDecompressor(this, notifier).download(request);
			// Any code other than 200 is shown to the user; for a 404 the download_error format
			// gets 404 as its argument.
			if (code != HttpURLConnection.HTTP_OK) {
				final String message = String.format(getString(R.string.download_error), code);
				// The toast goes through the main-thread handler because onHandleIntent runs on
				// the IntentService worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ResourceIntentService.this, message, Toast.LENGTH_LONG).show();
					}
				});
			}
		} finally {
			notifier.hide();
			SyncGuard.unmarkPending(id);
			AndroidUtils.sendBroadcast(this, new Intent("mlibro.action.resource.downloadScoreAndState.finished")
					.putExtra("mlibro.key.notify.item.id", id));
		}
	}
}
