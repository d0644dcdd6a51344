/*
 * Opens a lesson at a given page in play mode from a "/play-lesson/<syllabus>/<lesson>/<page>"
 * link. It finds the lesson in the parsed table for that syllabus and starts Screen4Lesson with
 * the lesson, a play flag and the page text.
 */
package pl.garrevo.sajer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.sejer.biblioexos.R;

import pl.garrevo.sajer.activity.Screen4Lesson;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.sync.SyncManager;

public class LessonPageRoute extends Route {

	@Override
	public void open(final Context context, final String path) {

		// Index 0 is the empty text before the leading slash, so the three ids sit at indexes 2, 3
		// and 4.
		String[] pathParts = path.split("/");
		String syllabusId = pathParts[2];
		String lessonId = pathParts[3];
		String pageId = pathParts[4];

		CourseContent content = SyncManager.parseTable(context, syllabusId);
		Lesson lesson = content != null ? content.findLesson(lessonId) : null;

		if (lesson != null) {
			Intent intent = new Intent(context, Screen4Lesson.class);
			intent.putExtra("mlibro.key.lesson.item", lesson);
			intent.putExtra("play", true);
			intent.putExtra("page", pageId);
			context.startActivity(intent);
		} else {
			showError(context, context.getString(R.string.lesson_undefinded));
		}
	}
}
