package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sejer.biblioexos.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.AssignmentsFragment;
import pl.garrevo.sajer.activity.Screen1Login;
import pl.garrevo.sajer.activity.Screen1Tabs;
import pl.garrevo.sajer.activity.Screen2Assignment;
import pl.garrevo.sajer.sync.UserSession;

/** Anna logs in, the synchronization the login starts runs, and the assignments tab opens. */
abstract class AssignmentTestBase extends AppTest {

	/** The last assignment screen open() started. */
	protected ActivityController<Screen2Assignment> opened;

	/** Logs in through the login screen and runs the synchronization it starts. */
	protected void signIn() throws Exception {
		setOnline(true);
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		((EditText) login.findViewById(R.id.username)).setText("anna");
		((EditText) login.findViewById(R.id.password)).setText("anna-pass");
		login.onLoginButtonClick(null);
		idle(1000);
		synchronize();
	}

	/** The drawer's "synchronization" item (position 6 for anna, who has classes), then the service it starts. */
	protected void syncFromDrawer() throws Exception {
		ListView drawer = Robolectric.setupActivity(Screen1Tabs.class).findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 6, 6);
		synchronize();
	}

	/** Runs the services the app started (synchronization, player, profile), as Android would. */
	protected void synchronize() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
			IntentServiceController<? extends IntentService> service = Robolectric.buildIntentService(type, intent).create();
			try {
				service.startCommand(0, 1);
			} catch (NoClassDefFoundError e) {
				// The last synchronization step (Volley score requests) needs the legacy Apache HTTP classes, absent on the test classpath.
			}
			service.destroy();
		}
		idle(1000);
	}

	/** Network on or off, as the connectivity service reports it. */
	protected void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Anna's assignment as the server now gives it in the list (api/assignments). */
	protected static JSONObject serverAssignment(String id) throws Exception {
		JSONArray list = new JSONObject(get("/api/assignments")).getJSONArray("assignments");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("assignment_id").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The server's answer to a GET with anna's token. */
	protected static String get(String path) throws Exception {
		return exchange(path, null);
	}

	/** Posts body with anna's token, as her other device would. */
	protected static String post(String path, String body) throws Exception {
		return exchange(path, body);
	}

	private static String exchange(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
		connection.setRequestProperty("Authorization", "JWT " + UserSession.getToken(RuntimeEnvironment.getApplication()));
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The assignments tab of the tabs screen, loaded. */
	protected GridView assignmentsTab() throws Exception {
		Screen1Tabs tabs = Robolectric.buildActivity(Screen1Tabs.class).setup().get();
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
		idle(1000);
		GridView grid = null;
		for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof AssignmentsFragment) {
				grid = fragment.getView().findViewById(R.id.gridView);
			}
		}
		grid.measure(0, 0);
		return grid;
	}

	/** A text of the assignment's row on the tab. */
	protected String rowText(int position, int id) throws Exception {
		GridView grid = assignmentsTab();
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
	}

	/** Taps the assignment at position on the tab and opens the screen it starts. */
	protected Screen2Assignment open(int position) throws Exception {
		GridView grid = assignmentsTab();
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Intent next = shadowOf(grid.getContext() instanceof android.app.Activity ? (android.app.Activity) grid.getContext() : null).getNextStartedActivity();
		assertEquals(Screen2Assignment.class.getName(), next.getComponent().getClassName());
		opened = Robolectric.buildActivity(Screen2Assignment.class, next).setup();
		idle(1500);
		return opened.get();
	}
}
