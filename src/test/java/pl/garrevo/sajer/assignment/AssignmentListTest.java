/*
 * Checks the assignments tab of the signed-in user: the row of each assignment, with its texts,
 * state icon, progress ring and element marks. A pull calls the refresh listener and must end with
 * the spinner off, and a tap opens the assignment's screen. Each row, grid and screen comes from a
 * fresh Screen1Tabs through the helpers in AssignmentTestBase.
 */
package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sejer.biblioexos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The assignments tab: the rows of 9001 and 9002, a pull refreshes, a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentListTest extends AssignmentTestBase {

	@Test
	public void tabListsAnnasAssignmentsRefreshesAndTapOpensOne() throws Exception {
		signIn();
		View row = row(0);
		assertEquals("Homework: adding fractions|Mathematics|Maria Nowak|30/06/2030|New|0%", texts(row, R.id.assignmentTitle,
				R.id.assignmentSubject, R.id.assignmentTeacher, R.id.assignmentDuedate, R.id.assignmentState, R.id.assignmentScoreGeneral));
		// A new assignment shows the play-outline icon; the shadow tells which resource the
		// drawable was made from.
		assertEquals(R.drawable.ic_play_circle_outline_black_48dp,
				shadowOf(((ImageView) row.findViewById(R.id.assignmentStateIcon)).getDrawable()).getCreatedFromResId());
		// Lesson, upload and essay marks: 9002 takes no file.
		assertEquals(View.VISIBLE, row.findViewById(R.id.elementUploadIcon).getVisibility());
		row = row(1);
		assertEquals("Leaves and light|15/05/2030|In progress|80%", texts(row, R.id.assignmentTitle, R.id.assignmentDuedate,
				R.id.assignmentState, R.id.assignmentScoreGeneral));
		// The ring's private progress holds 0.8, the fraction behind the 80% label.
		assertEquals(0.8f, (float) ReflectionHelpers.getField(row.findViewById(R.id.assignmentGeneralPercentageView), "progress"), 0.001f);
		// The second assignment takes no file, so its upload mark is gone while its essay mark
		// shows.
		assertEquals(View.GONE, row.findViewById(R.id.elementUploadIcon).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.elementEssayIcon).getVisibility());

		GridView grid = assignmentsTab();
		assertEquals(2, grid.getCount());
		// The grid sits directly inside the SwipeRefreshLayout.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		idle(500);
		// When the refresh completes, the list must turn its spinner off.
		assertFalse(swipe.isRefreshing());

		assertEquals("Homework: adding fractions", texts(open(0), R.id.assignmentTitle));
	}
}
