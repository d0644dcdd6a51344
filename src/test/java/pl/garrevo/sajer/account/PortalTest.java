/*
 * Exercises the login screen and deep links against a portal reached over TLS on port 443 under
 * two host names. Class setup installs the test trust from the AppTest helper and keeps the
 * default socket factory it returns, and teardown puts that factory back. Before each test
 * pref_server is set to the built-in portal and AppConfig is reinitialised. openLink drives
 * Screen1Deeplink through its timed waits by advancing the main looper while also sleeping in real
 * time, so the sync on another thread can finish.
 */
package pl.garrevo.sajer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sejer.biblioexos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.util.Prefs;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.AssignmentsFragment;
import pl.garrevo.sajer.activity.Screen1Deeplink;
import pl.garrevo.sajer.activity.Screen1Login;
import pl.garrevo.sajer.activity.Screen1Register;
import pl.garrevo.sajer.activity.Screen2Assignment;
import pl.garrevo.sajer.activity.Screen2Table;
import pl.garrevo.sajer.activity.Screen4Lesson;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.sync.ServerPrefs;
import pl.garrevo.sajer.sync.UserSession;

/** The portal over TLS on 443 (lessons.portal.example, localhost): the login screen's parts and deep links. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest extends AppTest {

	private static final String PORTAL = "https://lessons.portal.example";
	/**
	 * The default factory is JVM-wide, so it is restored after the class and later HTTPS use in
	 * the same run does not keep this trust.
	 */
	private static SSLSocketFactory systemTrust;

	@BeforeClass
	public static void startTls() throws Exception {
		systemTrust = trustStandInTls();
	}

	@AfterClass
	public static void restoreTrust() {
		HttpsURLConnection.setDefaultSSLSocketFactory(systemTrust);
	}

	@Before
	public void pointAtPortal() {
		Prefs.putString(app, "pref_server", PORTAL);
		AppConfig.resetServer(app);
		// Reset and init must follow the preference change so every test starts on the built-in
		// portal.
		AppConfig.init(app);
	}

	@Test
	public void loginScreenShowsBannerOpensRegisterAndEntPopups() throws Exception {
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		// The banner is loaded asynchronously, so time is idled before its drawable is checked.
		idle(1500);
		assertNotNull(((ImageView) login.findViewById(R.id.screen1_banner)).getDrawable());

		login.findViewById(R.id.registerButton).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Register opens the browser at the current server's custom_register page, which is built
		// from PORTAL.
		assertEquals(PORTAL + "/user/custom_register", browser.getDataString());

		// Both popup buttons open a dialog that its close button dismisses, so one loop checks
		// each the same way.
		for (int button : new int[] {R.id.withEntButton, R.id.withoutEntButton}) {
			login.findViewById(button).performClick();
			Dialog popup = ShadowDialog.getLatestDialog();
			assertTrue(popup.isShowing());
			popup.findViewById(R.id.ent_close_btn).performClick();
			assertFalse(popup.isShowing());
		}

		// The register screen is built directly with the browser's address as its extra, and its
		// WebView must load exactly that address.
		Intent register = new Intent(app, Screen1Register.class).putExtra("intent_register_url", browser.getDataString());
		Screen1Register page = Robolectric.buildActivity(Screen1Register.class, register).setup().get();
		assertEquals(browser.getDataString(), shadowOf((WebView) page.findViewById(R.id.register_webkit)).getLastLoadedUrl());
	}

	@Test
	public void deepLinksLogInSyncAndOpenTheirScreens() throws Exception {
		// The last column is the summary compared below: a course id, or a lesson or assignment id
		// with " play at " and the page when the intent asks to play.
		String[][] links = { // host, path, screen, what it shows
				{"localhost", "/course/101", Screen2Table.class.getName(), "101"},
				{"lessons.portal.example", "/play-lesson/101/5001/2", Screen4Lesson.class.getName(), "5001 play at 2"},
				{"localhost", "/play-assignment/9002/1", Screen2Assignment.class.getName(), "9002 play at 1"},
				{"localhost", "/home", Screen1Login.class.getName(), ""}}; // logged in, the login screen goes on to the tabs
		ServerPrefs.addCustomServer(app, "https://localhost"); // added by the user in the server settings
		for (String[] link : links) {
			// Each round fetches a fresh refresh token and then logs out, so the link's token
			// alone has to log the user back in.
			assertTrue(login("anna", "anna-pass"));
			String token = UserSession.fetchRefreshToken(app);
			UserSession.logout(app);
			Intent screen = openLink("https://" + link[0] + link[1] + "?token=" + token, link[2]);
			Course course = (Course) screen.getSerializableExtra(Course.EXTRA_COURSE);
			Lesson lesson = (Lesson) screen.getSerializableExtra("mlibro.key.lesson.item");
			// The summary comes from the course extra first, then the lesson extra, then, for the
			// assignment screen, the assignment AssignmentsFragment holds. For example,
			// /play-lesson/101/5001/2 gives lesson "5001", play true and page "2", so the summary
			// is "5001 play at 2".
			String shown = course != null ? course.getCourseId() : lesson != null ? lesson.getId()
					: link[2].equals(Screen2Assignment.class.getName()) ? AssignmentsFragment.getAssignment().getAssignmentId() : "";
			if (screen.getBooleanExtra("play", false))
				shown += " play at " + screen.getStringExtra("page");
			assertEquals(link[1], link[3], shown);
			// Following a link switches pref_server to the link's host, so the lessons row leaves
			// the built-in server and the localhost rows leave localhost.
			assertEquals("https://" + link[0], Prefs.getString(app, "pref_server"));
			assertEquals("anna", UserSession.getLogin(app));
		}
		// a link to a host that is not a known server keeps the current server and adds none
		assertTrue(login("anna", "anna-pass"));
		openLink("https://127.0.0.1/course/101?token=" + UserSession.fetchRefreshToken(app), Screen2Table.class.getName());
		assertEquals("https://localhost", Prefs.getString(app, "pref_server"));
		assertEquals(new HashSet<>(Arrays.asList("https://localhost")), Prefs.getStringSet(app, "pref_server_custom_list"));

		UserSession.logout(app);
		// A token the server does not accept ends on the login screen with nobody logged in.
		openLink("https://localhost/course/101?token=forged", Screen1Login.class.getName());
		assertFalse(UserSession.isLoggedIn(app));

		// Links of the built-in server open the app; links of other sites do not.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(PORTAL + "/course/101")).addCategory(Intent.CATEGORY_BROWSABLE);
		// Manifest filters decide this: a browsable VIEW for the built-in host resolves to
		// Screen1Deeplink, while another site's address resolves to no activity.
		assertEquals(Screen1Deeplink.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		assertTrue(app.getPackageManager().queryIntentActivities(link.setData(Uri.parse("https://www.example.org/about")), 0).isEmpty());
	}

	/** Opens the link as a browser would; the screen's own delays (3 s, the sync, 5 s) pass on the looper's clock. */
	private Intent openLink(String link, String expected) throws Exception {
		Screen1Deeplink screen = Robolectric.buildActivity(Screen1Deeplink.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		// Starts queued during setup are drained so that only later starts are examined.
		while (shadowOf(screen).getNextStartedActivity() != null) {
		}
		// The loop runs at most 400 rounds of 50 ms sleep and 500 ms of looper time, which is 20 s
		// of real time and 200 s on the looper clock. That covers the 3 s and 5 s delays and
		// leaves time for the sync thread.
		for (int i = 0; i < 400; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			Intent next;
			// Screens other than the expected one may be started on the way; they are skipped and
			// only the expected class ends the wait.
			while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
				if (next.getComponent().getClassName().equals(expected))
					return next;
			}
		}
		throw new AssertionError(link + " did not open " + expected);
	}

	@Test
	public void linkIsFollowedOnceWhenItsScreenIsLeftOrTurnedMeanwhile() throws Exception {
		assertTrue(login("anna", "anna-pass"));
		String token = UserSession.fetchRefreshToken(app);
		UserSession.logout(app);
		List<Runnable> syncs = new ArrayList<>();
		// AsyncTasks are collected into syncs instead of being run, so the pause, resume and
		// recreate below all happen before the sync does.
		ShadowPausedAsyncTask.overrideExecutor(syncs::add);
		Uri link = Uri.parse("https://localhost/course/101?token=" + token);
		ActivityController<Screen1Deeplink> screen = Robolectric.buildActivity(Screen1Deeplink.class, new Intent(Intent.ACTION_VIEW, link)).setup();
		screen.pause().resume(); // away and back during the wait
		screen.recreate(); // turned
		// Passes the screen's 3 s wait while the sync is still held.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The override is dropped before the collected tasks run on their own thread.
		ShadowPausedAsyncTask.reset();
		Thread sync = new Thread(() -> syncs.forEach(Runnable::run));
		sync.start();
		// The main looper is idled in 50 ms steps while the sync thread runs, so results it posts
		// back are handled.
		while (sync.isAlive())
			idle(50);
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		int opened = 0;
		// Starts from every activity go to the same queue, which the application's shadow reads,
		// so a start from both the old and the recreated screen would count 2.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
			opened += next.getComponent().getClassName().equals(Screen2Table.class.getName()) ? 1 : 0;
		assertEquals(1, opened);
	}
}
