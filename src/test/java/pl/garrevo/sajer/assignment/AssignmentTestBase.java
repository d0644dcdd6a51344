/*
 * Shared steps for the assignment tests. signIn() resets SyncGuard, goes online, logs in and runs
 * every service the login started. The helpers reach the assignments tab of a fresh Screen1Tabs to
 * read rows or tap one, and keep the last assignment screen in opened. call() talks to the server
 * directly with the same token, so tests can prepare or check server data without going through
 * the app.
 */
package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sejer.biblioexos.R;

import java.io.InputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;

import org.json.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.*;
import pl.garrevo.sajer.sync.*;

/** Anna logs in on the login screen; the services it starts run; her assignments are on the second tab. */
abstract class AssignmentTestBase extends AppTest {

	/** The screen the last open() started. */
	protected ActivityController<Screen2Assignment> opened;

	protected void signIn() throws Exception {
		SyncGuard.reset(); // a new process: no daily synchronization or player update claimed yet
		setOnline(true);
		loginAs("anna", "anna-pass");
		runServices();
	}

	/** The drawer's synchronization item (position 6: anna has classes). */
	protected void syncFromDrawer() throws Exception {
		// A new Screen1Tabs each time, so the drawer reflects the current session.
		ListView drawer = Robolectric.setupActivity(Screen1Tabs.class).findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 6, 6);
		runServices();
	}

	/** Runs the intent services the app started (synchronization, player, profile). */
	private void runServices() throws Exception {
		Intent intent;
		// Drains the services the app started; a service started by one that is running is also
		// picked up, because the loop reads the queue again.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// asSubclass throws ClassCastException if anything other than an IntentService was
			// started.
			Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
			// create() and startCommand() run the work synchronously; destroy() then ends the
			// service as the system would.
			Robolectric.buildIntentService(type, intent).create().startCommand(0, 1).destroy();
		}
		idle(1500); // Volley answers (course scores) arrive on the main looper
	}

	protected void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network means online; a null active network means offline.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The assignment in the server's list. */
	protected JSONObject serverAssignment(String id) throws Exception {
		JSONArray list = new JSONObject(call("/api/assignments", null)).getJSONArray("assignments");
		// The list holds two assignments: the first entry is taken when its id matches, otherwise
		// the second.
		return list.getJSONObject(list.getJSONObject(0).getString("assignment_id").equals(id) ? 0 : 1);
	}

	/** A GET (body null) or POST to the server with anna's token, as her other device would. */
	protected String call(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
		// The session's token, sent with the "JWT " prefix, makes the server treat the request as
		// coming from the same user.
		connection.setRequestProperty("Authorization", "JWT " + UserSession.getToken(app));
		if (body != null) {
			// Writing a body switches the request to POST; without one it stays a GET.
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Error responses make getInputStream throw, so a failing call fails the test.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected GridView assignmentsTab() throws Exception {
		Screen1Tabs tabs = Robolectric.setupActivity(Screen1Tabs.class);
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
		// Lets the second tab's fragment attach and load its grid; null is returned if it never
		// appears.
		idle(1000);
		for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof AssignmentsFragment) {
				return fragment.getView().findViewById(R.id.gridView);
			}
		}
		return null;
	}

	protected View row(int position) throws Exception {
		GridView grid = assignmentsTab();
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Taps the row and starts the screen the tap asks for. */
	protected Screen2Assignment open(int position) throws Exception {
		GridView grid = assignmentsTab();
		// The click needs no view; the item listener only uses the position.
		grid.performItemClick(null, position, position);
		// The tap starts the screen through the application context, so the intent is read from
		// the application's shadow.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Screen2Assignment.class.getName(), next.getComponent().getClassName());
		// setup() runs create, start and resume; the controller is kept so the lifecycle can be
		// driven later.
		opened = Robolectric.buildActivity(Screen2Assignment.class, next).setup();
		idle(1500);
		return opened.get();
	}

	protected static String texts(Activity screen, int... ids) {
		return texts(screen.getWindow().getDecorView(), ids);
	}

	/** The texts of the views, joined by "|". */
	protected static String texts(View root, int... ids) {
		StringBuilder result = new StringBuilder();
		for (int id : ids) {
			// A "|" goes before every text but the first; each id must name a TextView under root.
			result.append(result.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
		}
		return result.toString();
	}
}
