/*
 * Tests installing and removing lessons through the course menu of course 101. openCourse()
 * synchronizes, opens Screen2Table, loads the course's lessons and ebooks, and records install
 * broadcasts as short events. choose() ticks rows in the menu's dialog and presses a button,
 * confirm() accepts CourseInstaller's dialog and returns the started service, and run() executes
 * that service. The tests check the order of events, the extracted and pending state of each
 * lesson, the async-installer preference, cancellation, and that an install which throws still
 * clears its pending mark.
 */
package pl.garrevo.sajer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.sejer.biblioexos.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AndroidUtils;
import app.util.Notifier;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.Screen2Table;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.service.MultiAsyncService;
import pl.garrevo.sajer.service.MultiIntentService;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.LessonInstaller;
import pl.garrevo.sajer.sync.SyncGuard;
import pl.garrevo.sajer.sync.SyncManager;

/** The course menu's lesson list: lessons installed one after the other, cancelled, uninstalled. */
@RunWith(RobolectricTestRunner.class)
public class CourseInstallTest extends AppTest {

	/**
	 * Each event is kept once, in the order first seen, so repeated progress broadcasts count as
	 * one.
	 */
	private final List<String> events = new ArrayList<>();
	private Screen2Table table;
	/**
	 * The course's lessons followed by its ebooks.
	 */
	private ArrayList<Lesson> lessons;

	private void openCourse() throws Exception {
		// Synchronizing first gives SyncManager the content of course 101.
		loginAndSynchronize("anna", "anna-pass");
		table = Robolectric.buildActivity(Screen2Table.class, new Intent(app, Screen2Table.class)
				.putExtra(Course.EXTRA_COURSE, SyncManager.findContentById(app, "101"))).setup().get();
		idle(500);
		CourseContent content = SyncManager.parseTable(app, "101");
		lessons = content.getLessons();
		// Ebooks are appended after the lessons, so lesson 5001 comes first in this list.
		lessons.addAll(content.getEbooks());
		IntentFilter filter = new IntentFilter("mlibro.action.lesson.install.start");
		filter.addAction("mlibro.action.lesson.install.finished");
		filter.addAction("mlibro.action.download.progress");
		filter.addAction("mlibro.action.course.install.cancel");
		// The receiver is registered on the application context, so it keeps recording after
		// dialogs close.
		AndroidUtils.registerReceiver(app, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String id = intent.getStringExtra("mlibro.key.notify.item.id");
				// The part of the action after the last dot, plus the item id or else the course
				// id; e.g. "mlibro.action.lesson.install.start" for item 6001 gives "start 6001".
				String event = intent.getAction().replaceAll(".*\\.", "") + " " + (id != null ? id : intent.getStringExtra("mlibro.key.notify.course.id"));
				if (!events.contains(event)) events.add(event);
			}
		}, filter);
	}

	/** Opens the course menu's lesson list, ticks (or unticks) the rows and presses the button. */
	private void choose(int button, int... rows) throws Exception {
		shadowOf(table).clickMenuItem(R.id.course_install);
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int row : rows)
			list.getListView().getAdapter().getView(row, null, list.getListView()).performClick();
		// POSITIVE installs the ticked lessons; NEGATIVE removes the ones left unticked.
		list.getButton(button).performClick();
		idle(100);
	}

	/** Confirms the dialog CourseInstaller shows; returns the service it starts. */
	private Intent confirm(Class<?> service) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// The service is read from the activity that started it; the assertion checks which
		// installer was chosen.
		Intent intent = shadowOf(table).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the started service as Android would. */
	@SuppressWarnings("unchecked")
	private static void run(Intent intent) throws Exception {
		// Runs the service's start command synchronously; it is not destroyed afterwards.
		Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1);
		idle(3000);
	}

	private void assertInstalled() {
		// Ebook 6001 finishes before lesson 5001 starts, so lessons install one after the other.
		assertEquals(List.of("start 6001", "progress 6001", "finished 6001", "start 5001", "progress 5001", "finished 5001"), events);
		for (Lesson lesson : lessons) {
			assertTrue(lesson.isExtracted());
			// Every lesson ends extracted, and none is left marked pending.
			assertFalse(SyncGuard.isPending(lesson.getId()));
		}
	}

	@Test
	public void courseMenuInstallsTheTickedLessonsInTurnThenRemovesOne() throws Exception {
		openCourse();
		// With nothing ticked, only a toast appears and no service starts.
		choose(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.selected_installed), ShadowToast.getTextOfLatestToast());

		choose(DialogInterface.BUTTON_POSITIVE, 0, 1);
		run(confirm(MultiIntentService.class));
		assertInstalled();

		// The ticks stay on the lessons: unticking the ebook (first row) leaves lesson 5001 to remove.
		choose(DialogInterface.BUTTON_NEGATIVE, 0);
		run(confirm(MultiIntentService.class));
		// The first entry is lesson 5001, now removed, while the ebook stays extracted.
		assertEquals("5001", lessons.get(0).getId());
		assertFalse(lessons.get(0).isExtracted());
		assertTrue(lessons.get(1).isExtracted());
	}

	@Test
	public void backgroundSwitchInstallsThroughMultiAsyncService() throws Exception {
		openCourse();
		// commit() writes the switch at once, before the menu reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_async_course_installer", true).commit();
		choose(DialogInterface.BUTTON_POSITIVE, 0, 1);
		run(confirm(MultiAsyncService.class));
		assertInstalled();
	}

	@Test
	public void cancelledCourseInstallLeavesItsLessons() throws Exception {
		openCourse();
		choose(DialogInterface.BUTTON_POSITIVE, 0, 1);
		Intent install = confirm(MultiIntentService.class);
		// Clearing the course's done mark before the service runs makes it cancel: only a cancel
		// event for 101 is sent, and nothing is extracted.
		SyncGuard.unmarkDone("101");
		run(install);
		assertEquals(List.of("cancel 101"), events);
		for (Lesson lesson : lessons) {
			assertFalse(lesson.isExtracted());
			assertFalse(SyncGuard.isPending(lesson.getId()));
		}
	}

	@Test
	public void anInstallThatThrowsStillClearsItsPendingMark() {
		Lesson lesson = new Lesson("5009", server.url() + "/content/packages/5009/lesson.zip", "12 KB", "A lesson", "", null);
		// The download throws NumberFormatException for this lesson, but it must not leave a
		// pending mark.
		assertThrows(NumberFormatException.class, () -> SyncLauncher.startDownload(app, lesson, new Handler()));
		assertFalse(SyncGuard.isPending("5009"));
		// Marks the install as started, as the install path does, before runInstall throws.
		LessonInstaller.notifyInstallStart(app, "5009");
		assertThrows(NumberFormatException.class, () -> new LessonInstaller(app, new Handler(), lesson, new Notifier(app)).runInstall());
		assertFalse(SyncGuard.isPending("5009"));
	}
}
