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

/** After the login's synchronization the tab lists 9001 and 9002; a tap opens the assignment. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentListTest extends AssignmentTestBase {

	private static final int[] TEXTS = {R.id.assignmentTitle, R.id.assignmentSubject, R.id.assignmentTeacher, R.id.assignmentDuedate,
			R.id.assignmentState, R.id.assignmentScoreGeneral};
	/** Lesson, upload and essay marks. */
	private static final int[] MARKS = {R.id.elementLessonIcon, R.id.elementUploadIcon, R.id.elementEssayIcon};

	@Test
	public void tabListsAnnasAssignmentsAndTapOpensOne() throws Exception {
		signIn();
		assertEquals(2, assignmentsTab().getAdapter().getCount());
		View row = row(0);
		assertEquals("Homework: adding fractions|Mathematics|Maria Nowak|30/06/2030|New|0%", texts(row, TEXTS));
		assertEquals(R.drawable.ic_play_circle_outline_black_48dp,
				shadowOf(((ImageView) row.findViewById(R.id.assignmentStateIcon)).getDrawable()).getCreatedFromResId());
		assertEquals("0 0 0", marks(row));

		row = row(1);
		assertEquals("Leaves and light|Biology|Jan Lis|15/05/2030|In progress|80%", texts(row, TEXTS));
		assertEquals(0.8f, (float) ReflectionHelpers.getField(row.findViewById(R.id.assignmentGeneralPercentageView), "progress"), 0.001f);
		assertEquals("0 8 0", marks(row));

		assertEquals("Leaves and light", texts(open(1), R.id.assignmentTitle));
		assertEquals("Homework: adding fractions", texts(open(0), R.id.assignmentTitle));
	}

	/** Visibilities: 0 shown, 8 gone. */
	private static String marks(View row) {
		StringBuilder result = new StringBuilder();
		for (int id : MARKS) {
			result.append(result.length() > 0 ? " " : "").append(row.findViewById(id).getVisibility());
		}
		return result.toString();
	}
}
