/*
 * Drives the server settings screen while logged in. It checks the server list before and after
 * the profile service brings the server's own list, adds two custom servers through the add dialog
 * and removes one through the remove dialog. It then cancels one switch and confirms another,
 * which logs the user out and returns to login, where Register then uses the new server. click
 * presses a dialog button and idles briefly so that the work the handler posts runs; rows reads an
 * adapter's items as strings.
 */
package pl.garrevo.sajer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.sejer.biblioexos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.Prefs;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.Screen1Login;
import pl.garrevo.sajer.activity.SettingsServerActivity;
import pl.garrevo.sajer.service.UserProfileIntentService;
import pl.garrevo.sajer.sync.UserSession;

/** Settings, server: the server's list, adding and removing custom servers, switching while logged in. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest extends AppTest {

	@Test
	public void listAddRemoveAndSwitch() throws Exception {
		loginAs("anna", "anna-pass");
		ListView builtIn = Robolectric.setupActivity(SettingsServerActivity.class).findViewById(android.R.id.list);
		// Until the profile service has run, only the built-in entry is listed.
		assertEquals(Arrays.asList("Lessons portal"), rows(builtIn.getAdapter())); // until the server gives its list
		// Services started by the login are skipped until the UserProfileIntentService one. That
		// one is run synchronously with handleIntent, so the server list is stored before the
		// screen is built again.
		Intent service = shadowOf(app).getNextStartedService(); // the profile update the login started fetches the list
		while (!service.getComponent().getClassName().equals(UserProfileIntentService.class.getName()))
			service = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(UserProfileIntentService.class, service).create().handleIntent();

		SettingsServerActivity settings = Robolectric.setupActivity(SettingsServerActivity.class);
		ListView list = settings.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Local stand-in", "Lessons portal", "Second school"), rows(list.getAdapter()));
		// Checked row 0 is the current server; pref_server is still server.url(), as the check
		// further down shows.
		assertEquals(0, list.getCheckedItemPosition());

		for (String url : new String[] {" HTTPS://School.Example/ ", "https://other.example"}) {
			shadowOf(settings).clickMenuItem(R.id.server_add_view_settings);
			AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) add.findViewById(R.id.edittext)).setText(url);
			click(add, DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(Arrays.asList("Local stand-in", "Lessons portal", "Second school", "school.example", "other.example"), rows(list.getAdapter()));

		shadowOf(settings).clickMenuItem(R.id.server_remove_view_settings);
		AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
		// The remove dialog lists only the custom servers, as full addresses.
		assertEquals(Arrays.asList("https://school.example", "https://other.example"), rows(remove.getListView().getAdapter()));
		// Ticking row 0 and confirming removes that server both from pref_server_custom_list and
		// from the settings list.
		shadowOf(remove.getListView()).performItemClick(0);
		click(remove, DialogInterface.BUTTON_POSITIVE);
		assertEquals(new HashSet<>(Arrays.asList("https://other.example")), Prefs.getStringSet(settings, "pref_server_custom_list"));
		assertEquals(Arrays.asList("Local stand-in", "Lessons portal", "Second school", "other.example"), rows(list.getAdapter()));
		assertEquals(server.url(), Prefs.getString(settings, "pref_server"));

		// Row 3 is other.example; cancelling the confirm dialog keeps row 0 checked and
		// pref_server unchanged.
		shadowOf(list).performItemClick(3);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, list.getCheckedItemPosition());
		assertEquals(server.url(), Prefs.getString(settings, "pref_server"));

		// Confirming row 2 stores its address, ends the session and starts the login screen.
		shadowOf(list).performItemClick(2);
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://second-school.example", Prefs.getString(settings, "pref_server"));
		assertFalse(UserSession.isLoggedIn(settings));
		assertEquals(Screen1Login.class.getName(), nextActivity(settings));

		// The new server's own list is not fetched yet: Register opens its page all the same.
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		login.findViewById(R.id.registerButton).performClick();
		assertEquals("https://second-school.example/user/custom_register", shadowOf(login).getNextStartedActivity().getDataString());
	}

	static void click(AlertDialog dialog, int button) throws InterruptedException {
		dialog.getButton(button).performClick();
		// 100 ms lets the work that the click handler posts run before the caller checks the
		// result.
		idle(100);
	}

	private static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(String.valueOf(adapter.getItem(i)));
		return rows;
	}
}
