/*
 * Robolectric tests of a full synchronisation against the test server. The app asks for a
 * synchronisation, by logging in or through SyncLauncher.startSynchro, and that request appears as
 * a started service. runSynchro runs the last such request by hand and then idles. Before each
 * test, SyncGuard is reset and a local receiver records every "all data finished" broadcast in
 * finished. Tests then check the files written to the user folder, the toasts shown and how many
 * runs reported finishing.
 */
package pl.garrevo.sajer.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.ConnectivityManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.sejer.biblioexos.R;
import java.io.File;
import java.net.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import app.util.FileUtil;
import app.util.Prefs;
import com.sun.net.httpserver.HttpServer;
import pl.garrevo.sajer.*;
import pl.garrevo.sajer.assignment.*;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.service.*;

/** Full synchronisation: after login, once a day unless forced, and offline. */
@RunWith(RobolectricTestRunner.class)
public class SynchroTest extends AppTest {

	/**
	 * Actions of the finished broadcasts, one per run that sent one. Tests count these.
	 */
	private final List<String> finished = new ArrayList<>();

	@Before
	public void listen() {
		SyncGuard.reset();
		// A local broadcast receiver, so only broadcasts sent through LocalBroadcastManager inside
		// the app are counted.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished.add(intent.getAction());
			}
		}, new IntentFilter("mlibro.action.synchro.all.data.finished"));
	}

	/** Runs the synchronisation service the app started last, as Android would. */
	public static void runSynchro(Application app) throws InterruptedException {
		// Drains every queued service start but keeps only the last synchronisation intent.
		// Earlier requests and other services are dropped, so one call runs the request made last.
		Intent intent, last = null;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(SynchroIntentService.class.getName()))
				last = intent;
		// Fails when nothing asked for a synchronisation since the last drain.
		assertNotNull("synchro service started", last);
		// The service is created, given the intent as start id 1 and destroyed, all within this
		// call.
		Robolectric.buildIntentService(SynchroIntentService.class, last).create().startCommand(0, 1).destroy();
		idle(1500); // Volley answers (course scores) arrive on the main looper
	}

	@Test
	public void loginSynchronizesCoursesAssignmentsAndScores() throws Exception {
		loginAs("anna", "anna-pass");
		runSynchro(app);

		File dir = AppConfig.getUserFolder();
		// A full run must write the course list, each course's table, the assignments and the
		// lesson scores of course 101.
		for (String name : new String[] {"courses.json", "course_101.json", "course_102.json", "assignments.json", "course_101_lesson_scores.xml"})
			assertTrue(name, new File(dir, name).isFile());
		// One login leads to exactly one finished broadcast.
		assertEquals(1, finished.size());
	}

	@Test
	public void runsOnceADayUnlessForcedAndOfflineChangesNothing() throws Exception {
		assertTrue(login("anna", "anna-pass"));
		// The second argument is false here and true in the forced runs below, where a run happens
		// again on the same day.
		SyncLauncher.startSynchro(app, false, true);
		runSynchro(app);
		// courses.json is deleted as a marker: only a run that really synchronises writes it
		// again.
		File courses = new File(AppConfig.getUserFolder(), "courses.json");
		assertTrue(courses.delete());

		SyncLauncher.startSynchro(app, false, true);
		runSynchro(app);
		assertFalse("second run the same day does nothing", courses.exists());

		// The only pending upload is a saved essay, so this run must send it to the server.
		new AssignmentText(app, "9002").saveTextLocal("Leaves use light"); // an essay alone in the queue
		// Counting threads before and after the forced run checks that the run does not start a
		// new request queue. Fewer than 5 extra threads are allowed.
		int threads = Thread.activeCount();
		SyncLauncher.startSynchro(app, true, true);
		runSynchro(app);
		assertTrue("forced run synchronizes", courses.exists());
		assertTrue("no new request queue threads", Thread.activeCount() < threads + 5);
		// The essay text must be on the server in that assignment's record.
		assertTrue(get("/api/assignments/9002").contains("Leaves use light"));

		assertTrue(courses.delete());
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SyncLauncher.startSynchro(app, true, true);
		runSynchro(app);
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		assertFalse(courses.exists());
		// Four runs happen in this test, but only three finished broadcasts are expected.
		assertEquals(3, finished.size());
	}

	@Test
	public void missingCourseListOrTableGivesNoCourseAndNoItems() throws Exception {
		assertTrue(login("anna", "anna-pass"));
		// Before any synchronisation, course 101 is not found.
		assertNull(SyncManager.findContentById(app, "101"));
		SyncLauncher.startSynchro(app, true, true);
		runSynchro(app);
		Course course = SyncManager.findContentById(app, "101");
		assertTrue(new File(AppConfig.getUserFolder(), "course_101.json").delete());
		// With the course's table file deleted, a catalog built again gives an empty item list for
		// that course.
		assertTrue(LessonCatalog.getInstanceReset(app, true).getCourseItems(course).isEmpty());
	}

	private String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		// The server accepts the session token only after the "JWT " prefix.
		c.setRequestProperty("Authorization", "JWT " + UserSession.getToken(app));
		return FileUtil.readString(c.getInputStream(), 100000);
	}

	@Test
	public void aStepThatThrowsIsReportedAsFailed() throws Exception {
		// a server that lets the user in but sends a course list the app cannot read: the course step throws
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Login answers 200 with a token, and /courses answers 200 with "[{}]", a list holding one
		// empty object. Every other path answers 404 with the same body.
		other.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = (path.endsWith("/auth/login") ? "{\"token\":\"t\"}" : "[{}]").getBytes();
			ex.sendResponseHeaders(path.endsWith("/auth/login") || path.endsWith("/courses") ? 200 : 404, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		other.start();
		// Points the app at this server. resetServer makes AppConfig take the new value before the
		// login.
		Prefs.putString(app, "pref_server", "http://127.0.0.1:" + other.getAddress().getPort());
		AppConfig.resetServer(app);
		try {
			assertTrue(login("anna", "anna-pass"));
			SyncLauncher.startSynchro(app, true, true);
			runSynchro(app);
			// The failing step must end the run with the synchronization_problem toast.
			assertEquals(app.getString(R.string.synchronization_problem), ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			other.stop(0);
		}
	}
}
