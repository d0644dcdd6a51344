/*
 * Opens an assignment in play mode from a "/play-assignment/<id>" link. The id at split index 2 is
 * looked up among the locally loaded assignments, and the match goes to AssignmentsFragment.
 * Screen2Assignment then starts with the play flag but no page.
 */
package pl.garrevo.sajer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.sejer.biblioexos.R;

import pl.garrevo.sajer.activity.AssignmentsFragment;
import pl.garrevo.sajer.activity.Screen2Assignment;
import pl.garrevo.sajer.model.Assignment;
import pl.garrevo.sajer.sync.SyncManager;

public class PlayAssignmentRoute extends Route {

	/**
	 * Assignment ID index value.
	 */
	int idIndex = 2;

	@Override
	public void open(final Context context, final String path) {

		String[] pathParts = path.split("/");

		// Every entry is checked, so with duplicate ids the last match is kept.
		Assignment assignment = null;
		for (Assignment a : SyncManager.loadAssignments(context)) {
			if (a.getAssignmentId().equals(pathParts[idIndex])) {
				assignment = a;
			}
		}

		if (assignment == null) {
			showError(context, context.getString(R.string.assigment_undefined));
			return;
		}

		AssignmentsFragment.setAssignment(assignment);

		Intent intent = new Intent(context, Screen2Assignment.class);
		intent.putExtra("play", true);
		context.startActivity(intent);
	}
}
