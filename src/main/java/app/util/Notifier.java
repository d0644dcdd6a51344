/*
 * Wraps a single progress notification. The builder is shared between callers, and every text or
 * progress change rebuilds and reposts it, but only between show and hide. Each instance takes its
 * own id from a process-wide counter, so several notifiers can be visible at once. On Android 8
 * and later the constructor first registers a low-importance channel named after the app.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One progress notification. Callers set its icon and title on getBuilder(); while it is shown,
 * every change is posted again. Progress calls come from worker threads.
 */
public class Notifier {
	private static final String CHANNEL_ID = "mlibro.progress";
	/**
	 * Starts at 1, and getAndIncrement is atomic, so two concurrent constructions never share an
	 * id.
	 */
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private final NotificationManagerCompat manager;
	private final NotificationCompat.Builder builder;
	private final int id = NEXT_ID.getAndIncrement();
	/**
	 * volatile, so a change made by show or hide is seen by post on another thread.
	 */
	private volatile boolean shown;
	private String itemId;

	public Notifier(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW);
			context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
		manager = NotificationManagerCompat.from(context);
		builder = new NotificationCompat.Builder(context, CHANNEL_ID).setOnlyAlertOnce(true);
	}

	public NotificationCompat.Builder getBuilder() {
		return builder;
	}

	/** The item (lesson) id the download broadcasts carry. */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}

	public void show() {
		shown = true;
		post();
	}

	public void hide() {
		shown = false;
		manager.cancel(id);
	}

	public void setText(String text) {
		builder.setContentText(text);
		post();
	}

	public void setProgress(int max, int progress, boolean indeterminate) {
		builder.setProgress(max, progress, indeterminate);
		post();
	}

	/**
	 * synchronized, so two workers cannot interleave builder.build and notify for the same id.
	 */
	private synchronized void post() {
		if (shown) {
			manager.notify(id, builder.build());
		}
	}

	public static void cancelAll(Context context) {
		NotificationManagerCompat.from(context).cancelAll();
	}
}
