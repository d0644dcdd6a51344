/*
 * Tests the download classes against an in-process HTTP server on a free port. The single handler
 * answers by path: a 301 redirect, a short chunked body, a body cut off by an exception, a full
 * 50000-byte body, or 404. The tests cover following a redirect into the file, rejecting
 * incomplete transfers without leaving a file, and a DownloadManager-backed download driven
 * through Robolectric's shadows.
 */
package app.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.request.DownloadRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * All zeros; only its length matters, since the tests compare sizes, not content.
	 */
	private static final byte[] BODY = new byte[50000];
	private HttpServer server;
	private String base;
	private File file;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Built after create so the redirect Location can include the real port chosen for port 0.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/old")) {
				ex.getResponseHeaders().add("Location", base + "/free");
				// A length of -1 sends no body, so the redirect carries only its Location header.
				ex.sendResponseHeaders(301, -1);
			} else if (path.equals("/short")) {
				ex.sendResponseHeaders(200, 0); // chunked, 5 of the 10 expected bytes
				ex.getResponseBody().write(new byte[5]);
			} else if (path.equals("/broken")) {
				ex.sendResponseHeaders(200, 0); // chunked, cut off after 5 bytes
				ex.getResponseBody().write(new byte[5]);
				ex.getResponseBody().flush();
				// Throwing after the flush drops the connection, so the client has received 5
				// bytes but never sees a proper end of the chunked body.
				throw new IOException("connection lost");
			} else if (path.equals("/free")) {
				ex.sendResponseHeaders(200, BODY.length);
				ex.getResponseBody().write(BODY);
			} else {
				ex.sendResponseHeaders(404, -1);
			}
			ex.close();
		});
		server.start();
		file = new File(tmp.getRoot(), "download.bin");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void followsRedirectIntoFile() throws Exception {
		DownloadRequest request = new DownloadRequest(base + "/old", file);
		// The request names /old, yet the file gets all 50000 bytes of /free, which shows the 301
		// was followed.
		assertEquals(200, new RedirectingDownloader().downloadFollowingRedirect(request, true));
		assertEquals(BODY.length, Files.readAllBytes(file.toPath()).length);
	}

	@Test
	public void shortDownloadLeavesNoFile() {
		DownloadRequest request = new DownloadRequest(base + "/short", file);
		// The expected size is 10 while the server sends only 5, so the length check fails even
		// though the status was 200.
		request.setSize(10);
		// 600 is what the download returns for this failure, and no partial file may remain.
		assertEquals(600, download(request));
		assertFalse(file.exists());

		// Of unknown length, cut off mid-transfer: a failure too, not a 200 with a truncated file.
		assertEquals(600, download(new DownloadRequest(base + "/broken", file)));
		assertFalse(file.exists());
	}

	private static int download(DownloadRequest request) {
		// onProgress is left empty because these tests check only the returned code and the file.
		return new HttpDownload() {
			@Override
			protected void onProgress(int percent, boolean indeterminate) {
			}
		}.download(request);
	}

	@Test
	public void managedDownloadOfUnknownSizeCompletes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Runs on its own thread inside a FutureTask because the managed download blocks until the
		// shadow DownloadManager reports a final status.
		FutureTask<Integer> download = new FutureTask<>(() -> new ManagedDownload(app) {
			@Override
			protected void onProgress(int progress, boolean indeterminate) {
			}
		}.download(new DownloadRequest(base + "/free", file)));
		new Thread(download).start();
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Waits up to 100 × 20 ms, about 2 s, for the download to be enqueued before looking it
		// up.
		for (int i = 0; i < 100 && shadowOf(manager).getRequestCount() == 0; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(100); // the download polls its progress before it is marked done
		Cursor row = manager.query(new DownloadManager.Query());
		row.moveToFirst();
		// Marking the enqueued request successful is what lets the blocked download return; get
		// then waits at most 10 s for its 200.
		shadowOf(shadowOf(manager).getRequest(row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID))))
				.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(200, (int) download.get(10, TimeUnit.SECONDS));
	}
}
