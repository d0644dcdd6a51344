package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sejer.biblioexos.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.garrevo.sajer.activity.Screen2Assignment;
import pl.garrevo.sajer.activity.Screen5Web;

/**
 * Each assignment's lesson is downloaded from its screen and played; the player's state and score
 * go to the assignment on the server and into the local assignment list.
 */
@RunWith(RobolectricTestRunner.class)
public class AssignmentLessonTest extends AssignmentTestBase {

	@Test
	public void lessonIsDownloadedPlayedAndScoredForTheAssignment() throws Exception {
		signIn();
		Screen2Assignment screen = play(0, "[0.67;1;2;0;40]", "[1;Halves;1;0;1;0;20][2;Quarters;0.33;1;1;0;20]");
		assertEquals("2", serverAssignment("9001").getString("state"));
		assertTrue(get("/api/assignment/9001/state").contains("<![CDATA[{\"answers\":[\"1/2\"]}]]>"));
		assertTrue(get("/api/assignment/9001/score").contains("score=\"0.67\" errors-count=\"1\""));
		assertEquals("1", ((TextView) screen.findViewById(R.id.lessonErrors)).getText().toString());
		assertEquals("67%", rowText(0, R.id.assignmentScoreGeneral));

		play(1, "[1;0;1;0;30]", "[1;Leaves;1;0;1;0;30]");
		assertEquals("2", serverAssignment("9002").getString("state"));
		assertTrue(get("/api/assignment/9002/score").contains("score=\"1\""));
		assertEquals("1", serverAssignment("9002").getString("api_score"));
	}

	/** Downloads the lesson, starts it and lets the player report its state and score, then comes back. */
	private Screen2Assignment play(int position, String score, String pages) throws Exception {
		Screen2Assignment screen = open(position);
		Button start = screen.findViewById(R.id.assignmentStartButton);
		assertTrue(start.getText().toString().startsWith("Download "));
		start.performClick();
		idle(3000);
		assertEquals(position == 0 ? "Start" : "Continue", start.getText().toString());
		start.performClick();
		idle(1000);
		Intent intent;
		while (!Screen5Web.class.getName().equals((intent = shadowOf(screen).getNextStartedActivity()).getComponent().getClassName()));
		opened.pause().stop();
		ActivityController<Screen5Web> player = Robolectric.buildActivity(Screen5Web.class, intent).setup();
		Object bridge = shadowOf((WebView) player.get().findViewById(R.id.webkit)).getJavascriptInterface("AndroidInterface");
		call(bridge, "setStateForAndroid", "{\"answers\":[\"1/2\"]}");
		call(bridge, "setScoreForAndroid", score, pages);
		idle(1000);
		player.pause().stop().destroy();
		opened.restart().start().resume();
		idle(1000);
		return screen;
	}

	private static void call(Object bridge, String name, String... args) throws Exception {
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(bridge, (Object[]) args);
			}
		}
	}
}
