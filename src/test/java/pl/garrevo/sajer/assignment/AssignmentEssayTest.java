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
		assertEquals("Three pages done.", new JSONObject(get("/api/assignments/9001")).getString("text"));

		setOnline(false);
		write(open(1), "Leaves turn to the light.");
		assertEquals("null", new JSONObject(get("/api/assignments/9002")).optString("text", "null"));
		setOnline(true);
		syncFromDrawer();
		assertEquals("Leaves turn to the light.", new JSONObject(get("/api/assignments/9002")).getString("text"));

		assertEquals("Three pages done.", ((EditText) open(0).findViewById(R.id.assignmentEssay)).getText().toString());
		assertEquals("Leaves turn to the light.", ((EditText) open(1).findViewById(R.id.assignmentEssay)).getText().toString());
	}

	private static void write(Screen2Assignment screen, String text) throws Exception {
		((EditText) screen.findViewById(R.id.assignmentEssay)).setText(text);
		screen.findViewById(R.id.assignmentSendButton).performClick();
		idle(1000);
	}
}
