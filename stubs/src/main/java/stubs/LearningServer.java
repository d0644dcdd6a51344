// Stand-in for the learning server: HTTP (and optional HTTPS) replacement of the e-learning platform on 127.0.0.1, answering from a data folder and from what was posted.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Start with {@link #start(int, File)}; {@link #url()} gives the base URL to put in pref_server.
 * Users, courses, assignments, packages and the player come from the data folder; tokens, states,
 * scores, statuses, essays and uploads live in memory for the life of the server.
 */
public final class LearningServer implements HttpHandler {

	/** Password of data/tls.p12 (self-signed certificate for 127.0.0.1, localhost and the app's remote hosts). */
	public static final String TLS_PASSWORD = "stubpass";
	private static final LocalDateTime ZIP_TIME = LocalDateTime.of(2020, 1, 1, 0, 0);
	private static final List<String> WEB_PAGES = Arrays.asList("/public/about-us", "/public/contact-us", "/accounts/login/by_refresh", "/user/custom_register");

	private final File data;
	private final HttpServer http;
	private HttpsServer https;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private final List<Map<String, Object>> users, courses, assignments;
	private final Map<String, Object> player, servers;
	private final Map<String, String> tokens = new ConcurrentHashMap<>(), refreshTokens = new ConcurrentHashMap<>();
	private final Map<String, byte[]> posted = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Object>> progress = new ConcurrentHashMap<>();
	private final Map<Long, Object[]> uploads = new ConcurrentHashMap<>();
	private final AtomicLong uploadIds = new AtomicLong(1000);
	private volatile boolean log;

	/** An HTTP error answer: code and message. */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private LearningServer(int port, File dataDir) throws IOException {
		data = dataDir;
		users = maps(load("users.json").get("users"));
		courses = maps(load("courses.json").get("courses"));
		assignments = maps(load("assignments.json").get("assignments"));
		player = load("player.json");
		servers = load("servers.json");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the HTTP listener on 127.0.0.1; port 0 picks a free port. */
	public static LearningServer start(int port, File dataDir) throws IOException {
		return new LearningServer(port, dataDir);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Adds an HTTPS listener (port 0 = free) with the certificate in data/tls.p12; returns its base URL. */
	public String startTls(int port) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(data, "tls.p12"))) {
			store.load(in, TLS_PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, TLS_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this);
		https.setExecutor(pool);
		https.start();
		return httpsUrl();
	}

	public String httpsUrl() {
		return https == null ? null : "https://127.0.0.1:" + https.getAddress().getPort();
	}

	/** Forgets every issued access token, so the next authorised call gets 401 (refresh tokens stay valid). */
	public void revokeTokens() {
		tokens.clear();
	}

	public void stop() {
		http.stop(0);
		if (https != null)
			https.stop(0);
		pool.shutdownNow();
	}

