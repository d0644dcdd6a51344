/*
 * Submits both assignments. The second one is submitted online, and the server's state becomes 3
 * at once. The first one is submitted offline: the app saves it locally, shows a toast, and marks
 * the row Submitted, while the server keeps state 1 until the drawer's synchronization sends it.
 */
package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sejer.biblioexos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.garrevo.sajer.activity.Screen2Assignment;

/** Submit on 9002 online; on 9001 offline, sent by the drawer's synchronization. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentStatusTest extends AssignmentTestBase {

	@Test
	public void submitGoesToServerOnlineAndAtNextSyncOffline() throws Exception {
		signIn();
		Screen2Assignment screen = open(1);
		screen.findViewById(R.id.assignmentSubmitButton).performClick();
		idle(1000);
		// Online, the server records state 3, and the button is hidden once the assignment is
		// submitted.
		assertEquals("3", serverAssignment("9002").getString("state"));
		assertEquals(View.GONE, screen.findViewById(R.id.assignmentSubmitButton).getVisibility());

		screen = open(0);
		setOnline(false);
		screen.findViewById(R.id.assignmentSubmitButton).performClick();
		idle(1000);
		// Offline, the app only saves the submission and says so.
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals("1", serverAssignment("9001").getString("state"));
		// The local row already reads Submitted even though the server has not changed.
		assertEquals("Submitted", texts(row(0), R.id.assignmentState));

		setOnline(true);
		syncFromDrawer();
		// After the synchronization, the server has state 3 and the row still reads Submitted.
		assertEquals("3", serverAssignment("9001").getString("state"));
		assertEquals("Submitted", texts(row(0), R.id.assignmentState));
	}
}
