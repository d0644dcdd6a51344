/*
 * Runs install and uninstall requests for a list of lessons on the IntentService worker thread.
 * The intent's action chooses installAll or uninstallAll, and an unknown action does nothing.
 * During an install, the course's done mark in SyncGuard is checked before each lesson: once it is
 * gone, the rest are released instead of installed. installLesson is the hook a subclass replaces.
 * The handler built in onCreate belongs to the main thread, and installers use it to post UI work.
 */
package pl.garrevo.sajer.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import app.util.AndroidUtils;
import app.util.DirDeleter;
import app.util.Notifier;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.sync.CourseInstaller;
import pl.garrevo.sajer.sync.LessonInstaller;
import pl.garrevo.sajer.sync.SyncGuard;

/**
 * Installs or uninstalls the lessons of a course one after the other. CourseInstaller marks the
 * course done and its lessons pending; clearing the course mark cancels the lessons not yet
 * started.
 */
public class MultiIntentService extends IntentService {

	protected Handler handler;

	public MultiIntentService() {
		super("MultiIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate, which runs on the main thread, so the handler posts to the main
		// looper even though onHandleIntent runs on the worker thread.
		handler = new Handler();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(Intent intent) {
		final String courseId = intent.getStringExtra("mlibro.key.course.id");
		final ArrayList<Lesson> lessons = (ArrayList<Lesson>) intent.getSerializableExtra("mlibro.key.lesson.items");
		if ("mlibro.action.multi.install".equals(intent.getAction())) {
			installAll(courseId, lessons);
		} else if ("mlibro.action.multi.uninstall".equals(intent.getAction())) {
			uninstallAll(lessons);
		}
	}

	private void installAll(String courseId, ArrayList<Lesson> lessons) {
		boolean cancelled = false;
		for (Lesson lesson : lessons) {
			// Already extracted lessons are skipped before the cancel check, so they neither
			// trigger nor receive a cancel.
			if (lesson.isExtracted()) {
				continue;
			}
			// The course mark is checked again before every remaining lesson, so clearing it
			// mid-course stops the lessons after the current one. For lessons B and C, with the
			// mark cleared while B installs, C triggers one cancel broadcast and is only unmarked.
			if (!cancelled && !SyncGuard.isDone(courseId)) {
				cancelled = true;
				CourseInstaller.sendCourseInstallCancel(this, courseId);
			}
			// After a cancel, every later lesson still gets its pending mark removed, so none
			// stays shown as waiting.
			if (cancelled) {
				SyncGuard.unmarkPending(lesson.getId());
			} else {
				// The start broadcast shows the lesson's progress; CourseInstaller has marked it pending.
				AndroidUtils.sendBroadcast(this, new Intent("mlibro.action.lesson.install.start")
						.putExtra("mlibro.key.notify.item.id", lesson.getId()));
				installLesson(lesson, createNotifier(lesson));
			}
		}
		// Runs after the loop whether it finished or was cancelled, so the course never stays
		// marked done.
		SyncGuard.unmarkDone(courseId);
	}

	/**
	 * Runs on this service's thread; the installer clears the lesson's pending mark.
	 */
	protected void installLesson(Lesson lesson, Notifier notifier) {
		new LessonInstaller(this, handler, lesson, notifier).runInstall();
	}

	/**
	 * Each lesson gets its own notifier keyed by the lesson id, titled with the lesson name and
	 * shown with the system download icon.
	 */
	private Notifier createNotifier(Lesson lesson) {
		final Notifier notifier = new Notifier(this);
		notifier.setItemId(lesson.getId());
		final NotificationCompat.Builder builder = notifier.getBuilder();
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setContentTitle(lesson.getName());
		return notifier;
	}

	private void uninstallAll(ArrayList<Lesson> lessons) {
		for (Lesson lesson : lessons) {
			// The finished broadcast is sent only when the lesson was extracted and its directory
			// was deleted; a failed delete sends nothing.
			if (lesson.isExtracted() && DirDeleter.delete(this, lesson.getDirectory(), true)) {
				final Intent intent = new Intent("mlibro.action.lesson.install.finished")
						.putExtra("mlibro.key.notify.item.id", lesson.getId());
				AndroidUtils.sendBroadcast(this, intent);
			}
		}
	}
}
