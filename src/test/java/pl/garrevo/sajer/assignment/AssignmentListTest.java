package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sejer.biblioexos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** After the login's synchronization the assignments tab lists 9001 and 9002; a tap opens the assignment. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentListTest extends AssignmentTestBase {

	@Test
	public void tabListsAnnasAssignmentsAndTapOpensOne() throws Exception {
		signIn();
		GridView grid = assignmentsTab();
		assertEquals(2, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("Homework: adding fractions|Mathematics|Maria Nowak|30/06/2030|New|0%", texts(row));
		assertEquals(R.drawable.ic_play_circle_outline_black_48dp,
				shadowOf(((ImageView) row.findViewById(R.id.assignmentStateIcon)).getDrawable()).getCreatedFromResId());
		assertEquals("VISIBLE VISIBLE VISIBLE", marks(row));

		row = grid.getAdapter().getView(1, null, grid);
		assertEquals("Leaves and light|Biology|Jan Lis|15/05/2030|In progress|80%", texts(row));
		assertEquals(0.8f, (float) ReflectionHelpers.getField(row.findViewById(R.id.assignmentGeneralPercentageView), "progress"), 0.001f);
		assertEquals("VISIBLE GONE VISIBLE", marks(row));

		assertEquals("Leaves and light", ((TextView) open(1).findViewById(R.id.assignmentTitle)).getText().toString());
		assertEquals("Homework: adding fractions", ((TextView) open(0).findViewById(R.id.assignmentTitle)).getText().toString());
	}

	private static String texts(View row) {
		StringBuilder result = new StringBuilder();
		for (int id : new int[] {R.id.assignmentTitle, R.id.assignmentSubject, R.id.assignmentTeacher, R.id.assignmentDuedate,
				R.id.assignmentState, R.id.assignmentScoreGeneral}) {
			result.append(result.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
		}
		return result.toString();
	}

	/** Lesson, upload and essay marks. */
	private static String marks(View row) {
		return visibility(row, R.id.elementLessonIcon) + " " + visibility(row, R.id.elementUploadIcon) + " " + visibility(row, R.id.elementEssayIcon);
	}

	private static String visibility(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE";
	}
}
