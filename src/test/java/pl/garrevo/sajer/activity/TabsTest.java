package pl.garrevo.sajer.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sejer.biblioexos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.SynchroTest;

/** Screen1Tabs: the course list tab and the assignments tab. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTest {

	Screen1Tabs openTabs(String user) throws Exception {
		assertTrue(login(user, user + "-pass"));
		SyncLauncher.startSynchro(app, true, false);
		SynchroTest.runSynchro(app);
		Screen1Tabs tabs = Robolectric.setupActivity(Screen1Tabs.class);
		idle(500);
		return tabs;
	}

	static View view(Screen1Tabs tabs, Class<?> fragment) {
		for (Fragment f : tabs.getSupportFragmentManager().getFragments())
			if (fragment.isInstance(f))
				return f.getView();
		throw new AssertionError(fragment + " not shown");
	}

	@Test
	public void courseListShowsSectionsAndTapOpensCourse() throws Exception {
		Screen1Tabs tabs = openTabs("anna");
		ListView sections = view(tabs, CourseListFragment.class).findViewById(android.R.id.list);
		assertEquals(2, sections.getAdapter().getCount());
		ListView courses = sections.getAdapter().getView(1, null, sections).findViewById(R.id.gridView);
		View row = courses.getAdapter().getView(0, null, courses);
		assertEquals("Plants and light", ((TextView) row.findViewById(R.id.rowCourseName)).getText().toString());
		courses.performItemClick(row, 0, 0);
		android.content.Intent next = org.robolectric.Shadows.shadowOf(tabs).getNextStartedActivity();
		assertEquals(Screen2Table.class.getName(), next.getComponent().getClassName());
		assertEquals("102", ((Course) next.getSerializableExtra(Course.EXTRA_COURSE)).getCourseId());
	}

	@Test
	public void emptyCourseListSaysSo() throws Exception {
		View list = view(openTabs("ewa"), CourseListFragment.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.textViewEmptyMessage).getVisibility());
		assertNull(((ListView) list.findViewById(android.R.id.list)).getAdapter());
	}

	@Test
	public void assignmentsShowStateScoreDueDateRefreshAndOpen() throws Exception {
		Screen1Tabs tabs = openTabs("anna");
		View page = view(tabs, AssignmentsFragment.class);
		android.widget.GridView grid = page.findViewById(R.id.gridView);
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

		grid = page.findViewById(R.id.gridView);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(Screen2Assignment.class.getName(), nextActivity(tabs));
		assertEquals("9001", AssignmentsFragment.getAssignment().getAssignmentId());
	}
}
