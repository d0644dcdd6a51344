package pl.garrevo.sajer.assignment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sejer.biblioexos.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.garrevo.sajer.activity.Screen2Assignment;

/** 9001 takes a file (9002's upload slot is hidden, see AssignmentDetailsTest): pick, upload, list, open, remove. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentFilesTest extends AssignmentTestBase {

	@Test
	public void pickedFileIsUploadedListedOpenedAndRemoved() throws Exception {
		signIn();
		File picked = new File(app.getExternalFilesDir(null), "fractions.txt");
		Files.write(picked.toPath(), "1/2 + 1/4 = 3/4".getBytes(StandardCharsets.UTF_8));

		Screen2Assignment screen = open(0);
		screen.findViewById(R.id.assignmentFileButton).performClick();
		// The button asks for a result, so the test reads that request and answers it itself.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle(1000);
		// After the upload, the server's submission lists the file under its original name.
		assertEquals("fractions.txt", files().getJSONObject(0).getString("name"));

		// A new screen is opened so the file list is read again.
		screen = open(0);
		TextView listed = screen.findViewById(R.id.assignmentFileName);
		assertEquals("fractions.txt", listed.getText().toString());
		// Tapping the name fetches the file and starts a viewer through the application context.
		listed.performClick();
		idle(1000);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// The viewer's Uri must give back exactly the uploaded bytes.
		assertEquals("1/2 + 1/4 = 3/4", new String(app.getContentResolver().openInputStream(view.getData()).readAllBytes(), StandardCharsets.UTF_8));

		screen.findViewById(R.id.assignmentFileRemoveButton).performClick();
		idle(1000);
		// After removal, the server's file list is empty and a reopened screen shows an empty
		// name.
		assertEquals(0, files().length());
		assertEquals("", texts(open(0), R.id.assignmentFileName));
	}

	/** The files of 9001's submission on the server. */
	private JSONArray files() throws Exception {
		return new JSONObject(call("/api/assignments/9001", null)).getJSONArray("files");
	}
}
