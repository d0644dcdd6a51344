/*
 * Opens the player archive from SettingsActivity through SettingsTest's helpers, picks the second
 * of three listed versions, confirms, and runs the PlayerArchiveIntentService the confirmation
 * started. The installed version is read back from the player.version preference and from the
 * player files in the data folder. trustStandInTls changes the process-wide default HTTPS socket
 * factory, so its result is kept and set back after each test.
 */
package pl.garrevo.sajer.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.util.Prefs;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.SettingsActivity;
import pl.garrevo.sajer.activity.SettingsPlayerArchiveActivity;
import pl.garrevo.sajer.service.PlayerArchiveIntentService;

/** Player archive: the server's version list, a pick asks, then that version comes from the storage host. */
@RunWith(RobolectricTestRunner.class)
public class PlayerArchiveTest extends AppTest {

	/**
	 * What trustStandInTls returned; restoreTls sets it back as the default after each test.
	 */
	private SSLSocketFactory defaultTls;

	@After
	public void restoreTls() {
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
	}

	@Test
	public void pickedVersionIsInstalled() throws Exception {
		defaultTls = trustStandInTls();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		SettingsTest.click(SettingsTest.fragment(settings), "pref_player_archive");
		SettingsPlayerArchiveActivity archive = (SettingsPlayerArchiveActivity) SettingsTest.open(settings, SettingsPlayerArchiveActivity.class);
		// Lets the version list arrive from the server before the list is read.
		idle(1000);
		ListView list = archive.findViewById(android.R.id.list);
		assertEquals(3, list.getCount());
		assertEquals("2.0.3 (2.0.3)", list.getItemAtPosition(1).toString());

		list.performItemClick(null, 1, 1);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Install player version 2.0.3 (2.0.3)?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirmation posted, so the install service intent has been started before
		// it is read.
		ShadowLooper.idleMainLooper();
		Intent install = shadowOf(archive).getNextStartedService();
		Robolectric.buildIntentService(PlayerArchiveIntentService.class, install).create().handleIntent();

		assertEquals("2.0.3", Prefs.getString(app, "player.version"));
		assertTrue(new File(AppConfig.getDataFolder(), "icplayer/icplayer.js").isFile());
		assertTrue(new File(AppConfig.getDataFolder(), "javascript/semi-responsive-layout-chooser.js").isFile());
	}
}
