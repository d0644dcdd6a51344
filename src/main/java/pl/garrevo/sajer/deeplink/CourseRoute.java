/*
 * Opens a course's table of contents from a "/course/<id>" link. It parses the stored table for
 * that id and starts Screen2Table with the Course as an extra, or shows a toast when nothing is
 * found.
 */
package pl.garrevo.sajer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.sejer.biblioexos.R;

import pl.garrevo.sajer.activity.Screen2Table;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.sync.SyncManager;

public class CourseRoute extends Route {

	/**
	 * Course ID index value.
	 */
	private int idIndex = 2;

	@Override
	public void open(final Context context, final String path) {

		String[] pathParts = path.split("/");

		CourseContent content = SyncManager.parseTable(context,
				pathParts[idIndex]);
		// A null table and a table without a course both end in the error toast.
		Course course = content != null ? content.getCourse() : null;

		if (course != null) {
			Intent intent = new Intent(context, Screen2Table.class);
			intent.putExtra(Course.EXTRA_COURSE, course);
			context.startActivity(intent);
		} else {
			showError(context, context.getString(R.string.course_undefinded));
		}
	}

}
