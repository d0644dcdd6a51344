/*
 * Main activity with a two-tab pager and the side drawer. onCreate initialises AppConfig, builds
 * the drawer and the pager, and links the tab strip to the pager. On a fresh start it also
 * forwards any cross-lesson extras from its intent to Screen2Table, together with the matching
 * course found through SyncManager. Back closes an open drawer; otherwise it sends the task to the
 * background instead of finishing.
 */
package pl.garrevo.sajer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sejer.biblioexos.R;

import app.error.LoggedException;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.sync.SyncManager;

/**
 * Hub after login: the course list and the assignment list in two tabs, with the side drawer.
 * A cross-lesson jump from the player (extras "cross-lesson-course-id" and
 * "cross-lesson-resource-id") is passed on to the course's Screen2Table, which opens the lesson.
 */
public class Screen1Tabs extends AppCompatActivity {

	private MainDrawer navigation;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppConfig.init runs before super.onCreate, so it is ready before any restored fragment
		// is created.
		AppConfig.init(this);
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.screen1_tabs);
			navigation = new MainDrawer(this, 1);

			viewPager = findViewById(R.id.pager);
			viewPager.setAdapter(new TabsPagerAdapter());
			((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

			// Only on a fresh start, so a recreated screen does not open the lesson again.
			if (savedInstanceState == null) {
				openCrossLesson();
			}
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	/**
	 * Called by MainDrawer: 0 shows the courses, 1 the assignments.
	 */
	public void selectPage(int page) {
		viewPager.setCurrentItem(page);
	}

	private void openCrossLesson() {
		String course = getIntent().getStringExtra("cross-lesson-course-id");
		String resource = getIntent().getStringExtra("cross-lesson-resource-id");
		// Both extras must be present; if either is missing, this screen stays as it is.
		if (course != null && resource != null) {
			Intent intent = new Intent(this, Screen2Table.class);
			intent.putExtra(Course.EXTRA_COURSE, SyncManager.findContentById(this, course));
			intent.putExtra("cross-lesson-course-id", course);
			intent.putExtra("cross-lesson-resource-id", resource);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		if (navigation.isDrawerOpen()) {
			navigation.closeDrawer();
		} else {
			// moveTaskToBack(true) keeps this activity alive in the background, so returning shows
			// it in its current state.
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		navigation.onMenuItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	private class TabsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Both fragments are created together with the adapter, and getItem always hands out these
		 * same instances.
		 */
		private CourseListFragment courseFragment = new CourseListFragment();
		private AssignmentsFragment assignmentsFragment = new AssignmentsFragment();

		TabsPagerAdapter() {
			super(Screen1Tabs.this.getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased in code, so the string resources keep their own case.
			return getString(position == 0 ? R.string.modules : R.string.my_assignments).toUpperCase();
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? courseFragment : assignmentsFragment;
		}
	}
}
