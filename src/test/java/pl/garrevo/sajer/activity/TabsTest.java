package pl.garrevo.sajer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.sejer.biblioexos.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.SynchroTest;

/** Screen1Tabs: the course list tab and the assignments tab. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTest {

	private Screen1Tabs tabs;

	/** The page of that fragment, after user logged in and synchronized. */
	View page(String user, Class<?> fragment) throws Exception {
		assertTrue(login(user, user + "-pass"));
		SyncLauncher.startSynchro(app, true, false);
		SynchroTest.runSynchro(app);
		tabs = Robolectric.setupActivity(Screen1Tabs.class);
		idle(500);
		for (Fragment f : tabs.getSupportFragmentManager().getFragments())
			if (fragment.isInstance(f))
				return f.getView();
		throw new AssertionError(fragment + " not shown");
	}

	@Test
	public void courseListShowsSectionsAndTapOpensCourse() throws Exception {
		ListView sections = page("anna", CourseListFragment.class).findViewById(android.R.id.list);
		assertEquals(2, sections.getAdapter().getCount());
		ListView courses = sections.getAdapter().getView(1, null, sections).findViewById(R.id.gridView);
		View row = courses.getAdapter().getView(0, null, courses);
		assertEquals("Plants and light", ((TextView) row.findViewById(R.id.rowCourseName)).getText().toString());
		courses.performItemClick(row, 0, 0);
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Screen2Table.class.getName(), next.getComponent().getClassName());
		assertEquals("102", ((Course) next.getSerializableExtra(Course.EXTRA_COURSE)).getCourseId());
	}

	@Test
	public void emptyCourseListSaysSo() throws Exception {
		View list = page("ewa", CourseListFragment.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.textViewEmptyMessage).getVisibility());
		assertNull(((ListView) list.findViewById(android.R.id.list)).getAdapter());
	}

	@Test
	public void assignmentsShowStateScoreDueDateRefreshAndOpen() throws Exception {
		View page = page("anna", AssignmentsFragment.class);
		GridView grid = page.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals(tabs.getString(R.string.assignment_status_2), ((TextView) row.findViewById(R.id.assignmentState)).getText().toString());
		assertEquals("80%", ((TextView) row.findViewById(R.id.assignmentScoreGeneral)).getText().toString());
		assertEquals("15/05/2030", ((TextView) row.findViewById(R.id.assignmentDuedate)).getText().toString());

		SwipeRefreshLayout swipe = page.findViewById(R.id.swiperefresh);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		idle(500);
		assertFalse(swipe.isRefreshing());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(Screen2Assignment.class.getName(), nextActivity(tabs));
		assertEquals("9001", AssignmentsFragment.getAssignment().getAssignmentId());
	}

	@Test
	public void coursesShowWhenTheFirstSectionIsEmpty() throws Exception {
		page("anna", CourseListFragment.class);
		Path list = new File(AppConfig.getUserFolder(), "courses.json").toPath();
		Files.writeString(list, "[{\"title\":\"Empty\",\"collections\":[]}," + Files.readString(list).substring(1));
		tabs = Robolectric.setupActivity(Screen1Tabs.class);
		idle(500);
		assertEquals(View.GONE, tabs.findViewById(R.id.textViewEmptyMessage).getVisibility());
		assertEquals(3, ((ListView) tabs.findViewById(android.R.id.list)).getCount());
	}
}
