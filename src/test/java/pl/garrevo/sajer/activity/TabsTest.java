/*
 * Drives Screen1Tabs under Robolectric against the LearningServer that AppTest provides. page()
 * logs a user in, runs a full synchronization, starts the tabs and returns the view of the wanted
 * fragment, so every test reads a course list built from freshly synchronized data. The tests
 * check section and row contents and the intent a tap starts. They also check that a reused row
 * clears its cover, the empty message, a first section that is empty, and two covers with one file
 * name. The last test checks that background loads ending after the activity is destroyed neither
 * start new loads nor fail.
 */
package pl.garrevo.sajer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;
import androidx.fragment.app.Fragment;
import com.sejer.biblioexos.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.adapter.CourseAdapter;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.SynchroTest;
import pl.garrevo.sajer.sync.UserSession;
import stubs.LearningServer;

/** Screen1Tabs: the course list tab (AssignmentListTest has the assignments tab). */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTest {

	/**
	 * The Screen1Tabs that page() or a test started last; shadowOf(tabs) reads the activities it
	 * launched, so it must be the instance that handled the click.
	 */
	private Screen1Tabs tabs;

	/** The page of that fragment, after user logged in and synchronized. */
	View page(String user, Class<?> fragment) throws Exception {
		// Every user in these tests has the password made of its name plus "-pass"; synchronizing
		// without a session would fail, so the login is asserted first.
		assertTrue(login(user, user + "-pass"));
		// startSynchro only queues the synchronization; runSynchro executes it, so courses.json
		// and the covers exist before the tabs read them.
		SyncLauncher.startSynchro(app, true, false);
		SynchroTest.runSynchro(app);
		tabs = Robolectric.setupActivity(Screen1Tabs.class);
		// Lets the fragments' loads deliver their results on the main looper before their views
		// are inspected.
		idle(500);
		// Only fragments already attached to the activity are searched; if none is of the wanted
		// class, the AssertionError names that class.
		for (Fragment f : tabs.getSupportFragmentManager().getFragments())
			if (fragment.isInstance(f))
				return f.getView();
		throw new AssertionError(fragment + " not shown");
	}

	@Test
	public void courseListShowsSectionsAndTapOpensCourse() throws Exception {
		ListView sections = page("anna", CourseListFragment.class).findViewById(android.R.id.list);
		// The first user's synchronized data yields two sections.
		assertEquals(2, sections.getAdapter().getCount());
		// Rows are built with a null convertView, so each call inflates a fresh section view whose
		// inner grid gets its own adapter.
		ListView courses = sections.getAdapter().getView(1, null, sections).findViewById(R.id.gridView);
		View row = courses.getAdapter().getView(0, null, courses);
		assertEquals("Plants and light", ((TextView) row.findViewById(R.id.rowCourseName)).getText().toString());
		// The click goes through the grid's item listener, which must start Screen2Table carrying
		// the tapped Course, here 102, as a serialized extra.
		courses.performItemClick(row, 0, 0);
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Screen2Table.class.getName(), next.getComponent().getClassName());
		assertEquals("102", ((Course) next.getSerializableExtra(Course.EXTRA_COURSE)).getCourseId());
	}

	@Test
	public void reusedCourseRowDropsTheCoverOfItsPreviousCourse() throws Exception {
		ListView sections = page("anna", CourseListFragment.class).findViewById(android.R.id.list);
		ListView grid = sections.getAdapter().getView(0, null, sections).findViewById(R.id.gridView);
		View row = grid.getAdapter().getView(0, null, grid);
		ImageView cover = row.findViewById(R.id.courseIcon);
		// Polls up to 100 times at 50 ms, about five seconds, because the cover is loaded in the
		// background.
		for (int t = 0; t < 100 && cover.getDrawable() == null; t++)
			idle(50);
		assertNotNull(cover.getDrawable());
		Course noCover = new Course("103", "No cover", "", "2031-08-31", null);
		// A new adapter whose second course has no cover gets the already filled row as its
		// convertView; the row's ImageView must end up empty rather than keep the first course's
		// picture.
		new CourseAdapter(tabs, R.layout.screen1_courses_item, Arrays.asList((Course) grid.getAdapter().getItem(0), noCover)).getView(1, row, grid);
		assertNull(cover.getDrawable());
	}

	@Test
	public void emptyCourseListSaysSo() throws Exception {
		// This user has no courses after synchronizing.
		View list = page("ewa", CourseListFragment.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.textViewEmptyMessage).getVisibility());
		// With nothing to show, the list gets no adapter at all, not an empty one.
		assertNull(((ListView) list.findViewById(android.R.id.list)).getAdapter());
	}

	@Test
	public void coursesShowWhenTheFirstSectionIsEmpty() throws Exception {
		page("anna", CourseListFragment.class);
		Path list = new File(AppConfig.getUserFolder(), "courses.json").toPath();
		// substring(1) drops the opening "[" of the synchronized array, so the result is the same
		// JSON array with an empty section inserted first.
		Files.writeString(list, "[{\"title\":\"Empty\",\"collections\":[]}," + Files.readString(list).substring(1));
		// A fresh activity is needed because the first one has already read the file.
		tabs = Robolectric.setupActivity(Screen1Tabs.class);
		idle(500);
		assertEquals(View.GONE, tabs.findViewById(R.id.textViewEmptyMessage).getVisibility());
		// Three rows: the empty section plus the two real ones, so an empty first section must not
		// trigger the empty message.
		assertEquals(3, ((ListView) tabs.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void coversWithTheSameFileNameShowTheirOwnPictures() throws Exception {
		Path data = Files.createTempDirectory("stub").resolve("data");
		// Copies the served data tree with the system cp command into a temporary folder, leaving
		// the original untouched.
		new ProcessBuilder("cp", "-r", "stubs/data", data.toString()).start().waitFor();
		Path covers = data.resolve("static/media/covers"), courses = data.resolve("courses.json");
		for (String id : new String[] {"101", "102"})
			Files.move(covers.resolve("course-" + id + ".png"), Files.createDirectory(covers.resolve(id)).resolve("cover.png"));
		// Rewrites the references to match, e.g. "course-102.png" becomes "102/cover.png".
		Files.writeString(courses, Files.readString(courses).replaceAll("course-(\\d+)\\.png", "$1/cover.png"));
		server.stop();
		// Port 0 lets the new server pick a free port; pointAtServer then sends the app's requests
		// to its URL.
		server = LearningServer.start(0, data.toFile());
		pointAtServer();
		ListView sections = page("anna", CourseListFragment.class).findViewById(android.R.id.list);
		// The top-left pixel colours of the covers of 101 and 102, in that order.
		int[] colours = {Color.rgb(220, 120, 40), Color.rgb(60, 160, 70)};
		for (int i = 0; i < 2; i++) { // 101 then 102, whose cover is fetched once 101's is stored
			ListView grid = sections.getAdapter().getView(i, null, sections).findViewById(R.id.gridView);
			ImageView cover = grid.getAdapter().getView(0, null, grid).findViewById(R.id.courseIcon);
			for (int t = 0; t < 100 && cover.getDrawable() == null; t++)
				idle(50);
			// Different colours prove each row shows its own file, not one picture stored or
			// cached under the shared name.
			assertEquals(colours[i], ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));
		}
	}

	@Test
	public void loadsEndingAfterTheTabsAreLeftNeitherRestartNorTouchThem() throws Exception {
		for (String user : new String[] {"anna", "ewa"}) { // courses and assignments; no courses
			page(user, CourseListFragment.class);
			List<Runnable> loads = new ArrayList<>();
			// From here on, every AsyncTask execution is appended to loads instead of running, so
			// the test decides when each one runs.
			ShadowPausedAsyncTask.overrideExecutor(loads::add);
			ActivityController<Screen1Tabs> left = Robolectric.buildActivity(Screen1Tabs.class).setup();
			// The number of loads the new activity queued while it was set up.
			int started = loads.size();
			// The activity is destroyed before any of its loads has run.
			left.pause().stop().destroy();
			// Runs at most ten loads, and lets each post its result on the main looper; a load
			// that queued another would grow the list.
			for (int i = 0; i < loads.size() && i < 10; i++) {
				loads.get(i).run();
				ShadowLooper.idleMainLooper();
			}
			// Restores the normal AsyncTask executor before the next user or test.
			ShadowPausedAsyncTask.reset();
			// The count must not change; the user name in the message tells which case failed.
			assertEquals(user, started, loads.size());
			// Logs out so the next user's login starts without a session.
			UserSession.logout(app);
		}
	}
}
