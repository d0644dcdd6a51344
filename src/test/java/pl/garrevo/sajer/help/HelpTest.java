/*
 * Drives help from the login screen: drawer item 0 must start HelpActivity, whose ViewPager is
 * tied to a five-tab dot indicator. The test jumps to the last dot, checks that each back press
 * moves the pager one page left while the activity stays open, and that the up item finishes it.
 * It then checks that back on the first page of a new instance, built from the same intent,
 * finishes it.
 */
package pl.garrevo.sajer.help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sejer.biblioexos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.HelpActivity;
import pl.garrevo.sajer.activity.Screen1Login;

/** Help from the login screen's drawer: five pages with dots, back steps back, up leaves. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends AppTest {

	@Test
	public void fivePagesBackStepsBackUpLeaves() {
		Screen1Login login = Robolectric.setupActivity(Screen1Login.class);
		((ListView) login.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
		Intent open = shadowOf(login).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), open.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, open).setup().get();
		ViewPager pager = help.findViewById(R.id.help_viewpager);
		TabLayout dots = help.findViewById(R.id.dots_layout);
		assertEquals(5, dots.getTabCount());
		assertTrue(shows(pager, "Welcome"));
		dots.getTabAt(4).select();
		// Work posted by the tab selection runs here, before the pager position is read.
		ShadowLooper.idleMainLooper();
		assertEquals(4, pager.getCurrentItem());
		assertTrue(shows(pager, "Synchronization"));

		help.onBackPressed();
		help.onBackPressed();
		assertEquals(2, pager.getCurrentItem());
		assertFalse(help.isFinishing());
		shadowOf(help).clickMenuItem(android.R.id.home);
		assertTrue(help.isFinishing());

		help = Robolectric.buildActivity(HelpActivity.class, open).setup().get();
		help.onBackPressed();
		assertTrue(help.isFinishing());
	}

	/**
	 * Searches only the pager's current children, so a match may be on a neighbouring page the
	 * ViewPager keeps laid out, not only the visible one. Every child must contain R.id.help_text,
	 * or this throws.
	 */
	private static boolean shows(ViewPager pager, String heading) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView text = pager.getChildAt(i).findViewById(R.id.help_text);
			if (text.getText().toString().startsWith(heading)) {
				return true;
			}
		}
		return false;
	}
}
