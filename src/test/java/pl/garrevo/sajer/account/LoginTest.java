package pl.garrevo.sajer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.sejer.biblioexos.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.Prefs;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.Screen1Login;
import pl.garrevo.sajer.activity.Screen1Tabs;
import pl.garrevo.sajer.service.UserProfileIntentService;
import pl.garrevo.sajer.sync.ServerCheck;
import pl.garrevo.sajer.sync.UserSession;
import stubs.LearningServer;

/** Logging in (empty fields, offline with the stored password, a refused token) and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void emptyFieldsAreRefusedAndStoredPasswordLetsInOffline() throws Exception {
		LearningServer own = LearningServer.start(0, new File("stubs/data"));
		Prefs.putString(app, "pref_server", own.url());
		AppConfig.resetServer(app);
		AppConfig.init(app);
		for (String[] user : new String[][] {{"anna", ""}, {"", "anna-pass"}}) {
			assertNull(nextActivity(loginAs(user[0], user[1])));
			assertEquals(app.getString(R.string.wrong_authorization), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(Screen1Tabs.class.getName(), nextActivity(loginAs("anna", "anna-pass")));
		UserSession.logout(app);
		own.stop();

		assertNull(nextActivity(loginAs("anna", "wrong")));
		assertEquals(app.getString(R.string.wrong_authorization), ShadowToast.getTextOfLatestToast());
		assertEquals(Screen1Tabs.class.getName(), nextActivity(loginAs("anna", "anna-pass")));
		assertEquals("anna", UserSession.getLogin(app));
		UserSession.logout(app);
		assertNull(nextActivity(loginAs("tomas", "tomas-pass")));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.connection_problems)));
	}

	@Test
	public void refusedTokenIsRenewedBeforeTheProfileUpdate() throws Exception {
		loginAs("anna", "anna-pass");
		String token = UserSession.getToken(app);
		server.revokeTokens();
		assertFalse(ServerCheck.pingServer(app));

		Robolectric.buildIntentService(UserProfileIntentService.class, new Intent(app, UserProfileIntentService.class)).create().handleIntent();
		assertNotEquals(token, UserSession.getToken(app));
		assertEquals("anna", ServerCheck.fetchProfile(app).getLogin());
	}

	@Test
	public void logoutFromDrawerAsksAndOpensLogin() throws Exception {
		assertTrue(login("anna", "anna-pass"));
		Screen1Tabs tabs = Robolectric.setupActivity(Screen1Tabs.class);
		ListView drawer = tabs.findViewById(R.id.left_drawer);
		int last = drawer.getAdapter().getCount() - 1;
		shadowOf(drawer).performItemClick(last);
		ServerSettingsTest.click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(UserSession.isLoggedIn(tabs));
		assertEquals(Screen1Login.class.getName(), nextActivity(tabs));
	}
}
