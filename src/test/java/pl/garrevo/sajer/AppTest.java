package pl.garrevo.sajer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.sejer.biblioexos.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.util.Prefs;
import pl.garrevo.sajer.activity.Screen1Login;
import pl.garrevo.sajer.service.SynchroIntentService;
import pl.garrevo.sajer.sync.UserSession;
import stubs.LearningServer;

/** Base of the job tests: the replacement server in-process, pref_server pointed at it. */
public abstract class AppTest {

	/**
	 * Static because JUnit's class hooks start and stop it once for all tests of the class.
	 */
	protected static LearningServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = LearningServer.start(0, new File("stubs/data"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAtServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// FileProvider keeps its roots per process; each test has new app folders.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// Gives the device a fixed id, so anything derived from ANDROID_ID is the same in every
		// run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
		Prefs.putString(app, "pref_server", server.url());
		// Marks the first-run wizard as done, so screens built by the tests do not detour into it.
		Prefs.putString(app, "wizard.initialized", "1");
		// The app starts in French; tests read English texts.
		Prefs.putString(app, "pref_language", "en");
		// The resets come after the preferences are written, so what they read reflects this
		// test's server and language.
		AppConfig.resetServer(app);
		AppConfig.resetLanguage(app);
	}

	/**
	 * The stand-in's TLS listener on port 443, trusted by this JVM's HTTPS connections. Returns
	 * the trust it replaced.
	 */
	protected static SSLSocketFactory trustStandInTls() throws Exception {
		server.startTls(443);
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/data/tls.p12")) {
			store.load(in, "stubpass".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		SSLSocketFactory replaced = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return replaced;
	}

	protected boolean login(String user, String password) {
		return UserSession.login(app, user, password);
	}

	/**
	 * Types the login and password on a new login screen and taps its button; returns once the screen has started
	 * the next one (the tabs) or refused with its toast.
	 */
	protected static Screen1Login loginAs(String user, String password) throws InterruptedException {
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.loginButton).performClick();
		String refused = login.getString(R.string.wrong_authorization);
		// Polls for at most 200 × 50 ms, about 10 s. It stops once an activity has been started,
		// or once a toast shown after the click carries the refusal text. Any other new toast does
		// not end the wait.
		for (int i = 0; i < 200 && shadowOf(login).peekNextStartedActivity() == null
				&& (ShadowToast.shownToastCount() == toasts || !refused.equals(ShadowToast.getTextOfLatestToast())); i++)
			idle(50);
		return login;
	}

	/** Logs in and runs the synchronisation the app starts after login (course list and contents). */
	protected void loginAndSynchronize(String user, String password) throws Exception {
		assertTrue(login(user, password));
		// startCommand(0, 1) delivers the intent with no flags and start id 1; the forced-synchro
		// extra asks for a full run.
		ServiceController<SynchroIntentService> synchro = Robolectric.buildService(SynchroIntentService.class,
				new Intent("mlibro.action.synchro.all.data").putExtra("mlibro.key.synchro.force.synchro", true))
				.create().startCommand(0, 1);
		// The service works on its own thread, so the test waits 3 s while running posted
		// main-thread work, then destroys the service.
		idle(3000);
		synchro.destroy();
	}

	/** Lets background tasks finish and runs what they posted to the main thread. */
	protected static void idle(int millis) throws InterruptedException {
		// Runs millis / 50 rounds of 50 ms; 3000 gives 60 rounds, and anything under 50 gives
		// none.
		for (int i = 0; i < millis / 50; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The next activity started from this one, services left aside. */
	protected static String nextActivity(Activity activity) {
		Intent next;
		// getNextStartedActivity removes each intent it returns, so intents without a component
		// are dropped on the way and a second call moves on to later ones.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				return next.getComponent().getClassName();
			}
		}
		return null;
	}
}
