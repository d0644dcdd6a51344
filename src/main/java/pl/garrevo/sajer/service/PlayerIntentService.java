package pl.garrevo.sajer.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import app.util.AppLog;
import pl.garrevo.sajer.sync.PlayerUpdater;
import pl.garrevo.sajer.sync.SyncGuard;

/**
 * Checks once a day (or whenever messages are asked for) whether a newer player exists, and
 * installs it.
 */
public class PlayerIntentService extends IntentService {

	private Handler handler;

	public PlayerIntentService() {
		super("PlayerIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	/**
	 * The order of the check matters here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		final boolean showMessage = intent.getBooleanExtra("mlibro.key.show.message", false);
		// claimPlayerSync is called first on every intent, so a request that shows a message also
		// takes the claim when it is free. That request then goes ahead even when the claim was
		// already taken.
		if (SyncGuard.claimPlayerSync() || showMessage) {
			final PlayerUpdater updater = new PlayerUpdater(this);
			if (updater.isUpdateAvailable()) {
				final boolean success = updater.updatePlayer(showMessage);
				AppLog.info("MLIBRO", "PLAYER UPDATE: " + (success ? "success" : "failed"));
			} else if (showMessage) {
				updater.showCurrentVersion(this, handler);
			}
		}
	}
}
