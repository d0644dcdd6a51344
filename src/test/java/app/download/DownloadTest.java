package app.download;

import static org.junit.Assert.*;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.request.DownloadRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private static final byte[] BODY = new byte[50000];
	private HttpServer server;
	private String base;
	private File file;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/old")) {
				ex.getResponseHeaders().add("Location", base + "/free");
				ex.sendResponseHeaders(301, -1);
			} else if (path.equals("/short")) {
				ex.sendResponseHeaders(200, 0); // chunked, 5 of the 10 expected bytes
				ex.getResponseBody().write(new byte[5]);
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
		assertEquals(200, new RedirectingDownloader().downloadFollowingRedirect(request, true));
		assertEquals(BODY.length, Files.readAllBytes(file.toPath()).length);
	}

	@Test
	public void shortDownloadLeavesNoFile() {
		DownloadRequest request = new DownloadRequest(base + "/short", file);
		request.setSize(10);
		assertEquals(600, new HttpDownload() {
			@Override
			protected void onProgress(int percent, boolean determinate) {
			}
		}.download(request));
		assertFalse(file.exists());
	}
}
