/*
 * Checks the side drawer on the login screen (4 rows) and in the tabs (11 rows): what each row
 * starts, which rows grey out with no active network, how a reused row view is bound, and how the
 * chosen page is marked. tap clicks a row and reports the started intent as its data string or its
 * class name, or null if nothing started. greyed compares a row's label colour with offlineColor.
 * A browser that handles VIEW http intents is registered before each test, and TableTest reuses
 * that helper.
 */
package pl.garrevo.sajer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.*;
import androidx.viewpager.widget.ViewPager;
import com.sejer.biblioexos.R;
import java.net.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import app.util.FileUtil;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.service.*;
import pl.garrevo.sajer.sync.*;

/** MainDrawer: mode 0 on the login screen, mode 1 in the tabs. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTest {

	@Before
	public void browserInstalled() {
		installBrowser(app);
	}

	static void installBrowser(Application app) {
		ComponentName browser = new ComponentName("org.example.browser", "Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		// The component is registered before its filter, since the filter is attached to that
		// component.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
	}

	/** Taps a drawer item; gives what it started: the browsed address or the class name. */
	static String tap(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.left_drawer);
		// The row view comes straight from the adapter and its position also serves as the id, so
		// the list needs no layout pass.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getData() != null ? next.getDataString() : next.getComponent().getClassName();
	}

	static boolean greyed(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.left_drawer);
		TextView label = list.getAdapter().getView(position, null, list).findViewById(R.id.drawerLabel);
		// Only the exact offlineColor counts as greyed.
		return label.getCurrentTextColor() == activity.getColor(R.color.offlineColor);
	}

	@Test
	public void loginScreenDrawerOpensItsTargetsAndGreysNetworkItemsOffline() {
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		assertEquals(4, ((ListView) login.findViewById(R.id.left_drawer)).getCount());
		assertEquals(HelpActivity.class.getName(), tap(login, 0));
		assertEquals(SettingsActivity.class.getName(), tap(login, 1));
		assertEquals(server.url() + "/public/about-us", tap(login, 2));
		assertEquals(server.url() + "/public/contact-us", tap(login, 3));
		assertFalse(greyed(login, 2));

		// With no active network the two web rows turn grey and row 3 starts nothing, while Help
		// keeps its normal colour.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(greyed(login, 2) && greyed(login, 3) && !greyed(login, 0));
		assertNull(tap(login, 3));
	}

	@Test
	public void reusedRowShowsOnlyWhatItsNewEntryHas() {
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListView list = login.findViewById(R.id.left_drawer);
		View row = list.getAdapter().getView(0, null, list); // Help: the selected entry's label has no top margin
		list.getAdapter().getView(2, row, list); // About: a label of its own, greyed offline
		// The About row sets a section label with a padding_small top margin on the reused view,
		// replacing the margin left by Help.
		assertEquals(login.getResources().getDimensionPixelSize(R.dimen.padding_small),
				((ViewGroup.MarginLayoutParams) row.findViewById(R.id.drawerSectionLabel).getLayoutParams()).topMargin);
		list.getAdapter().getView(1, row, list); // Settings: no label, not greyed
		// Settings must hide the label and the separator and undo the grey colour and the icon
		// filter that About set while offline.
		assertEquals(View.GONE, row.findViewById(R.id.drawerSectionLabel).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.drawerSeparatorUp).getVisibility());
		assertEquals(login.getColor(R.color.text_primary), ((TextView) row.findViewById(R.id.drawerLabel)).getCurrentTextColor());
		assertNull(((ImageView) row.findViewById(R.id.drawerIcon)).getColorFilter());
	}

	private Screen1Tabs tabsOf(String user) {
		// Every test user's password is the login followed by "-pass".
		assertTrue(login(user, user + "-pass"));
		SyncGuard.reset();
		// The profile service runs once with start id 1 before the tabs are built, so the tabs see
		// the fetched profile.
		Robolectric.buildIntentService(UserProfileIntentService.class).create().startCommand(0, 1);
		return Robolectric.setupActivity(Screen1Tabs.class);
	}

	@Test
	public void tabsDrawerOpensEachTarget() throws Exception {
		Screen1Tabs tabs = tabsOf("anna");
		ViewPager pager = tabs.findViewById(R.id.pager);
		assertEquals(11, ((ListView) tabs.findViewById(R.id.left_drawer)).getCount());
		// Rows 0 and 1 switch the pager page in place and start no activity.
		assertNull(tap(tabs, 1));
		assertEquals(1, pager.getCurrentItem());
		assertNull(tap(tabs, 0));
		assertEquals(0, pager.getCurrentItem());
		// Rows 2 and 3 open website pages that sign in by refresh token and then go on to the
		// URL-encoded path.
		assertSignedInPage(tap(tabs, 2), "%2Fmessenger%2Freceived");
		assertSignedInPage(tap(tabs, 3), "%2Fmyschool%2Fclasses");
		assertEquals(HelpActivity.class.getName(), tap(tabs, 4));
		assertEquals(SettingsActivity.class.getName(), tap(tabs, 5));
		// Row 6 starts a forced sync with the force flag set; row 7 starts the player service.
		tap(tabs, 6);
		Intent synchro = shadowOf(app).getNextStartedService();
		assertEquals(SynchroIntentService.class.getName(), synchro.getComponent().getClassName());
		assertTrue(synchro.getBooleanExtra("mlibro.key.synchro.force.synchro", false));
		tap(tabs, 7);
		assertEquals(PlayerIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(server.url() + "/public/about-us", tap(tabs, 8));
		assertEquals(server.url() + "/public/contact-us", tap(tabs, 9));

		tap(tabs, 10);
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertFalse(UserSession.isLoggedIn(app));
		assertEquals(Screen1Login.class.getName(), nextActivity(tabs));
	}

	/** The browser's address signs the user in on the website and goes on to next. */
	private void assertSignedInPage(String url, String next) throws Exception {
		// The address must start with the by_refresh login and end with the encoded next, so the
		// token sits in between.
		assertTrue(url, url.startsWith(server.url() + "/accounts/login/by_refresh?token=") && url.endsWith("&next=" + next));
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		// Opening the address shows a page that contains the signed-in user's login, which proves
		// the server accepted the token.
		assertTrue(FileUtil.readString(page.getInputStream(), 100000).contains("anna"));
	}

	@Test
	public void pageChosenInTheDrawerStaysMarkedWhenItOpensAgain() {
		Screen1Tabs tabs = tabsOf("anna");
		tap(tabs, 1);
		// Opening the drawer rebuilds its list; row 1, chosen above, still has a background and
		// row 0 has none.
		shadowOf(tabs).clickMenuItem(android.R.id.home); // the drawer opens, its list built anew
		ListView list = tabs.findViewById(R.id.left_drawer);
		assertNotNull(list.getAdapter().getView(1, null, list).getBackground());
		assertNull(list.getAdapter().getView(0, null, list).getBackground());
	}
}
