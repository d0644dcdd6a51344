package pl.garrevo.sajer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.sejer.biblioexos.R;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.util.Prefs;
import pl.garrevo.sajer.activity.Screen0ServerChoice;
import pl.garrevo.sajer.activity.Screen1Login;
import pl.garrevo.sajer.activity.Screen1Tabs;
import stubs.LearningServer;

/** The app's start: first run, server choice, login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static LearningServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = LearningServer.start(0, new File("stubs/data"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void firstRunShowsServerChoiceAndTapOpensLogin() {
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Screen0ServerChoice.class.getName(), next.getComponent().getClassName());

		Screen0ServerChoice choice = Robolectric.buildActivity(Screen0ServerChoice.class, next).setup().get();
		ListView list = choice.findViewById(R.id.serverChoiceListView);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("https://lessons.portal.example", Prefs.getString(choice, "pref_server"));
		assertEquals(Screen1Login.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());

		Screen1Login again = Robolectric.setupActivity(Screen1Login.class);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void loginReachesTabsAndWrongPasswordStays() throws Exception {
		Screen1Login login = loginAs("anna", "wrong");
		assertEquals(login.getString(R.string.wrong_authorization), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		login = loginAs("anna", "anna-pass");
		assertEquals(Screen1Tabs.class.getName(), nextActivity(login));
	}

	static Screen1Login loginAs(String user, String password) throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
		Prefs.putString(RuntimeEnvironment.getApplication(), "pref_server", server.url());
		AppConfig.resetServer(RuntimeEnvironment.getApplication());
		Prefs.putString(RuntimeEnvironment.getApplication(), "wizard.initialized", "1");
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.onLoginButtonClick(null);
		for (int i = 0; i < 100 && !ShadowLooper.shadowMainLooper().isIdle() || i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return login;
	}

	static String nextActivity(android.app.Activity activity) {
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			if (!next.getComponent().getClassName().contains("Service")) {
				return next.getComponent().getClassName();
			}
		}
		return null;
	}
}
