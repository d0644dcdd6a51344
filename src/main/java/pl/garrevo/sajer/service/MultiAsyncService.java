/*
 * Keeps the whole course install loop of MultiIntentService and changes only how a single lesson
 * is installed. It passes the same handler and notifier to AuthLessonInstaller, with a progress
 * downloader.
 */
package pl.garrevo.sajer.service;

import app.download.DownloaderType;
import app.util.Notifier;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.sync.AuthLessonInstaller;

/**
 * The course install chosen by pref_enable_async_course_installer: the same sequence as
 * MultiIntentService, each lesson through AuthLessonInstaller (re-login and retry on 401).
 */
public class MultiAsyncService extends MultiIntentService {

	@Override
	protected void installLesson(Lesson lesson, Notifier notifier) {
		new AuthLessonInstaller(this, handler, lesson, notifier, DownloaderType.PROGRESS_DOWNLOADER).runInstall();
	}
}
