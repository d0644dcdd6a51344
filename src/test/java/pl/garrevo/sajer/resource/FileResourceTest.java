/*
 * Checks file resources in course 101 through Screen2Table and Screen4File: the detail screen
 * starts ResourceIntentService, the test runs it itself, and the file lands in the downloads
 * folder before a viewer is started on it. The contents list is measured and laid out by hand,
 * 1000 by 5000, so RecyclerView creates rows to click. The second test fakes a download in
 * progress with a SyncGuard pending mark, a partial file and the service's broadcasts, proving
 * play starts a viewer only once the mark is cleared and the service has run.
 */
package pl.garrevo.sajer.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sejer.biblioexos.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.AndroidUtils;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.AppTest;
import pl.garrevo.sajer.activity.Screen2Table;
import pl.garrevo.sajer.activity.Screen4File;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.service.ResourceIntentService;
import pl.garrevo.sajer.sync.SyncGuard;
import pl.garrevo.sajer.sync.SyncManager;

/** A file resource: opened from the course contents, downloaded, viewed, removed. */
@RunWith(RobolectricTestRunner.class)
public class FileResourceTest extends AppTest {

	@Test
	public void fileOpensFromContentsDownloadsOpensInViewerAndIsRemoved() throws Exception {
		loginAndSynchronize("anna", "anna-pass");
		Intent open = new Intent(app, Screen2Table.class)
				.putExtra(Course.EXTRA_COURSE, SyncManager.findContentById(app, "101"));
		Screen2Table table = Robolectric.buildActivity(Screen2Table.class, open).setup().get();
		// Gives the table time to load course 101's contents before its rows are laid out.
		idle(2000);
		RecyclerView toc = table.findViewById(R.id.toc);
		toc.measure(0, 0);
		toc.layout(0, 0, 1000, 5000);
		View row = null;
		// Scans laid-out children for a name starting with the title; with no match row stays null
		// and the click below throws.
		for (int i = 0; i < toc.getChildCount(); i++) {
			TextView name = toc.getChildAt(i).findViewById(R.id.chapterName);
			if (name != null && name.getText().toString().startsWith("Printable worksheet")) row = toc.getChildAt(i);
		}
		row.findViewById(R.id.lessonLayoutMain).performClick();
		Intent details = shadowOf(table).getNextStartedActivity();
		assertEquals(Screen4File.class.getName(), details.getComponent().getClassName());

		Screen4File screen = Robolectric.buildActivity(Screen4File.class, details).setup().get();
		assertEquals("Printable worksheet", ((TextView) screen.findViewById(R.id.lessonTitle)).getText().toString());
		Button start = screen.findViewById(R.id.lessonStartButton);
		File file = new File(AppConfig.getDownloadsFolder(), "fractions-worksheet.txt");
		// Before download the start button reads the download label followed by the file size.
		assertEquals(screen.getString(R.string.download) + " 140 B", start.getText().toString());

		start.performClick();
		Intent download = shadowOf(screen).getNextStartedService();
		assertEquals(ResourceIntentService.class.getName(), download.getComponent().getClassName());
		// Drives onStartCommand with start id 1; the idle lets the download and its progress
		// reports finish.
		Robolectric.buildService(ResourceIntentService.class, download).create().startCommand(0, 1);
		idle(1500);
		assertTrue(file.isFile());
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.lessonProgressBar)).getProgress());
		assertEquals(screen.getString(R.string.start), start.getText().toString());

		start.performClick();
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("text/plain", viewer.getType());
		// The viewer gets a content URI, not the file path; reading it through the content
		// resolver must give the file's bytes.
		assertEquals(new String(java.nio.file.Files.readAllBytes(file.toPath())), new String(app.getContentResolver().openInputStream(viewer.getData()).readAllBytes()));

		// Confirming removal deletes the file and hides the uninstall button.
		screen.findViewById(R.id.lessonUninstallButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertFalse(file.exists());
		assertEquals(View.GONE, screen.findViewById(R.id.lessonUninstallButton).getVisibility());
	}

	@Test
	public void downloadShowsEachMessageAndPlayOpensOnlyADownloadedFile() throws Exception {
		loginAndSynchronize("anna", "anna-pass");
		Screen2Table table = Robolectric.buildActivity(Screen2Table.class, new Intent(app, Screen2Table.class)
				.putExtra(Course.EXTRA_COURSE, SyncManager.findContentById(app, "101"))).setup().get();
		idle(2000);
		RecyclerView toc = table.findViewById(R.id.toc);
		toc.measure(0, 0);
		toc.layout(0, 0, 1000, 5000);
		toc.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.lessonLayoutMain).performClick(); // 7001
		Screen4File screen = Robolectric.buildActivity(Screen4File.class, shadowOf(table).getNextStartedActivity()).setup().get();
		View play = screen.findViewById(R.id.lessonPlayButton);
		play.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
		assertEquals("100x100", play.getMeasuredWidth() + "x" + play.getMeasuredHeight()); // a fixed width and a wrap-content height
		// Nothing is downloaded yet, so play starts no activity.
		play.performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.findViewById(R.id.lessonStartButton).performClick();
		Intent download = shadowOf(screen).getNextStartedService();
		// the download half-way, as ResourceIntentService runs it: pending, part written, start and progress sent
		SyncGuard.markPending("7001");
		Files.write(new File(AppConfig.getDownloadsFolder(), "fractions-worksheet.txt").toPath(), "Fractions".getBytes());
		// Each broadcast carries item id 7001 and progress 40; the screen must show the status
		// text matching each action.
		String[][] messages = {{"mlibro.action.resource.downloadScoreAndState.start", screen.getString(R.string.download_waiting)},
				{"mlibro.action.download.progress", screen.getString(R.string.downloading)}};
		for (String[] message : messages) {
			AndroidUtils.sendBroadcast(app, new Intent(message[0]).putExtra("mlibro.key.notify.item.id", "7001").putExtra("progress", 40));
			idle(100);
			assertEquals(message[1], ((TextView) screen.findViewById(R.id.progressDownloadBar)).getText().toString());
		}
		// While 7001 is marked pending, play still starts nothing, although a partial file exists.
		play.performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		// With the mark cleared and the real service run to completion, play starts an ACTION_VIEW
		// viewer.
		SyncGuard.unmarkPending("7001");
		Robolectric.buildService(ResourceIntentService.class, download).create().startCommand(0, 1);
		idle(1500);
		play.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
	}
}
