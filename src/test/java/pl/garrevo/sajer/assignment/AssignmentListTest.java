package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sejer.biblioexos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.garrevo.sajer.activity.Screen2Assignment;

@RunWith(RobolectricTestRunner.class)
public class AssignmentListTest extends AssignmentTestBase {

	@Test
	public void tabListsAnnasAssignmentsAndTapOpensOne() throws Exception {
		signIn();
		GridView grid = assignmentsTab();
		assertEquals(2, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(0, null, grid);
		System.out.println("TITLE " + text(row, R.id.assignmentTitle) + "|" + text(row, R.id.assignmentSubject) + "|" + text(row, R.id.assignmentTeacher) + "|" + text(row, R.id.assignmentDuedate) + "|" + text(row, R.id.assignmentState) + "|" + text(row, R.id.assignmentScoreGeneral));
		row = grid.getAdapter().getView(1, null, grid);
		System.out.println("TITLE " + text(row, R.id.assignmentTitle) + "|" + text(row, R.id.assignmentSubject) + "|" + text(row, R.id.assignmentTeacher) + "|" + text(row, R.id.assignmentDuedate) + "|" + text(row, R.id.assignmentState) + "|" + text(row, R.id.assignmentScoreGeneral));
		Screen2Assignment screen = open(1);
		System.out.println("SCREEN " + text(screen.getWindow().getDecorView(), R.id.assignmentTitle) + "|" + text(screen.getWindow().getDecorView(), R.id.assignmentState));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
