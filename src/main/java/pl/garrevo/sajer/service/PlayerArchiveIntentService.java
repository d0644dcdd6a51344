/*
 * Installs one chosen player version, given as an extra, on the worker thread. The result is only
 * written to the log; an intent without the extra logs "null" as the version.
 */
package pl.garrevo.sajer.service;

import android.app.IntentService;
import android.content.Intent;

import app.util.AppLog;
import pl.garrevo.sajer.sync.PlayerUpdater;

/**
 * Installs the player version the user picked from the archive.
 */
public class PlayerArchiveIntentService extends IntentService {

	public PlayerArchiveIntentService() {
		super("PlayerArchiveIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String version = intent.getStringExtra("mlibro.key.version");
		final boolean success = new PlayerUpdater(this).updatePlayerTo(true, version);
		AppLog.info("MLIBRO", "PLAYER ARCHIVE " + version + ": " + (success ? "success" : "failed"));
	}
}