	/** Usage: LearningServer port dataDir [httpsPort] */
	public static void main(String[] args) throws Exception {
		LearningServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data"));
		server.log = true;
		System.out.println("Learning server stand-in at " + server.url());
		if (args.length > 2)
			System.out.println("HTTPS at " + server.startTls(Integer.parseInt(args[2])));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath());
		} catch (Fail f) {
			json(ex, f.code, obj("error", f.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			if (log)
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
			ex.close();
		}
	}

	//region Routing

	private void route(HttpExchange ex, String method, String path) throws Exception {
		String[] s = path.split("/");
		boolean get = method.equals("GET") || method.equals("HEAD");
		if (path.startsWith("/api/")) {
			api(ex, method, Arrays.copyOfRange(s, 2, s.length));
		} else if (get && (path.equals("/media/icplayer.zip") || s.length == 3 && s[2].equals("icplayer.zip") && list(player.get("versions")).contains(s[1]))) {
			reply(ex, 200, "application/zip", zip(new File(data, "player")));
		} else if (get && s.length == 5 && path.startsWith("/content/packages/")) {
			user(ex);
			byte[] zip = zip(packageDir(s[3]));
			if (!s[4].equals(zipName(s[3], zip)))
				throw new Fail(404, "no such package version");
			reply(ex, 200, "application/zip", zip);
		} else if (get && s.length == 5 && path.startsWith("/content/files/")) {
			File file = resourceFile(findResource(s[3]));
			if (!file.getName().equals(URLDecoder.decode(s[4], StandardCharsets.UTF_8)))
				throw new Fail(404, "no such file");
			reply(ex, 200, mime(file.getName()), Files.readAllBytes(file.toPath()));
		} else if (get && s.length == 4 && path.startsWith("/file/serve/")) {
			user(ex);
			sendUpload(ex, s[3]);
		} else if (get && WEB_PAGES.contains(path)) {
			webPage(ex, s[s.length - 1]);
		} else if (get) {
			File root = new File(data, "static").getCanonicalFile();
			File file = new File(root, path).getCanonicalFile();
			if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile())
				throw new Fail(404, "not found: " + path);
			reply(ex, 200, mime(file.getName()), Files.readAllBytes(file.toPath()));
		} else {
			// The 405 answer is sent without the Allow header that HTTP asks such an answer to
			// carry.
			throw new Fail(405, method + " " + path);
		}
	}

	private void api(HttpExchange ex, String method, String[] a) throws Exception {
		if (a.length == 0)
			throw new Fail(404, "no API");
		String route = method + " " + String.join("/", a);
		String base = base(ex);
		switch (route) {
		case "POST auth/login": {
			Map<String, Object> body = body(ex);
			for (Map<String, Object> u : users)
				if (u.get("login").equals(body.get("login")) && u.get("password").equals(body.get("password"))) {
					json(ex, 200, issueTokens((String) u.get("login")));
					return;
				}
			throw new Fail(401, "wrong login or password");
		}
		case "POST auth/refresh": {
			String login = refreshTokens.get(String.valueOf(body(ex).get("refresh_token")));
			if (login == null)
				throw new Fail(401, "unknown refresh token");
			json(ex, 200, issueTokens(login));
			return;
		}
		case "GET player/latest":
			json(ex, 200, obj("version", player.get("latest")));
			return;
		case "GET player/versions":
			json(ex, 200, obj("versions", player.get("versions")));
			return;
		case "GET servers": {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> server : maps(servers.get("servers")))
				list.add(obj("name", server.get("name"), "url", ((String) server.get("url")).replace("{base}", base)));
			json(ex, 200, obj("servers", list));
			return;
		}
		default:
		}
		String login = user(ex);
		Map<String, Object> user = findUser(login);
		if (route.equals("GET auth/refresh-token")) {
			json(ex, 200, obj("refresh_token", newToken(refreshTokens, login)));
		} else if (route.equals("GET profile")) {
			json(ex, 200, obj("login", login, "has_classes", !list(user.get("classes")).isEmpty(),
					"has_assignments", !userAssignments(login).isEmpty(),
					"is_school_student", "student".equals(user.get("role")), "is_school_teacher", "teacher".equals(user.get("role"))));
		} else if (route.equals("GET courses")) {
			json(ex, 200, courseList(user));
		} else if (a[0].equals("courses") && a.length == 2 && method.equals("GET")) {
			json(ex, 200, courseContent(userCourse(user, a[1]), base, login));
		} else if (a[0].equals("courses") && a.length == 3 && method.equals("GET") && a[2].matches("(lesson|ebook)-scores")) {
			String tag = a[2].substring(0, a[2].indexOf('-'));
			reply(ex, 200, "application/xml; charset=utf-8", courseScores(userCourse(user, a[1]), tag, login).getBytes(StandardCharsets.UTF_8));
		} else if (route.equals("GET assignments")) {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> item : userAssignments(login))
				list.add(assignment(item, base, login));
			json(ex, 200, obj("assignments", list));
		} else if (a[0].equals("assignments") && a.length >= 2) {
			assignmentCall(ex, method, a, login);
		} else if (route.equals("POST files")) {
			String name = ex.getRequestHeaders().getFirst("X-File-Name");
			if (name == null || name.isEmpty())
				throw new Fail(400, "X-File-Name header missing");
			long id = uploadIds.incrementAndGet();
			uploads.put(id, new Object[] {name, ex.getRequestBody().readAllBytes()});
			json(ex, 200, obj("id", id, "name", name));
		} else if (a[0].equals("files") && a.length == 2 && method.equals("GET")) {
			sendUpload(ex, a[1]);
		} else if (a.length == 3 && a[0].matches("assignment|lesson|ebook") && a[2].matches("state|score")) {
			String key = login + "/" + String.join("/", a);
			if (method.equals("POST")) {
				byte[] xml = ex.getRequestBody().readAllBytes();
				xml(xml);
				posted.put(key, xml);
				json(ex, 200, obj("saved", key));
			} else if (method.equals("GET")) {
				reply(ex, 200, "application/xml; charset=utf-8", posted.containsKey(key) ? posted.get(key) : emptyDocument(a, login));
			} else {
				throw new Fail(405, method + " " + String.join("/", a));
			}
		} else if (route.equals("POST cross-resource")) {
			Object path = body(ex).get("path");
			if (!(path instanceof String))
				throw new Fail(400, "path missing");
			String target = (String) path;
			json(ex, 200, obj("url", target.matches("https?://.*") ? target : base + (target.startsWith("/") ? "" : "/") + target));
		} else {
			throw new Fail(404, "no API " + route);
		}
	}

	//endregion

	//region Users and tokens

	private Map<String, Object> issueTokens(String login) {
		return obj("token", newToken(tokens, login), "refresh_token", newToken(refreshTokens, login));
	}

	private String newToken(Map<String, String> store, String login) {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		// The token is 24 random bytes in unpadded base64url, 32 characters, not a JSON Web Token
		// with dot-separated header, payload and signature, though callers send it under the JWT
		// scheme; nothing can be read out of it, and it counts only as a key into the store, with
		// no expiry.
		String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		store.put(token, login);
		return token;
	}

	/** The login behind the request's "Authorization: JWT token" header, or a 401. */
	private String user(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		String login = header != null && header.startsWith("JWT ") ? tokens.get(header.substring(4).trim()) : null;
		if (login == null)
			throw new Fail(401, "authorization required");
		return login;
	}

	private Map<String, Object> findUser(String login) {
		for (Map<String, Object> u : users)
			if (u.get("login").equals(login))
				return u;
		throw new Fail(401, "unknown user");
	}

	//endregion

	//region Courses

	private List<Object> courseList(Map<String, Object> user) {
		Map<String, List<Object>> sections = new LinkedHashMap<>();
		for (Object id : list(user.get("courses"))) {
			Map<String, Object> course = userCourse(user, (String) id);
			Map<String, Object> item = obj("id", course.get("id"), "title", course.get("title"), "icon_url", course.get("icon_url"),
					"valid_to", course.get("valid_to"), "description", course.get("description"), "publisher", course.get("publisher"));
			if (course.containsKey("original_id"))
				item.put("original_id", course.get("original_id"));
			sections.computeIfAbsent((String) course.get("section"), k -> new ArrayList<>()).add(item);
		}
		List<Object> result = new ArrayList<>();
		sections.forEach((title, list) -> result.add(obj("title", title, "collections", list)));
		return result;
	}

	private Map<String, Object> userCourse(Map<String, Object> user, String id) {
		if (list(user.get("courses")).contains(id))
			for (Map<String, Object> course : courses)
				if (course.get("id").equals(id))
					return course;
		throw new Fail(404, "no course " + id);
	}

	private Map<String, Object> courseContent(Map<String, Object> course, String base, String login) throws IOException {
		Map<String, Object> result = new LinkedHashMap<>();
		for (String key : new String[] {"id", "title", "icon_url", "valid_to", "original_id", "description", "owner", "chapters"})
			if (course.containsKey(key))
				result.put(key, course.get(key));
		List<Object> resources = new ArrayList<>();
		for (Map<String, Object> r : maps(course.get("resources")))
			resources.add(resource(r, base, login));
		result.put("resources", resources);
		return result;
	}

	private Map<String, Object> resource(Map<String, Object> r, String base, String login) throws IOException {
		String id = (String) r.get("id"), type = (String) r.get("type");
		Map<String, Object> result = obj("id", id, "resource_id", id, "resource_url", null, "resource_type", type);
		Map<String, Object> payload;
		if (type.equals("mauthor_lesson") || type.equals("mauthor_ebook")) {
			byte[] zip = zip(packageDir(id));
			result.put("resource_url", base + "/content/packages/" + id + "/" + zipName(id, zip));
			payload = obj("package_id", id, "package_size", zip.length, "content_id", id);
			if (r.containsKey("pages"))
				payload.put("pages", r.get("pages"));
			if (type.equals("mauthor_lesson"))
				result.put("lessonID", id);
		} else if (type.equals("file")) {
			File file = resourceFile(r);
			String name = file.getName();
			result.put("resource_url", base + "/content/files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
			payload = obj("id", id, "name", name, "size", file.length(), "detected_type", name.substring(name.lastIndexOf('.') + 1),
					"content_type", mime(name), "icon", "/media/icons/file.png");
		} else {
			String url = (String) r.get("url");
			result.put("resource_url", url.startsWith("/") ? base + url : url);
			payload = obj("icon", "/media/icons/url_link.png");
		}
		result.put("icon_url", base + "/media/icons/" + type + ".png");
		result.put("parent_chapter", r.getOrDefault("chapter", "null"));
		result.put("title", r.get("title"));
		result.put("description", r.get("description"));
		Element score = postedXml(login + "/" + itemType(type) + "/" + id + "/score");
		result.put("score", score == null ? "0" : score.getAttribute("score"));
		result.put("payload_text", Json.write(payload));
		return result;
	}

	private static String itemType(String resourceType) {
		return resourceType.equals("mauthor_ebook") ? "ebook" : "lesson";
	}

	private Map<String, Object> findResource(String id) {
		for (Map<String, Object> course : courses)
			for (Map<String, Object> r : maps(course.get("resources")))
				if (r.get("id").equals(id))
					return r;
		throw new Fail(404, "no resource " + id);
	}

	private File resourceFile(Map<String, Object> r) {
		File file = new File(new File(data, "files"), String.valueOf(r.get("file")));
		if (!"file".equals(r.get("type")) || !file.isFile())
			throw new Fail(404, "no file for resource " + r.get("id"));
		return file;
	}

	/**
	 * The document of an item the user has (an assignment of theirs, a lesson or ebook of one of their courses) and has
	 * not posted yet: no state, or a zero score.
	 */
	private byte[] emptyDocument(String[] a, String login) {
		Map<String, Object> user = findUser(login);
		boolean has = a[0].equals("assignment") && userAssignment(login, a[1]) != null;
		for (Object course : list(user.get("courses")))
			for (Map<String, Object> r : maps(userCourse(user, (String) course).get("resources")))
				has |= r.get("id").equals(a[1]) && r.get("type").equals("mauthor_" + a[0]);
		if (!has)
			throw new Fail(404, "no " + a[0] + " " + a[1]);
		String root = "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + a[0] + attr("id", a[1]) + attr("version", "1") + attr("modified-date", "");
		return (a[2].equals("state") ? root + "><state version=\"1\"></state></" + a[0] + ">"
				: root + attr("score", "0") + attr("errors-count", "0") + attr("checks-count", "0") + attr("mistake-count", "0") + attr("time", "0") + "/>").getBytes(StandardCharsets.UTF_8);
	}

	/** The course's lessons (tag "lesson") or ebooks (tag "ebook") with the user's last posted state and score. */
	private String courseScores(Map<String, Object> course, String tag, String login) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><scores>");
		for (Map<String, Object> r : maps(course.get("resources"))) {
			String type = (String) r.get("type");
			if (!type.startsWith("mauthor_") || !itemType(type).equals(tag))
				continue;
			String key = login + "/" + tag + "/" + r.get("id") + "/";
			Element score = postedXml(key + "score"), state = postedXml(key + "state");
			String access = score != null ? score.getAttribute("modified-date") : state != null ? state.getAttribute("modified-date") : "";
			xml.append('<').append(tag).append(attr("id", r.get("id"))).append(attr("state", score != null || state != null ? "1" : "0"))
					.append(attr("duration", score == null ? "0" : score.getAttribute("time"))).append(attr("last-access", access)).append("><score");
			for (String name : new String[] {"score", "errors-count", "checks-count", "mistake-count"})
				xml.append(attr(name, score == null || score.getAttribute(name).isEmpty() ? "0" : score.getAttribute(name)));
			xml.append("/></").append(tag).append('>');
		}
		return xml.append("</scores>").toString();
	}

	//endregion

	//region Assignments

	private List<Map<String, Object>> userAssignments(String login) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> a : assignments)
			if (login.equals(a.get("login")))
				result.add(a);
		return result;
	}

	private Map<String, Object> userAssignment(String login, String id) {
		for (Map<String, Object> item : userAssignments(login))
			if (item.get("assignment_id").equals(id))
				return item;
		return null;
	}

	/** Status, essay text and attached files of one assignment, as changed by the user. */
	private Map<String, Object> progress(Map<String, Object> assignment) {
		return progress.computeIfAbsent((String) assignment.get("assignment_id"),
				k -> new ConcurrentHashMap<>(obj("status", assignment.get("state"), "files", new ArrayList<>())));
	}

	private Map<String, Object> assignment(Map<String, Object> a, String base, String login) throws IOException {
		Map<String, Object> result = new LinkedHashMap<>(a);
		result.remove("login");
		String lessonId = (String) result.remove("package"), status = (String) progress(a).get("status");
		Element score = postedXml(login + "/assignment/" + a.get("assignment_id") + "/score");
		result.put("state", status);
		result.put("api_score", score == null ? "0" : score.getAttribute("score"));
		result.put("errors_count", score == null ? "0" : score.getAttribute("errors-count"));
		result.put("checks_count", score == null ? "0" : score.getAttribute("checks-count"));
		result.put("mistake_count", score == null ? "0" : score.getAttribute("mistake-count"));
		byte[] zip = zip(packageDir(lessonId));
		Map<String, Object> pages = pagesOf(lessonId);
		result.put("lesson_id", lessonId);
		result.put("lesson_url", base + "/content/packages/" + lessonId + "/" + zipName(lessonId, zip));
		result.put("lesson_size", zip.length);
		result.put("lesson_title", pages.get("title"));
		result.put("icon", base + "/media/icons/mauthor_lesson.png");
		result.put("expired", status.compareTo("3") >= 0 ? "1" : "0");
		result.put("pages", String.valueOf(list(pages.get("pages")).size()));
		return result;
	}

	private void assignmentCall(HttpExchange ex, String method, String[] a, String login) throws IOException {
		Map<String, Object> assignment = userAssignment(login, a[1]);
		if (assignment == null)
			throw new Fail(404, "no assignment " + a[1]);
		Map<String, Object> progress = progress(assignment);
		String call = method + " " + (a.length == 2 ? "" : a[2]);
		if (call.equals("GET ")) {
			json(ex, 200, submission(assignment, progress, login));
			return;
		}
		Map<String, Object> body = body(ex);
		if (call.equals("PUT status")) {
			String status = String.valueOf(body.get("status"));
			if (!status.matches("[1-5]"))
				throw new Fail(400, "bad status " + status);
			progress.put("status", status);
		} else if (call.equals("POST text")) {
			if (!(body.get("text") instanceof String))
				throw new Fail(400, "text missing");
			progress.put("text", body.get("text"));
		} else if (call.equals("POST files")) {
			List<Object> files = new ArrayList<>();
			for (Map<String, Object> file : maps(body.get("files"))) {
				Object[] upload = upload(String.valueOf(file.get("id")));
				files.add(obj("id", "/file/serve/" + file.get("id"), "file_id", file.get("id"), "name", file.getOrDefault("name", upload[0])));
			}
			progress.put("files", files);
		} else {
			throw new Fail(404, "no API " + call);
		}
		json(ex, 200, submission(assignment, progress, login));
	}

	/** The SubmissionParser shape: text, files and the last posted score of the assignment. */
	private Map<String, Object> submission(Map<String, Object> assignment, Map<String, Object> progress, String login) {
		String id = (String) assignment.get("assignment_id");
		Element score = postedXml(login + "/assignment/" + id + "/score");
		List<Object> pages = new ArrayList<>();
		NodeList nodes = score == null ? null : score.getElementsByTagName("page");
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Element page = (Element) nodes.item(i);
			pages.add(obj("page_number", number(page.getAttribute("number"), 1), "page_name", page.getAttribute("name"),
					"percent_score", number(page.getAttribute("score"), 100), "errors_count", number(page.getAttribute("errors-count"), 1),
					"checks_count", number(page.getAttribute("checks-count"), 1), "mistake_count", number(page.getAttribute("mistake-count"), 1),
					"time", number(page.getAttribute("time"), 1)));
		}
		Map<String, Object> result = obj("id", Long.valueOf(id), "text", progress.get("text"), "files", progress.get("files"));
		result.put("score", obj("score", score == null ? "0" : score.getAttribute("score"),
				"errors_count", score == null ? 0 : number(score.getAttribute("errors-count"), 1),
				"checks_count", score == null ? 0 : number(score.getAttribute("checks-count"), 1),
				"mistake_count", score == null ? 0 : number(score.getAttribute("mistake-count"), 1),
				"total_time", score == null ? "0" : score.getAttribute("time"), "paginated_score", Json.write(pages)));
		return result;
	}

	/** Name and bytes of an upload. */
	private Object[] upload(String id) {
		Object[] upload = id.matches("\\d+") ? uploads.get(Long.valueOf(id)) : null;
		if (upload == null)
			throw new Fail(404, "no uploaded file " + id);
		return upload;
	}

	private void sendUpload(HttpExchange ex, String id) throws IOException {
		Object[] upload = upload(id);
		reply(ex, 200, mime((String) upload[0]), (byte[]) upload[1]);
	}

	//endregion

	//region Packages, pages and files

	private File packageDir(String id) {
		File dir = new File(new File(data, "packages"), id);
		if (!id.matches("[\\w-]+") || !dir.isDirectory())
			throw new Fail(404, "no package " + id);
		return dir;
	}

	private Map<String, Object> pagesOf(String id) throws IOException {
		return map(Json.parse(Files.readString(new File(packageDir(id), "pages.json").toPath())));
	}

	/** The folder as a zip, entries sorted and dated 2020-01-01, so equal folders give equal bytes. */
	static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			addToZip(zip, dir, "");
		}
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			ZipEntry entry = new ZipEntry(prefix + file.getName() + (file.isDirectory() ? "/" : ""));
			entry.setTimeLocal(ZIP_TIME);
			zip.putNextEntry(entry);
			if (file.isFile())
				Files.copy(file.toPath(), zip);
			zip.closeEntry();
			if (file.isDirectory())
				addToZip(zip, file, entry.getName());
		}
	}

	/** The zip's file name carries its checksum, so a changed package gets a new name (the app's update check). */
	private static String zipName(String id, byte[] zip) {
		CRC32 crc = new CRC32();
		crc.update(zip);
		return id + "-" + Long.toHexString(crc.getValue()) + ".zip";
	}

	private void webPage(HttpExchange ex, String name) throws IOException {
		String html = Files.readString(new File(new File(data, "web"), name + ".html").toPath());
		if (name.equals("by_refresh")) {
			Map<String, String> query = new LinkedHashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&"))
				query.put(URLDecoder.decode(pair.replaceAll("=.*", ""), StandardCharsets.UTF_8), URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), StandardCharsets.UTF_8));
			String login = refreshTokens.get(query.getOrDefault("token", ""));
			if (login == null)
				throw new Fail(401, "sign-in link is not valid");
			html = html.replace("{login}", escape(login)).replace("{next}", escape(query.getOrDefault("next", "/")));
		}
		reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	//endregion

	//region Helpers

	private Map<String, Object> load(String name) throws IOException {
		return map(Json.parse(Files.readString(new File(data, name).toPath())));
	}

	private String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null)
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		return (ex instanceof HttpsExchange ? "https://" : "http://") + host;
	}

	/** The request body as a map: a JSON object, or form fields. */
	private static Map<String, Object> body(HttpExchange ex) throws IOException {
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		try {
			if (text.startsWith("{"))
				return map(Json.parse(text));
			Map<String, Object> form = new LinkedHashMap<>();
			for (String pair : text.split("&"))
				if (pair.contains("="))
					form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
			return form;
		} catch (RuntimeException e) {
			throw new Fail(400, "bad request body: " + e.getMessage());
		}
	}

	private static Element xml(byte[] bytes) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
		} catch (Exception e) {
			throw new Fail(400, "bad XML: " + e.getMessage());
		}
	}

	private Element postedXml(String key) {
		byte[] bytes = posted.get(key);
		return bytes == null ? null : xml(bytes);
	}

	/** "0.75" with scale 100 gives 75; empty gives 0. */
	private static long number(String value, int scale) {
		return value.isEmpty() ? 0 : Math.round(Double.parseDouble(value.replace(',', '.')) * scale);
	}

	private static String attr(String name, Object value) {
		return " " + name + "=\"" + escape(String.valueOf(value)) + "\"";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String mime(String name) {
		String type = name.endsWith(".js") ? "application/javascript" : name.endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(name);
		return type == null ? "application/octet-stream" : type;
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		if (!(value instanceof Map))
			throw new Fail(400, "JSON object expected");
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object value) {
		if (!(value instanceof List))
			throw new Fail(400, "JSON list expected");
		return (List<Object>) value;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> maps(Object value) {
		return (List<Map<String, Object>>) (List<?>) list(value);
	}

	private static void json(HttpExchange ex, int code, Object value) throws IOException {
		reply(ex, code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	/** Sends the whole body with an exact Content-Length (HEAD: the length only). */
	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type.startsWith("text/") && !type.contains(";") ? type + "; charset=utf-8" : type);
		if (ex.getRequestMethod().equals("HEAD") || body.length == 0) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length);
			ex.getResponseBody().write(body);
		}
	}

	//endregion
}
