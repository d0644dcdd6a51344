/*
 * Checks that LocalHttpServer serves a file named by its absolute path. The test covers a
 * whole-file response, a byte range and a missing file, all on one server bound to a free port.
 * The finally block stops the server and deletes the temporary file even when an assertion fails.
 */
package app.common.core.http;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

public class LocalHttpServerTest {

	private HttpURLConnection get(LocalHttpServer server, File file, String range) throws Exception {
		// The URL path is the file's absolute path, so the server maps request paths straight onto
		// the file system.
		URL url = new URL("http://127.0.0.1:" + server.getListeningPort() + file.getAbsolutePath());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (range != null) {
			connection.setRequestProperty("Range", range);
		}
		return connection;
	}

	@Test
	public void servesWholeFileAndRange() throws Exception {
		File file = File.createTempFile("page", ".html");
		Files.write(file.toPath(), "<p>0123456789</p>".getBytes());
		// Port 0 lets the system pick a free port, which getListeningPort reports once the server
		// has started.
		LocalHttpServer server = new LocalHttpServer(0);
		server.start();
		try {
			HttpURLConnection whole = get(server, file, null);
			assertEquals(200, whole.getResponseCode());
			assertEquals("text/html", whole.getContentType());
			assertEquals("<p>0123456789</p>", new String(whole.getInputStream().readAllBytes()));
			HttpURLConnection part = get(server, file, "bytes=3-6");
			// The content "<p>0123456789</p>" is 17 bytes; bytes=3-6 asks for offsets 3 to 6
			// inclusive, the four digits "0123", hence 206 and "bytes 3-6/17".
			assertEquals(206, part.getResponseCode());
			assertEquals("bytes 3-6/17", part.getHeaderField("Content-Range"));
			assertEquals("0123", new String(part.getInputStream().readAllBytes()));
			// Appending ".none" names a file that does not exist, which must give 404 rather than
			// an empty 200.
			assertEquals(404, get(server, new File(file.getPath() + ".none"), null).getResponseCode());
		} finally {
			server.stop();
			file.delete();
		}
	}
}
