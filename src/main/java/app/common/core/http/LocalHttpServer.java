/*
 * Serves files from this device to clients on the loopback interface. serve maps the request path
 * straight to a File, takes the content type from its extension in MIME_TYPES, and streams either
 * the whole file or one byte range. The static table is filled once when the class loads and is
 * only read afterwards. A range header sets the start and end offsets, and these size both the
 * response and its Content-Range header.
 */
package app.common.core.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the lesson pages to the WebView: the URI path is an absolute file path
 * (http://localhost:8081/<files dir>/data/lesson_1/start.html). Listens on 127.0.0.1 only and
 * answers a Range request with 206, so media can seek.
 */
public class LocalHttpServer extends NanoHTTPD {
	/**
	 * Maps a lower-case extension to a content type; the static block fills it and serve only
	 * reads it.
	 */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		String[] pairs = { "html", "text/html", "htm", "text/html", "js", "application/javascript", "css", "text/css",
				"json", "application/json", "xml", "text/xml", "png", "image/png", "jpg", "image/jpeg", "jpeg",
				"image/jpeg", "gif", "image/gif", "svg", "image/svg+xml", "mp3", "audio/mpeg", "mp4", "video/mp4", "ogg",
				"audio/ogg", "webm", "video/webm", "woff", "font/woff", "woff2", "font/woff2", "ttf", "font/ttf" };
		// pairs alternates key and value, so stepping by two keeps them aligned; an odd length
		// would push pairs[i + 1] out of bounds.
		for (int i = 0; i < pairs.length; i += 2) {
			MIME_TYPES.put(pairs[i], pairs[i + 1]);
		}
	}

	public LocalHttpServer(int port) {
		super("127.0.0.1", port);
	}

	@Override
	public Response serve(IHTTPSession session) {
		File file = new File(session.getUri());
		if (!file.isFile()) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
		}
		String name = file.getName();
		// Takes the text after the last dot, lower-cased: "Clip.MP4" gives "mp4". A name with no
		// dot gives lastIndexOf -1, so the whole name is looked up.
		String mime = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		if (mime == null) {
			mime = "application/octet-stream";
		}
		long length = file.length();
		long start = 0;
		// Inclusive index of the last byte. A zero-length file gives -1, so the full answer then
		// has length 0.
		long end = length - 1;
		String range = session.getHeaders().get("range");
		boolean partial = false;
		// "bytes=first-" or "bytes=first-last"; anything else is answered with the whole file.
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			// substring(6) drops "bytes=". "bytes=100-" splits to just ["100"] because split drops
			// trailing empty strings, so end stays at the last byte.
			String[] bounds = range.substring(6).split("-");
			start = Long.parseLong(bounds[0]);
			if (bounds.length > 1) {
				// A last byte beyond the file is clamped: with length 1000, "bytes=900-2000"
				// serves bytes 900 to 999.
				end = Math.min(end, Long.parseLong(bounds[1]));
			}
			// A start past the end, such as "bytes=1000-" on a 1000-byte file, gets 416 together
			// with the total size.
			if (start > end) {
				Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
				response.addHeader("Content-Range", "bytes */" + length);
				return response;
			}
			partial = true;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// Moves the stream to the range start; the fixed length below stops the response at
			// end.
			in.skip(start);
			// The length counts both ends: "bytes=0-99" sends 100 bytes, and with no range the
			// whole file is sent.
			Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
					mime, in, end - start + 1);
			response.addHeader("Accept-Ranges", "bytes");
			if (partial) {
				response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
			}
			return response;
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}
}
