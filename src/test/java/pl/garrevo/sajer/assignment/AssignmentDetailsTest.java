/*
 * Checks the details tab of both assignments and the pages tab of the second. Before the screen
 * opens, a two-page score for 9002 is posted through call() with the same token, as another device
 * would post it. The screen can only know those numbers by fetching them from the server.
 */
package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.sejer.biblioexos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pl.garrevo.sajer.activity.Screen2Assignment;

/** The details and pages tabs of 9001 (nothing played) and 9002 (a score of two pages from anna's other device). */
@RunWith(RobolectricTestRunner.class)
public class AssignmentDetailsTest extends AssignmentTestBase {

	@Test
	public void detailsAndPagesTabsShowTheAssignment() throws Exception {
		signIn();
		// The totals are score 0.5, three errors, two checks, one mistake and 75 seconds; the two
		// pages split these numbers between them.
		call("/api/assignment/9002/score", "<assignment id=\"9002\" score=\"0.5\" errors-count=\"3\" checks-count=\"2\" mistake-count=\"1\" version=\"1\" time=\"75\">"
				+ "<page number=\"1\" name=\"Leaves\" score=\"1\" errors-count=\"0\" checks-count=\"1\" mistake-count=\"0\" time=\"30\"/>"
				+ "<page number=\"2\" name=\"Light\" score=\"0\" errors-count=\"3\" checks-count=\"1\" mistake-count=\"1\" time=\"45\"/></assignment>");

		Screen2Assignment screen = open(0);
		// The first assignment has nothing played, so its state is New and its score 0%.
		assertEquals("Homework: adding fractions|Do all three pages.|5A|Mathematics|Maria Nowak|30/06/2030|New|0%",
				texts(screen, R.id.assignmentTitle, R.id.assignmentDescription, R.id.assignmentClazz, R.id.assignmentSubject,
						R.id.assignmentTeacher, R.id.assignmentDuedate, R.id.assignmentState, R.id.assignmentScoreGeneral));
		// The first assignment takes a file, so its upload slot is shown along with the pages
		// message.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.assignmentFileLayout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pagesMessage).getVisibility());

		screen = open(1);
		// The posted totals reach the screen: 0.5 as 50%, checks-count 2 as hints, errors 3,
		// mistakes 1, and 75 seconds as 01:15.
		assertEquals("Leaves and light|In progress|50%|2|3|1|01:15", texts(screen, R.id.assignmentTitle, R.id.assignmentState,
				R.id.assignmentScoreGeneral, R.id.lessonHints, R.id.lessonErrors, R.id.lessonMistakes, R.id.lessonTime));
		// The ring's private progress field, read by reflection, holds the fraction 0.5, not a
		// percentage.
		assertEquals(0.5f, (float) ReflectionHelpers.getField(screen.findViewById(R.id.assignmentGeneralPercentageView), "progress"), 0.001f);
		View ring = screen.findViewById(R.id.assignmentGeneralPercentageView); // a fixed width and a wrap-content height
		// An exact width of 100 and at most 500 in height give a square 100x100, so the ring's
		// height follows its width.
		ring.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
		assertEquals("100x100", ring.getMeasuredWidth() + "x" + ring.getMeasuredHeight());
		assertEquals(View.GONE, screen.findViewById(R.id.assignmentFileLayout).getVisibility());
		// Blocked after its due date, which has not come: answers are still taken.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.assignmentSubmitButton).getVisibility());

		// Switching to the pages tab fills pageList from the posted score, whose second page is
		// "Light" with three errors.
		screen.findViewById(R.id.pagesDetails).performClick();
		ListView pages = screen.findViewById(R.id.pageList);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("Light|3", texts(pages.getAdapter().getView(1, null, pages), R.id.pageName, R.id.pageErrors));
	}
}
