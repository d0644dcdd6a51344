/*
 * Sends an essay for each assignment and reads it back from the server and the screen. The first
 * is sent while online and must reach the server at once. The second is written offline, stays
 * queued until the drawer's synchronization, and only then appears on the server.
 */
package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.sejer.biblioexos.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.garrevo.sajer.activity.Screen2Assignment;

/** The essay of 9001 sent online, of 9002 written offline and sent by the next synchronization; both shown back. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentEssayTest extends AssignmentTestBase {

	@Test
	public void essayIsSentOrQueuedAndShownBack() throws Exception {
		signIn();
		write(open(0), "Three pages done.");
		assertEquals("Three pages done.", text("9001"));

		setOnline(false);
		write(open(1), "Leaves turn to the light.");
		// Offline, the server still has no text for 9002.
		assertEquals("null", text("9002"));
		setOnline(true);
		// The drawer's synchronization sends the queued essay.
		syncFromDrawer();
		assertEquals("Leaves turn to the light.", text("9002"));

		// Reopening each screen shows the essay that was sent.
		assertEquals("Three pages done.", texts(open(0), R.id.assignmentEssay));
		assertEquals("Leaves turn to the light.", texts(open(1), R.id.assignmentEssay));
	}

	private static void write(Screen2Assignment screen, String text) throws Exception {
		((EditText) screen.findViewById(R.id.assignmentEssay)).setText(text);
		screen.findViewById(R.id.assignmentSendButton).performClick();
		// Waits for the send, or for it to be queued, before anything is checked.
		idle(1000);
	}

	/** The essay in the server's submission. */
	private String text(String id) throws Exception {
		// optString yields the literal "null" when the submission has no text, so a missing essay
		// can be compared as a string.
		return new JSONObject(call("/api/assignments/" + id, null)).optString("text", "null");
	}
}
