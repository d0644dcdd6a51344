/*
 * Plays the first assignment's lesson end to end. download() opens an assignment and presses its
 * start button until the lesson is fetched. play() starts the lesson and builds Screen5Web from
 * the intent that was started. It calls the player's JavaScript bridge by reflection, as the page
 * script would, and then brings the assignment screen back. The test checks the state and score on
 * the server, the list row, and the label of the second assignment once its lesson is downloaded.
 */
package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.sejer.biblioexos.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import pl.garrevo.sajer.activity.*;

/**
 * An assignment's lesson is downloaded from its screen and played; the player's state and score
 * go to the assignment on the server and into the local assignment list.
 */
@RunWith(RobolectricTestRunner.class)
public class AssignmentLessonTest extends AssignmentTestBase {

	@Test
	public void lessonIsDownloadedPlayedAndScoredForTheAssignment() throws Exception {
		signIn();
		// The player reports a score the screen must show as one error and 67%.
		assertEquals("1|67%", texts(play("[0.67;1;2;0;40]", "[1;Halves;1;0;1;0;20][2;Quarters;0.33;1;1;0;20]"), R.id.lessonErrors, R.id.assignmentScoreGeneral));
		// After playing, the server's state for 9001 is 2.
		assertEquals("2", serverAssignment("9001").getString("state"));
		// The state string given to setStateForAndroid is stored as CDATA in the server's state
		// XML.
		assertTrue(call("/api/assignment/9001/state", null).contains("<![CDATA[{\"answers\":[\"1/2\"]}]]>"));
		assertTrue(call("/api/assignment/9001/score", null).contains("score=\"0.67\" errors-count=\"1\""));
		// The list's copy is updated too: its score comes from the new api_score.
		assertEquals("67%", texts(row(0), R.id.assignmentScoreGeneral));

		// 9002 is in progress: once downloaded, its lesson continues.
		assertEquals("Continue", download(1).getText().toString());
	}

	/** Opens the assignment in that row and downloads its lesson; gives the start button. */
	private Button download(int position) throws Exception {
		Button start = open(position).findViewById(R.id.assignmentStartButton);
		// Before the lesson is fetched, the button's label starts with "Download ".
		assertTrue(start.getText().toString().startsWith("Download "));
		start.performClick();
		// Three seconds leave time for the download and extraction.
		idle(3000);
		return start;
	}

	/** Downloads 9001's lesson, starts it, lets the player report its state and score, and comes back. */
	private Screen2Assignment play(String score, String pages) throws Exception {
		Button start = download(0);
		// A downloaded lesson that was never played offers "Start".
		assertEquals("Start", start.getText().toString());
		start.performClick();
		idle(1000);
		Intent intent;
		while (!Screen5Web.class.getName().equals((intent = shadowOf(app).getNextStartedActivity()).getComponent().getClassName()));
		// The assignment screen is paused and stopped, as it would be under the player.
		opened.pause().stop();
		ActivityController<Screen5Web> player = Robolectric.buildActivity(Screen5Web.class, intent).setup();
		// The bridge is the object the player registered on its WebView under the name
		// "AndroidInterface".
		Object bridge = shadowOf((WebView) player.get().findViewById(R.id.webkit)).getJavascriptInterface("AndroidInterface");
		invoke(bridge, "setStateForAndroid", "{\"answers\":[\"1/2\"]}");
		invoke(bridge, "setScoreForAndroid", score, pages);
		idle(1000);
		// Closing the player and restarting the assignment screen lets it reload the state and
		// score that were just reported.
		player.pause().stop().destroy();
		opened.restart().start().resume();
		idle(1000);
		return opened.get();
	}

	/** Calls the player's bridge as its script does. */
	private static void invoke(Object bridge, String name, String... args) throws Exception {
		// Every declared method with that name is invoked, so the number of arguments must match
		// the method.
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				// Bridge methods may not be public; setAccessible lets reflection call them.
				method.setAccessible(true);
				method.invoke(bridge, (Object[]) args);
			}
		}
	}
}
