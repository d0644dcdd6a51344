/*
 * Runs the lesson and ebook flow against a LearningServer that serves a fresh temporary copy of
 * stubs/data for each test: login, opening course 101 and its Fractions chapter, downloading,
 * updating, removing and playing packages. Activities are never launched by the framework; each
 * helper waits with until for the intent the previous screen started and builds the next activity
 * from it. The player's JavaScript bridge is reached by reflection through bridge, which open sets
 * together with player, so play or open must run before js, web or leave. Started services run
 * synchronously through runServices.
 */
package pl.garrevo.sajer.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sejer.biblioexos.R;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.util.Prefs;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.Screen1Tabs;
import pl.garrevo.sajer.activity.Screen2Table;
import pl.garrevo.sajer.activity.Screen4Lesson;
import pl.garrevo.sajer.activity.Screen5Web;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.model.LoadOptions;
import pl.garrevo.sajer.model.SyncItem;
import pl.garrevo.sajer.query.CourseLessonQuery;
import pl.garrevo.sajer.query.CourseResourceQuery;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.LessonCatalog;
import pl.garrevo.sajer.sync.LessonController;
import pl.garrevo.sajer.sync.SyncGuard;
import pl.garrevo.sajer.sync.SyncManager;
import pl.garrevo.sajer.sync.UserSession;
import stubs.LearningServer;

/** Lessons and ebooks from login on; Screen5Web's AndroidInterface is called as the page's player would (no JS here). */
@RunWith(RobolectricTestRunner.class)
public class LessonTest extends AppTest {
	/**
	 * The server's copy of the data for the current test; changedPackageIsOfferedAsUpdate writes
	 * into it to change a package on the server.
	 */
	private static Path data;
	/**
	 * The player activity built by open; leave drives it through pause, stop and destroy.
	 */
	private ActivityController<Screen5Web> player;
	/**
	 * The AndroidInterface object registered on the current player's WebView; js calls its methods
	 * by name.
	 */
	private Object bridge;

	/** A new app process (no daily claims, no catalog in memory) and a new server, on a copy of the data. */
	@Before
	public void freshStart() throws Exception {
		// Clears static claims and the in-memory catalog; without this a previous test's state
		// would carry into the next one.
		SyncGuard.reset();
		LessonCatalog.reset();
		// Copies stubs/data with cp -r into a new temporary directory and waits for it, so tests
		// that write packages never change the checked-in data.
		data = Files.createTempDirectory("stub").resolve("data");
		new ProcessBuilder("cp", "-r", "stubs/data", data.toString()).start().waitFor();
		// The server from AppTest is replaced by one reading the copy; pointAtServer follows so
		// the app is aimed at the new server, not the stopped one.
		server.stop();
		server = LearningServer.start(0, data.toFile());
		pointAtServer();
	}

