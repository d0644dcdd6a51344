/*
 * Covers what login starts: login() resets SyncGuard, logs in and collects the services the login
 * screen started, keyed by class name. The first test runs UserProfileIntentService twice with one
 * intent: the first run must renew a revoked token, the second must be skipped, as read from the
 * last MLIBRO log line. The second test checks that a debug switch keeps PlayerIntentService from
 * starting, and that pref_lesson_download set to "2" skips the mobile-data question and starts the
 * download at once.
 */
package pl.garrevo.sajer.session;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sejer.biblioexos.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.util.Prefs;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.Screen1Login;
import pl.garrevo.sajer.activity.Screen4Lesson;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.request.TableRequest;
import pl.garrevo.sajer.service.PlayerIntentService;
import pl.garrevo.sajer.service.UserProfileIntentService;
import pl.garrevo.sajer.sync.ServerCheck;
import pl.garrevo.sajer.sync.SyncGuard;
import pl.garrevo.sajer.sync.SyncManager;
import pl.garrevo.sajer.sync.UserSession;

/** After login: the daily profile check; the auto-update and download-mode switches. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest extends AppTest {

	@Test
	public void onceADaySessionIsRefreshedAndServerPinged() throws Exception {
		Intent check = login().get(UserProfileIntentService.class.getName());
		// With every token revoked, pingServer reports false; the profile service must then
		// replace the stored token.
		server.revokeTokens();
		String token = UserSession.getToken(app);
		assertFalse(ServerCheck.pingServer(app));
		Robolectric.buildIntentService(UserProfileIntentService.class, check).create().handleIntent();
		assertNotEquals(token, UserSession.getToken(app));
		assertEquals("USER_PROFILE UPDATE: success", lastLog());

		// A second run the same day leaves the token as it is and logs that no update is required.
		token = UserSession.getToken(app);
		Robolectric.buildIntentService(UserProfileIntentService.class, check).create().handleIntent();
		assertEquals(token, UserSession.getToken(app));
		assertEquals("USER_PROFILE UPDATE: not required", lastLog());
	}

	@Test
	public void switchesStopPlayerUpdateAndMobileDataQuestion() throws Exception {
		// commit writes the switch synchronously, before login reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_debug_player_disable_autoupdate", true).commit();
		assertFalse(login().containsKey(PlayerIntentService.class.getName()));

		new ResourceRequest(app, new TableRequest(UserSession.getToken(app), "101")).execute(); // as the sync does
		Lesson lesson = SyncManager.getTableRecord(app, "101", "5001");
		Intent details = new Intent(app, Screen4Lesson.class).putExtra("mlibro.key.lesson.item", lesson);
		Screen4Lesson screen = Robolectric.buildActivity(Screen4Lesson.class, details).setup().get();
		screen.findViewById(R.id.lessonDownloadButton).performClick();
		TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(app.getString(R.string.download_using_mobile_data), question.getText().toString());
		// While the question is open, no download task exists yet.
		assertNull(screen.controller.lesson.downloadTask);

		Prefs.putString(app, "pref_lesson_download", "2");
		ShadowDialog.reset();
		screen = Robolectric.buildActivity(Screen4Lesson.class, details).setup().get();
		screen.findViewById(R.id.lessonDownloadButton).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertNotNull(screen.controller.lesson.downloadTask);
		// Lets the started download run out before the test ends.
		idle(2000);
	}

	/** Logs in on the login screen; the services it started, by class name. */
	private Map<String, Intent> login() throws Exception {
		SyncGuard.reset();
		Screen1Login login = loginAs("anna", "anna-pass");
		Map<String, Intent> started = new HashMap<>();
		// Drains the login screen's started services; a second intent for the same class replaces
		// the first in the map.
		for (Intent s; (s = shadowOf(login).getNextStartedService()) != null; ) {
			started.put(s.getComponent().getClassName(), s);
		}
		return started;
	}

	private static String lastLog() {
		// Throws if nothing was logged under MLIBRO.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MLIBRO");
		return logs.get(logs.size() - 1).msg;
	}
}
