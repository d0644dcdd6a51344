package pl.garrevo.sajer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.AndroidUtils;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.Screen2Table;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.service.MultiIntentService;
import pl.garrevo.sajer.sync.CourseInstaller;
import pl.garrevo.sajer.sync.SyncGuard;
import pl.garrevo.sajer.sync.SyncManager;

/** A course's lessons installed one after the other, cancelled, uninstalled. */
@RunWith(RobolectricTestRunner.class)
public class CourseInstallTest extends AppTest {

	private final List<String> events = new ArrayList<>();
	private Screen2Table table;
	private ArrayList<Lesson> lessons;

	private void openCourse() throws Exception {
		loginAndSynchronize("anna", "anna-pass");
		table = Robolectric.buildActivity(Screen2Table.class, new Intent(app, Screen2Table.class)
				.putExtra(Course.EXTRA_COURSE, SyncManager.findContentById(app, "101"))).setup().get();
		CourseContent content = SyncManager.parseTable(app, "101");
		lessons = content.getLessons();
		lessons.addAll(content.getEbooks());
		IntentFilter filter = new IntentFilter("mlibro.action.lesson.install.start");
		filter.addAction("mlibro.action.lesson.install.finished");
		filter.addAction("mlibro.action.download.progress");
		filter.addAction("mlibro.action.course.install.cancel");
		AndroidUtils.registerReceiver(app, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String id = intent.getStringExtra("mlibro.key.notify.item.id");
				String event = intent.getAction().replaceAll(".*\\.", "") + " " + (id != null ? id : intent.getStringExtra("mlibro.key.notify.course.id"));
				if (!events.contains(event)) events.add(event);
			}
		}, filter);
	}

	/** Confirms the dialog CourseInstaller shows; returns the service it starts. */
	private Intent confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		Intent intent = shadowOf(table).getNextStartedService();
		assertEquals(MultiIntentService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void run(Intent intent) throws Exception {
		Robolectric.buildService(MultiIntentService.class, intent).create().startCommand(0, 1);
		idle(3000);
	}

	@Test
	public void courseInstallsItsLessonsInTurnThenUninstalls() throws Exception {
		openCourse();
		new CourseInstaller(table, lessons, "101").confirmInstall();
		run(confirm());
		assertEquals(List.of("start 5001", "progress 5001", "finished 5001", "start 6001", "progress 6001", "finished 6001"), events);
		for (Lesson lesson : lessons) {
			assertTrue(lesson.isExtracted());
			assertFalse(SyncGuard.isPending(lesson.getId()));
		}

		new CourseInstaller(table, lessons, "101").confirmUninstall();
		run(confirm());
		for (Lesson lesson : lessons) assertFalse(lesson.isExtracted());
	}

	@Test
	public void cancelledCourseInstallLeavesItsLessons() throws Exception {
		openCourse();
		new CourseInstaller(table, lessons, "101").confirmInstall();
		Intent install = confirm();
		SyncGuard.unmarkDone("101");
		run(install);
		assertEquals(List.of("cancel 101"), events);
		for (Lesson lesson : lessons) {
			assertFalse(lesson.isExtracted());
			assertFalse(SyncGuard.isPending(lesson.getId()));
		}
	}
}