	@Test
	public void playerComesWithLoginAndDrawerFindsItCurrent() throws Exception {
		loginAsAnna();
		File data = AppConfig.getDataFolder();
		assertTrue(new File(data, "icplayer/icplayer.js").isFile() && new File(data, "javascript/semi-responsive-layout-chooser.js").isFile());
		assertEquals("2.1.0", Prefs.getString(app, "player.version"));

		// Finds the drawer entry by its label resource, not by position. Login has already
		// installed the player, so the update service it starts reports the current version in a
		// toast.
		ListView drawer = Robolectric.buildActivity(Screen1Tabs.class).setup().get().findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			if (((LoadOptions) drawer.getItemAtPosition(i)).getLabelResId() == R.string.player_update) {
				drawer.performItemClick(null, i, i);
			}
		}
		runServices();
		assertEquals(app.getString(R.string.player_current_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lessonScreenDownloadsCancelsInstallsAndUninstalls() throws Exception {
		loginAsAnna();
		Screen4Lesson screen = open(openCourse(), "Adding fractions");
		assertEquals("Halves, quarters and eighths.", text(screen, R.id.lessonDescription));
		assertEquals("0", text(screen, R.id.lessonHints));
		// Before download the button shows the package size with one decimal, e.g. "Download 2.5
		// KB".
		assertTrue(text(screen, R.id.lessonDownloadButton).matches("Download \\d\\.\\d KB"));

		// Queued AsyncTasks are held in waiting instead of run, so cancel can be pressed while the
		// screen shows the downloading state. Running them afterwards lets the cancelled task end
		// before the executor is reset for the real install below.
		ArrayList<Runnable> waiting = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		screen.findViewById(R.id.lessonDownloadButton).performClick();
		confirmDialog();
		assertEquals(app.getString(R.string.downloading), text(screen, R.id.progressDownloadBar));
		screen.findViewById(R.id.lessonCancelButton).performClick();
		assertTrue(shown(screen, R.id.lessonDownloadButton));
		waiting.forEach(Runnable::run);
		ShadowPausedAsyncTask.reset();

		install(screen);
		assertTrue(((ProgressBar) screen.findViewById(R.id.lessonProgress)).getProgress() > 0);
		File folder = new File(AppConfig.getDataFolder(), "lesson_5001");
		assertTrue(new File(folder, "start.html").isFile() && new File(folder, "pages/3.html").isFile());
		assertTrue(shown(screen, R.id.lessonStartButton) && shown(screen, R.id.lessonUninstallButton));

		screen.findViewById(R.id.lessonUninstallButton).performClick();
		confirmDialog();
		// Uninstall does not delete synchronously, so the test polls until the folder is gone.
		until(() -> !folder.exists());
		assertFalse(folder.exists());
		assertTrue(shown(screen, R.id.lessonDownloadButton));
	}

	@Test
	public void ebookInstallsAndPlaysFromTheCourseList() throws Exception {
		loginAsAnna();
		Screen2Table table = openCourse();
		row(table, "Fractions workbook", true).findViewById(R.id.lessonButton).performClick();
		confirmDialog();
		until(() -> row(table, "Fractions workbook", true).findViewById(R.id.lessonProgressbar).isShown());
		assertTrue(new File(AppConfig.getDataFolder(), "lesson_6001/start.html").isFile());
		View button = row(table, "Fractions workbook", true).findViewById(R.id.lessonButton);
		button.performClick();
		assertTrue(started(Screen5Web.class).getStringExtra("mlibro.key.lesson.start_url").endsWith("/lesson_6001/start.html"));
		assertTrue(button.isEnabled()); // taken again once the sync and start have run

		button.performClick(); // while this sync runs, the row is reused for the lesson
		RecyclerView toc = table.findViewById(R.id.toc);
		// Rebinds the ebook row's holder to the lesson's adapter position, as recycling would,
		// while the second start is still running; the button must stay enabled and the start must
		// still reach Screen5Web.
		toc.getAdapter().bindViewHolder(toc.getChildViewHolder(row(table, "Fractions workbook", true)), toc.getChildAdapterPosition(row(table, "Adding fractions", true)));
		assertTrue(button.isEnabled());
		started(Screen5Web.class);
	}

	@Test
	public void changedPackageIsOfferedAsUpdate() throws Exception {
		Screen4Lesson screen = installed("Adding fractions");
		// Appending to a page in the server's copy of package 5001 changes that package, so the
		// next offline sync must mark the installed lesson as outdated.
		Files.write(data.resolve("packages/5001/pages/3.html"), "<p>New exercise</p>".getBytes(), StandardOpenOption.APPEND);
		shadowOf(screen).clickMenuItem(R.id.offline_synchro);
		runServices();

		// Reopened, the screen offers an update with a size and hides Start until the new package
		// is installed.
		screen = open(openCourse(), "Adding fractions");
		assertTrue(text(screen, R.id.lessonDownloadButton).startsWith(app.getString(R.string.update) + " "));
		assertFalse(shown(screen, R.id.lessonStartButton));
		install(screen);
		assertTrue(new String(Files.readAllBytes(new File(AppConfig.getDataFolder(), "lesson_5001/pages/3.html").toPath())).contains("New exercise"));
	}

	@Test
	public void downloadRefusesWithoutSpaceAndRenewsAnExpiredSession() throws Exception {
		loginAsAnna();
		// A lesson for package 5009 built directly, not taken from the catalog; downloadLesson
		// must refuse it with the no-space toast.
		Lesson huge = new Lesson("5009", server.url() + "/content/packages/5009/5009-0.zip", "999999999999999", "Huge", "", "");
		new LessonController(openCourse(), huge, new SyncItem(huge.getContentType(), "5009")).downloadLesson();
		assertEquals(app.getString(R.string.no_available_space), ShadowToast.getTextOfLatestToast());

		String token = UserSession.getToken(app);
		// With every token revoked on the server, startDownload must still install 6001, and the
		// stored token must differ afterwards, showing the session was renewed during the
		// download.
		server.revokeTokens();
		SyncLauncher.startDownload(app, SyncManager.getTableRecord(app, "101", "6001"), new Handler());
		assertTrue(new File(AppConfig.getDataFolder(), "lesson_6001/start.html").isFile());
		assertNotEquals(token, UserSession.getToken(app));
	}

	@Test
	public void lessonProgressIsSavedSentAndShown() throws Exception {
		Screen4Lesson lesson = installed("Adding fractions");
		play(lesson);
		File start = new File(AppConfig.getDataFolder(), "lesson_5001/start.html");
		// The player loads start.html through a local HTTP origin, with the file's absolute path
		// as the URL path, not as a file URL.
		assertEquals("http://localhost:8081" + start.getPath(), shadowOf(web()).getLastLoadedUrl());
		// Before any progress is saved, the bridge reports page 0 and an empty state.
		assertEquals("0", js("getPageNumberFromAndroid"));
		assertEquals("", js("getStateFromAndroid"));

		// leave always saves the state {"page":2}; the score and page strings given here are what
		// the server, the hint count and the local score file must then reflect.
		leave("[0.5;1;3;1;]", "[1;Halves;1;0;2;0;20][2;Quarters;0;1;1;1;20][3;Eighths;0;0;0;0;]");
		assertTrue(get("/api/lesson/5001/score").contains("score=\"0.5\""));
		assertTrue(get("/api/lesson/5001/state").contains("{\"page\":2}"));
		assertEquals("3", text(lesson, R.id.lessonHints));
		// The CourseLessonQuery file holds course 101's lesson scores on the device; score cuts
		// out the element for 5001.
		assertTrue(score(new CourseLessonQuery("101").getFile(), "5001").contains("score=\"0.5\""));

		ListView pages = lesson.findViewById(R.id.pageList);
		assertEquals(3, pages.getAdapter().getCount());
		// Opening page item 2 from the lesson screen starts the player on that page, with the
		// state saved before.
		pages.performItemClick(null, 2, 2);
		open(started(Screen5Web.class));
		assertEquals("2", js("getPageNumberFromAndroid"));
		assertEquals("{\"page\":2}", js("getStateFromAndroid"));
	}

	@Test
	public void ebookPanelTurnsPagesAndOfflineProgressWaitsForSync() throws Exception {
		Screen4Lesson ebook = installed("Fractions workbook");
		play(ebook);
		// Reporting page index 0 through the bridge makes the player show its resource panel after
		// posted work runs.
		js("setCurrentPageIndex", "0");
		idle(100);
		assertTrue(shown(player.get(), R.id.resourceLayout));
		RecyclerView panel = player.get().findViewById(R.id.resourceRecyclerView);
		// A panel tap navigates by loading a javascript: URL; page numbers there are one-based,
		// since position 0 gives changePage(1).
		panel.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals("javascript:changePage(1);", shadowOf(web()).getLastLoadedUrl());
		js("setCurrentPageIndex", "1");
		idle(100);
		assertEquals("Adding fractions", ((TextView) panel.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.resourceTitle)).getText());

		// With no active network, leaving keeps the ebook score only on the device: the server
		// still has 0, the local resource file has 1. The file is then deleted, so its
		// reappearance shows the sync rewrote it.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		leave("[1;0;1;0;30]", "[1;Cover;0;0;0;0;10][2;Exercise 1;1;0;1;0;20]");
		assertTrue(get("/api/ebook/6001/score").contains("score=\"0\""));
		File scores = new CourseResourceQuery("101").getFile();
		assertTrue(score(scores, "6001").contains("score=\"1\""));
		scores.delete();

		// Restoring the network and syncing from the menu sends the saved score, and the course
		// row then shows full progress.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		shadowOf(ebook).clickMenuItem(R.id.offline_synchro);
		runServices();
		until(scores::exists);
		assertTrue(get("/api/ebook/6001/score").contains("score=\"1\""));
		assertTrue(score(scores, "6001").contains("score=\"1\""));
		assertEquals(100, ((ProgressBar) row(openCourse(), "Fractions workbook", true).findViewById(R.id.lessonProgressbar)).getProgress());
	}

	@Test
	public void crossEventsOpenTheOtherLessonAndTheServersUrl() throws Exception {
		play(installed("Adding fractions"));
		// A crossLesson event for 5002 walks back through the tabs, course table and lesson
		// screen, each built from the intent the one before started. 5002 is not installed, so the
		// lesson screen shows the must-download toast.
		js("setEventDataForAndroid", "crossLesson", "{\"lessonID\":\"5002\"}");
		Robolectric.buildActivity(Screen1Tabs.class, started(Screen1Tabs.class)).setup();
		Robolectric.buildActivity(Screen2Table.class, started(Screen2Table.class)).setup();
		Robolectric.buildActivity(Screen4Lesson.class, started(Screen4Lesson.class)).setup();
		assertEquals(app.getString(R.string.lesson_must_be_downloaded_to_play), ShadowToast.getTextOfLatestToast());

		// A cross-resource event opens the path on the server's url through ACTION_VIEW; until
		// polls because the intent is not started at once.
		js("setEventDataForAndroid", "__CROSS_RESOURCE_EVENT__", "{\"path\":\"/public/about-us\"}");
		until(() -> Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
		assertEquals(server.url() + "/public/about-us", shadowOf(app).peekNextStartedActivity().getDataString());
	}

	/** The start button, then the player it opens, showing its page. */
	private void play(Screen4Lesson screen) throws Exception {
		screen.findViewById(R.id.lessonStartButton).performClick();
		open(started(Screen5Web.class));
		// Called as the loaded page would; the idle then runs what the player posts in response.
		js("hideProgress");
		idle(100);
	}

	/**
	 * Each new player registers its own interface object, so bridge is replaced here together with
	 * player.
	 */
	private void open(Intent intent) {
		player = Robolectric.buildActivity(Screen5Web.class, intent).setup();
		bridge = shadowOf(web()).getJavascriptInterface("AndroidInterface");
	}

	/** Leaving: the player asks the page for state and score, and the page answers. */
	private void leave(String score, String pages) throws Exception {
		// The score request must be the last URL loaded after destroy. The page's answers go state
		// first, then score and pages; idle(500) lets the saving and sending started by
		// setScoreForAndroid finish before callers assert.
		player.pause().stop().destroy();
		assertEquals("javascript:getScoreFromJavaScript();", shadowOf(web()).getLastLoadedUrl());
		js("setStateForAndroid", "{\"page\":2}");
		js("setScoreForAndroid", score, pages);
		idle(500);
	}

	private WebView web() {
		return player.get().findViewById(R.id.webkit);
	}

	/**
	 * Invokes the first declared bridge method with this name, passing the strings as arguments;
	 * overloads are not told apart, and a wrong argument count makes invoke throw. setAccessible
	 * allows non-public methods.
	 */
	private Object js(String name, String... args) throws Exception {
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(bridge, (Object[]) args);
			}
		}
		throw new AssertionError("no bridge method " + name);
	}

