/*
 * Tests the two unzippers on zips built in a temporary folder. ProgressUnzipper must extract the
 * entries, skip those under a given prefix, delete the zip and broadcast more than one progress
 * value. DeletingUnzipper must overwrite a file already in the target directory and also delete
 * the zip.
 */
package app.unzip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.request.UnzipRequest;
import app.util.AndroidUtils;
import app.util.Notifier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnzipTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Takes alternating entry names and texts; an odd number of arguments makes namesAndTexts[i +
	 * 1] throw.
	 */
	private File zip(String... namesAndTexts) throws Exception {
		File zip = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				// Texts are stored as UTF-8, so characters above 127, such as those from the noise
				// string, take two bytes each.
				out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
		}
		return zip;
	}

	@Test
	public void unzipsWithProgress() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final List<Integer> progress = new ArrayList<>();
		AndroidUtils.registerReceiver(context, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				progress.add(intent.getIntExtra("progress", -1));
			}
		}, new IntentFilter("mlibro.action.decompress.progress"));
		byte[] noise = new byte[30000];
		// A fixed seed gives the same bytes on every run, and random bytes keep the entries from
		// compressing to almost nothing.
		new Random(1).nextBytes(noise);
		// ISO-8859-1 maps each byte to one character, so all 30000 noise bytes survive as a
		// string.
		String big = new String(noise, "ISO-8859-1");
		File zip = zip("a/1.bin", big, "b.bin", big, "icplayer/x.js", "skip");
		File dir = new File(tmp.getRoot(), "lesson");
		ProgressUnzipper unzipper = new ProgressUnzipper(context, new Notifier(context));
		// The entry icplayer/x.js matches this prefix, so it must not be written; the later
		// assertion checks that no icplayer directory exists.
		unzipper.addSkipPrefixes("icplayer/");
		assertTrue(unzipper.unzip(new UnzipRequest(zip, dir)));
		// The progress broadcasts reach the receiver only once the main looper runs, so it is
		// idled before progress is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(dir, "a/1.bin").isFile() && new File(dir, "b.bin").isFile());
		assertFalse(new File(dir, "icplayer").exists() || zip.exists());
		// More than one progress value shows the unzipper reported intermediate steps, not just
		// the end.
		assertTrue(progress.size() > 1);
	}

	@Test
	public void deletingUnzipperReplacesFiles() throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "a.txt").toPath(), "old text".getBytes());
		File zip = zip("a.txt", "new");
		// The 8-byte "old text" must give way to the 3-byte "new" with nothing left over from the
		// old file.
		assertTrue(new DeletingUnzipper().unzip(new UnzipRequest(zip, dir)));
		assertEquals("new", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
		assertFalse(zip.exists());
	}
}
