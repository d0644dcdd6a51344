/*
 * Checks offline login against what an earlier online login remembered. ownServer starts a server
 * belonging to this test, stores its url() as pref_server and reinitialises AppConfig. Stopping
 * that server then leaves the app with no reachable server. The first test covers a stored, a
 * wrong and an unknown login. The second shows that an empty password stored by a deep-link login
 * does not let the user in offline.
 */
package pl.garrevo.sajer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sejer.biblioexos.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.Prefs;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.Screen1Tabs;
import pl.garrevo.sajer.sync.UserSession;
import stubs.LearningServer;

/** Logging in offline: the stored password lets in, a wrong one or an unknown user does not. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	/** A server of this test's own, stopped to take the app offline. */
	private LearningServer ownServer() throws Exception {
		// Port 0 is passed and the address is read back through url(), so the test never relies on
		// a fixed port.
		LearningServer own = LearningServer.start(0, new File("stubs/data"));
		Prefs.putString(app, "pref_server", own.url());
		// Reset and init follow the preference change so AppConfig works against the new address.
		AppConfig.resetServer(app);
		AppConfig.init(app);
		return own;
	}

	@Test
	public void storedPasswordLetsInOffline() throws Exception {
		LearningServer own = ownServer();
		// This first login is online, which is what stores the password used offline below.
		assertEquals(Screen1Tabs.class.getName(), nextActivity(loginAs("anna", "anna-pass")));
		UserSession.logout(app);
		own.stop();

		// Offline, a wrong password gets the same wrong_authorization message as online.
		assertNull(nextActivity(loginAs("anna", "wrong")));
		assertEquals(app.getString(R.string.wrong_authorization), ShadowToast.getTextOfLatestToast());
		assertEquals(Screen1Tabs.class.getName(), nextActivity(loginAs("anna", "anna-pass")));
		assertEquals("anna", UserSession.getLogin(app));
		UserSession.logout(app);
		// A user who never logged in on this device has nothing stored, so offline the attempt
		// fails with connection_problems instead.
		assertNull(nextActivity(loginAs("tomas", "tomas-pass")));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.connection_problems)));
	}

	@Test
	public void emptyPasswordStoredByADeepLinkDoesNotLetInOffline() throws Exception {
		LearningServer own = ownServer();
		assertTrue(login("ewa", "ewa-pass"));
		// The token from the password login is used to log in again by deep link; this is the
		// login that stores the empty password.
		UserSession.loginByDeeplinkToken(app, UserSession.fetchRefreshToken(app));
		assertEquals("ewa", UserSession.getLogin(app));
		UserSession.logout(app);
		own.stop();

		// An empty password must be refused even though it matches the stored one, and no user may
		// remain logged in.
		assertNull(nextActivity(loginAs("ewa", "")));
		assertNull(UserSession.getLogin(app));
	}
}