	/**
	 * Reads a server API path as the logged-in user, sending the app's current token in a JWT
	 * Authorization header, and decodes the body as UTF-8.
	 */
	private String get(String path) throws Exception {
		URLConnection connection = new URL(server.url() + path).openConnection();
		connection.setRequestProperty("Authorization", "JWT " + UserSession.getToken(app));
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Returns the text from id="…" up to the next "/>", the attributes of one self-closing
	 * element; a missing id gives indexOf -1 and substring throws.
	 */
	private static String score(File file, String id) throws Exception {
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		int at = xml.indexOf("id=\"" + id + "\"");
		return xml.substring(at, xml.indexOf("/>", at));
	}

	/** Login on Screen1Login; the services it starts (sync, player, profile) run. */
	private void loginAsAnna() throws Exception {
		loginAs("anna", "anna-pass");
		runServices();
	}

	@SuppressWarnings("unchecked")
	private void runServices() throws Exception {
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
			Robolectric.buildIntentService(type, service).create().handleIntent().destroy();
			idle(500);
		}
	}

	/** Course 101 from the course list, its chapter "Fractions" opened. */
	private Screen2Table openCourse() throws Exception {
		// Waits for the course list adapter, clicks the first grid item of the first section,
		// builds the Screen2Table that click started, and waits for its contents adapter before
		// opening the chapter.
		Screen1Tabs tabs = Robolectric.buildActivity(Screen1Tabs.class).setup().get();
		ListView sections = tabs.findViewById(android.R.id.list);
		until(() -> sections.getAdapter() != null);
		((ListView) sections.getAdapter().getView(0, null, sections).findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		Screen2Table table = Robolectric.buildActivity(Screen2Table.class, started(Screen2Table.class)).setup().get();
		until(() -> table.tocAdapter != null);
		idle(100);
		row(table, "Fractions", false).performClick();
		idle(300);
		return table;
	}

	/** The course contents row with this title: a lesson or ebook row, else a chapter row. */
	private static View row(Screen2Table table, String title, boolean lesson) {
		RecyclerView toc = table.findViewById(R.id.toc);
		for (int i = 0; i < toc.getAdapter().getItemCount(); i++) {
			View row = toc.findViewHolderForAdapterPosition(i).itemView;
			TextView name = row.findViewById(R.id.chapterName);
			// A lesson or ebook row is one whose root id is lessonLayoutMain; chapter rows are
			// matched only when lesson is false.
			if (name != null && name.getText().toString().equals(title) && lesson == (row.getId() == R.id.lessonLayoutMain)) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private Screen4Lesson open(Screen2Table table, String title) throws Exception {
		row(table, title, true).performClick();
		Screen4Lesson screen = Robolectric.buildActivity(Screen4Lesson.class, started(Screen4Lesson.class)).setup().get();
		// The hints text stays empty until the lesson details load, so a non-empty value marks the
		// screen as ready.
		until(() -> !text(screen, R.id.lessonHints).isEmpty());
		return screen;
	}

	private Screen4Lesson installed(String title) throws Exception {
		loginAsAnna();
		Screen4Lesson screen = open(openCourse(), title);
		install(screen);
		return screen;
	}

	/** Download, OK to the mobile-data question, until installed. */
	private static void install(Screen4Lesson screen) throws InterruptedException {
		screen.findViewById(R.id.lessonDownloadButton).performClick();
		confirmDialog();
		until(() -> shown(screen, R.id.lessonStartButton));
	}

	/** The screen started last, once it is this one. */
	private Intent started(Class<?> screen) throws InterruptedException {
		// Peeks so the intent stays queued until it matches, then takes it; until gives up
		// silently, so on time-out the intent returned may be for another screen.
		until(() -> screen.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
		return shadowOf(app).getNextStartedActivity();
	}

	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 checks with idle(50) between them; a time-out returns without failing, and
		// callers assert afterwards where it matters.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle(50);
		}
	}

	/** OK to the question asked. */
	private static void confirmDialog() throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the confirmation run before the caller continues.
		idle(100);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void installEndedWhileAwayIsShownOnReturn() throws Exception {
		loginAsAnna();
		row(openCourse(), "Adding fractions", true).performClick();
		ActivityController<Screen4Lesson> lesson = Robolectric.buildActivity(Screen4Lesson.class, started(Screen4Lesson.class)).setup();
		Screen4Lesson screen = lesson.get();
		until(() -> !text(screen, R.id.lessonHints).isEmpty());
		// The download task is captured, the screen paused, and the task run on another thread
		// while the screen is away; on resume the screen must read the finished install and show
		// start and uninstall, not cancel or progress.
		ArrayList<Runnable> download = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		screen.findViewById(R.id.lessonDownloadButton).performClick();
		confirmDialog();
		ShadowPausedAsyncTask.reset();
		lesson.pause();
		Thread away = new Thread(() -> download.forEach(Runnable::run));
		away.start();
		until(() -> !away.isAlive());
		idle(100);
		lesson.resume();
		assertTrue(shown(screen, R.id.lessonStartButton) && shown(screen, R.id.lessonUninstallButton));
		assertFalse(shown(screen, R.id.lessonCancelButton) || shown(screen, R.id.lessonProgressLayout));
	}
}
