/*
 * Robolectric tests that drive the settings screens the way a user would, by tapping rows of the
 * preference list. Each test builds an activity and gets its PreferenceFragment from
 * settings_container with fragment(). It then taps rows by key with click() and follows any screen
 * a tap started with open(), which builds the next activity from the started intent. The main
 * looper is idled before every lookup and after every tap, so work a tap posts has run before the
 * next assertion. Preferences written with Prefs before setupActivity are what the new screen
 * reads for its summaries.
 */
package pl.garrevo.sajer.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.sejer.biblioexos.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.util.AppLog;
import app.util.FileUtil;
import app.util.Prefs;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.Screen5Web;
import pl.garrevo.sajer.activity.SettingsActivity;
import pl.garrevo.sajer.activity.SettingsBannerListActivity;
import pl.garrevo.sajer.activity.SettingsWebconfActivity;
import pl.garrevo.sajer.model.ContentType;
import pl.garrevo.sajer.model.SyncItem;
import pl.garrevo.sajer.sync.ServerPrefs;

/** Settings: summaries, the hidden debug section and its switches, logcat, language; banners; web-view settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	@Test
	public void summariesDebugSectionAndLogcat() throws Exception {
		// Stored before setupActivity, so the player version summary asserted below already shows
		// this value.
		Prefs.putString(app, "player.version", "2.0.3");
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		PreferenceFragment f = fragment(settings);
		assertEquals(server.url(), summary(f, "pref_server"));
		assertEquals("2.0.3", summary(f, "pref_player_version"));
		assertEquals("1.2.2", summary(f, "pref_app_version"));
		// Disk usage changes with the files present, so only its form is checked: digits with dots
		// or commas, a space, an optional k or M, then B. For example "1,5 MB" and "512 B" both
		// pass.
		assertTrue(summary(f, "pref_app_disk_usgae").matches("[0-9.,]+ [kM]?B"));
		// The debug rows are not in the screen until the hidden section is shown, so
		// findPreference gives null here.
		assertNull(f.findPreference("pref_debug_print_logs"));

		// Three taps on the app version row reveal the section, and the toast text must be the
		// pref_debug_message string.
		showDebugSection(f);
		assertEquals(settings.getString(R.string.pref_debug_message), ShadowToast.getTextOfLatestToast());
		// Turning on log printing must switch AppLog into debug mode and add " DEBUG" to the app
		// version summary.
		click(f, "pref_debug_print_logs");
		assertTrue(AppLog.isDebugEnabled());
		assertEquals("1.2.2 DEBUG", summary(f, "pref_app_version"));
		// Turning off player autoupdate is shown in the player version summary as " (autoupdate
		// disabled)".
		click(f, "pref_debug_player_disable_autoupdate");
		assertEquals("2.0.3 (autoupdate disabled)", summary(f, "pref_player_version"));

		// idle(1500) runs before the started activity is read, so the send request is there to
		// check. The started intent carries the ACTION_SEND intent inside its EXTRA_INTENT extra,
		// so that inner intent is the one checked.
		click(f, "pref_send_logcat");
		idle(1500);
		Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File logcat = new File(AppConfig.getLogFolder(), "logcat.txt");
		// The text sent must be exactly the contents of logcat.txt in the log folder.
		assertEquals(FileUtil.readText(logcat), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void firstStartIsFrenchAndChosenLanguageChangesTexts() {
		// With no stored language and the language reset, the screen shows the French default,
		// "Langue".
		Prefs.remove(app, "pref_language");
		AppConfig.resetLanguage(app);
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("Langue", fragment(settings).findPreference("pref_language").getTitle());

		// Opens the language dialog and picks list position 3. The assertions below show that this
		// is Polish.
		click(fragment(settings), "pref_language");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
		// Choosing a language starts SettingsActivity again. open() checks that and builds the new
		// screen, whose summary and title must now be in Polish.
		settings = (SettingsActivity) open(settings, SettingsActivity.class);
		assertEquals("Polski", summary(fragment(settings), "pref_language"));
		assertEquals("Język", fragment(settings).findPreference("pref_language").getTitle());
	}

	@Test
	public void bannerListShowsEachServersBanner() throws Exception {
		// Adds this test's server as a custom server, so the banner page lists it after the
		// built-in "Lessons portal".
		ServerPrefs.addCustomServer(app, server.url());
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// The banners row lives in the debug section, so the section must be shown before the row
		// can be tapped.
		showDebugSection(fragment(settings));
		click(fragment(settings), "pref_banners");
		Activity banners = open(settings, SettingsBannerListActivity.class);
		// The page is read from the last data loaded into the banner web view.
		String page = shadowOf((WebView) banners.findViewById(R.id.bannerWebView)).getLastLoadData().data;
		// Each server appears as its name, then this image tag with the banner URL under
		// /mlibro/android/banner.png.
		String img = "<br><img style='border:1px solid silver;margin-top:5px' src='";
		assertTrue(page, page.contains("Lessons portal" + img + "https://lessons.portal.example/mlibro/android/banner.png'"));
		assertTrue(page, page.contains(server.url().substring(7) + img + server.url() + "/mlibro/android/banner.png'"));
	}

	@Test
	public void webViewSettingsApplyToPlayerAndResetFromMenu() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		click(fragment(settings), "pref_webconf");
		Activity webconf = open(settings, SettingsWebconfActivity.class);
		// Unchecking JavaScript must reach the lesson player: a player built afterwards has
		// JavaScript disabled.
		click(fragment(webconf), "pref_webconf_javascript");
		assertFalse(playerWebSettings().getJavaScriptEnabled());

		// The reset menu item restores the default, so the box is checked again and a new player
		// has JavaScript back on.
		shadowOf(webconf).clickMenuItem(R.id.webconf_reset);
		assertTrue(((CheckBoxPreference) fragment(webconf).findPreference("pref_webconf_javascript")).isChecked());
		assertTrue(playerWebSettings().getJavaScriptEnabled());
	}

	/** The lesson player's web view, as Screen5Web sets it up. */
	private android.webkit.WebSettings playerWebSettings() {
		// A lesson intent with a start URL on the test server and lesson item 5001, so Screen5Web
		// can be built with its web view.
		Intent lesson = new Intent(app, Screen5Web.class).putExtra("mlibro.key.lesson.start_url", server.url() + "/none")
				.putExtra(SyncItem.EXTRA_SYNCHRO_ITEM, new SyncItem(ContentType.LESSON, "5001"));
		// setup() takes the player through creation to resumed, so its web view settings are
		// applied before they are read.
		Screen5Web player = Robolectric.buildActivity(Screen5Web.class, lesson).setup().get();
		return ((WebView) player.findViewById(R.id.webkit)).getSettings();
	}

	static Activity open(Activity from, Class<? extends Activity> screen) {
		// Idling first lets a tap's posted startActivity happen. getNextStartedActivity then
		// consumes that intent, so each started screen can be followed only once.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The screen is built with the started intent, so it sees the same extras the app sent.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static PreferenceFragment fragment(Activity activity) {
		// Idling commits pending fragment transactions. Without it, findFragmentById can return
		// null right after setup.
		ShadowLooper.idleMainLooper();
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
	}

	private static String summary(PreferenceFragment f, String key) {
		// String.valueOf turns a null summary into "null" instead of throwing, so the assertion
		// reports it.
		return String.valueOf(f.findPreference(key).getSummary());
	}

	private static void showDebugSection(PreferenceFragment f) {
		// Three taps on the version row are what reveals the debug section.
		for (int i = 0; i < 3; i++) {
			click(f, "pref_app_version");
		}
	}

	/** Taps the row of the preference with this key, as the list does. */
	static void click(PreferenceFragment f, String key) {
		ShadowLooper.idleMainLooper();
		// Rows are matched by key and not by position, because categories and hidden rows shift
		// positions.
		ListView list = f.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// A row whose key is null never matches, since key.equals(null) is false.
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				// The null view and id equal to the position imitate a tap on row i.
				list.performItemClick(null, i, i);
				// Idles after the tap, so dialogs, toasts and started activities exist when the
				// caller checks them.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// A key that is not on screen fails the test, for example a debug row before
		// showDebugSection.
		fail("no row " + key);
	}
}
