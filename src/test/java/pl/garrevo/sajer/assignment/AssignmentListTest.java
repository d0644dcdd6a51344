package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.sejer.biblioexos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The tab's rows of 9001 and 9002 (TabsTest has 9002's state, score and due date); a tap opens each. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentListTest extends AssignmentTestBase {

	@Test
	public void tabListsAnnasAssignmentsAndTapOpensOne() throws Exception {
		signIn();
		View row = row(0);
		assertEquals("Homework: adding fractions|Mathematics|Maria Nowak|30/06/2030|New|0%", texts(row, R.id.assignmentTitle,
				R.id.assignmentSubject, R.id.assignmentTeacher, R.id.assignmentDuedate, R.id.assignmentState, R.id.assignmentScoreGeneral));
		assertEquals(R.drawable.ic_play_circle_outline_black_48dp,
				shadowOf(((ImageView) row.findViewById(R.id.assignmentStateIcon)).getDrawable()).getCreatedFromResId());
		// Lesson, upload and essay marks: 9002 takes no file.
		assertEquals(View.VISIBLE, row.findViewById(R.id.elementUploadIcon).getVisibility());
		row = row(1);
		assertEquals("Leaves and light", texts(row, R.id.assignmentTitle));
		assertEquals(0.8f, (float) ReflectionHelpers.getField(row.findViewById(R.id.assignmentGeneralPercentageView), "progress"), 0.001f);
		assertEquals(View.GONE, row.findViewById(R.id.elementUploadIcon).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.elementEssayIcon).getVisibility());

		assertEquals("Leaves and light", texts(open(1), R.id.assignmentTitle));
		assertEquals("Homework: adding fractions", texts(open(0), R.id.assignmentTitle));
	}
}
