/*
 * Checks the app's start path under Robolectric. With the first-run flag and the chosen server
 * cleared, the login screen forwards to server choice. A tap there stores a server and returns to
 * login, and a later login screen no longer redirects. The other tests cover a wrong and a right
 * password, a logged-in start that forwards to the tabs only once, and creating the data folder
 * when getExternalFilesDir returns null.
 */
package pl.garrevo.sajer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;

import com.sejer.biblioexos.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.Prefs;
import pl.garrevo.sajer.activity.Screen0ServerChoice;
import pl.garrevo.sajer.activity.Screen1Login;
import pl.garrevo.sajer.activity.Screen1Tabs;

/** The app's start: first run, server choice, login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsServerChoiceAndTapOpensLogin() {
		// Clearing both keys puts the app back into its first-run state, which the assertion below
		// expects to send the login screen to server choice.
		Prefs.remove(app, "wizard.initialized");
		Prefs.remove(app, "pref_server");
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Screen0ServerChoice.class.getName(), next.getComponent().getClassName());

		// The choice screen is built from the very intent the login screen started, so whatever
		// that intent carries reaches it as it would in the app.
		Screen0ServerChoice choice = Robolectric.buildActivity(Screen0ServerChoice.class, next).setup().get();
		ListView list = choice.findViewById(R.id.serverChoiceListView);
		// The first row's view is taken straight from the adapter and clicked, so the list never
		// needs a layout pass.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("https://lessons.portal.example", Prefs.getString(choice, "pref_server"));
		assertEquals(Screen1Login.class.getName(), nextActivity(choice));

		// A fresh login screen, once a server is stored, must start nothing: the redirect to
		// server choice happens only on first run.
		assertNull(nextActivity(Robolectric.setupActivity(Screen1Login.class)));
	}

	@Test
	public void loginReachesTabsAndWrongPasswordStays() throws Exception {
		Screen1Login login = loginAs("anna", "wrong");
		assertEquals(login.getString(R.string.wrong_authorization), ShadowToast.getTextOfLatestToast());
		// A wrong password shows the toast and starts no screen, so the user stays on login.
		assertNull(nextActivity(login));

		login = loginAs("anna", "anna-pass");
		assertEquals(Screen1Tabs.class.getName(), nextActivity(login));
	}

	@Test
	public void loggedInStartOpensTheTabsOnce() {
		// The session exists before the screen is created, so the screen starts already logged in.
		assertTrue(login("anna", "anna-pass"));
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		assertEquals(Screen1Tabs.class.getName(), nextActivity(login));
		// A second read of the same activity's queue gives null, which proves only one Tabs intent
		// was queued.
		assertNull(nextActivity(login));
	}

	@Test
	public void foldersAreMadeWithoutSharedStorage() {
		// The wrapper makes getExternalFilesDir return null, yet initFolders must still leave
		// getDataFolder an existing directory.
		AppConfig.initFolders(new ContextWrapper(app) {
			@Override
			public File getExternalFilesDir(String type) {
				return null; // shared storage unavailable
			}
		});
		assertTrue(AppConfig.getDataFolder().isDirectory());
	}
}
