/*
 * Opens a lesson from a "/lesson/<course>/<lesson>" link. It parses the stored table for the
 * course id, finds the lesson in it and starts Screen4Lesson with the lesson as an extra, without
 * the play flag.
 */
package pl.garrevo.sajer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.sejer.biblioexos.R;

import pl.garrevo.sajer.activity.Screen4Lesson;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.sync.SyncManager;

public class LessonRoute extends Route {

	/**
	 * Course ID index value.
	 */
	int idIndex = 2;

	/**
	 * Lesson ID index value.
	 */
	int lessonIndex = 3;

	@Override
	public void open(final Context context, final String path) {

		String[] pathParts = path.split("/");
		String lessonId = pathParts[lessonIndex];

		CourseContent content = SyncManager.parseTable(context,
				pathParts[idIndex]);
		// A missing table and a missing lesson both lead to the toast and no screen.
		Lesson lesson = content != null ? content.findLesson(lessonId) : null;

		if (lesson == null) {
			showError(context, context.getString(R.string.lesson_undefinded));
			return;
		}

		Intent intent = new Intent(context, Screen4Lesson.class);
		intent.putExtra("mlibro.key.lesson.item", lesson);
		context.startActivity(intent);
	}
}
