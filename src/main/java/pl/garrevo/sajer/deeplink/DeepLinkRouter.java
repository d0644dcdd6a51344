/*
 * Turns an incoming deep link URI into a screen. The constructor keeps the URI and reads the token
 * query parameter. It switches the app's server when the link's host is a known server, then
 * builds a table of path patterns mapped to Route handlers. route() initialises AppConfig, opens
 * the tabs screen and hands the path to the pattern that matches it whole. Callers read the token
 * separately through getToken().
 */
package pl.garrevo.sajer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.util.Prefs;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.activity.Screen1Tabs;
import pl.garrevo.sajer.sync.ServerPrefs;

public class DeepLinkRouter {

	/**
	 * Registered routes.
	 */
	private Map<String, Route> routes = new HashMap<String, Route>();

	/**
	 * Deep link URI.
	 */
	private Uri uri;

	/**
	 * Token from query.
	 */
	private String token;

	/**
	 * Creates Deep Link Router by parsing given URI.
	 * 
	 * @param context
	 *            the application context
	 * @param data
	 *            the deep link
	 */
	public DeepLinkRouter(final Context context, final Uri data) {

		uri = data;
		Log.d("DEEPLINK_DATA", uri.toString());

		String host = uri.getHost();
		Log.d("DEEPLINK_HOST", String.valueOf(host));

		token = uri.getQueryParameter("token");
		// Only whether a token arrived is logged, never its value.
		Log.d("DEEPLINK_TOKEN", token != null ? "received" : "missing");

		syncServer(context, host);

		registerRoutes();
	}

	/**
	 * Register deep link routes.
	 */
	private void registerRoutes() {

		routes.put("/home", new LoginRoute());

		routes.put("/course/[0-9]+", new CourseRoute());

		routes.put("/play-assignment/[0-9]+", new PlayAssignmentRoute());
		// matches() needs the whole path to fit, so "/play-assignment/12" reaches
		// PlayAssignmentRoute and "/play-assignment/12/3" reaches AssignmentPageRoute. No two
		// patterns can match the same path, so the HashMap's iteration order does not change the
		// result.
		routes.put("/play-assignment/[0-9]+/[0-9]+", new AssignmentPageRoute());

		routes.put("/assignment/[0-9]+", new AssignmentRoute());

		routes.put("/lesson/[0-9]+/[0-9]+", new LessonRoute());

		routes.put("/play-lesson/[0-9]+/[0-9]+", new PlayLessonRoute());
		routes.put("/play-lesson/[0-9]+/[0-9]+/[0-9]+", new LessonPageRoute());

	}

	/**
	 * Syncs server address with host from deep link, when that host is one of the known servers
	 * (server list and the user's servers); a link to any other host keeps the current server.
	 * 
	 * @param context
	 *            the application context
	 * @param host
	 *            the server host
	 */
	private void syncServer(Context context, String host) {

		if (host != null && ServerPrefs.loadServers(context).getValues()
				.contains("https://" + host)) {
			Prefs.putString(context, "pref_server", "https://" + host);
			// reset current server to point to deeplinked server
			AppConfig.resetServer(context);
		}
	}

	/**
	 * Returns token from query.
	 * 
	 * @return the token
	 */
	public String getToken() {

		return token;
	}

	/**
	 * Open deep links.
	 * 
	 * @param context
	 *            the application context
	 */
	public void route(final Context context) {

		AppConfig.init(context);
		// The tabs screen is started first so the route's own screen, started next, opens above
		// it. It is started even when no pattern matches.
		context.startActivity(new Intent(context, Screen1Tabs.class));

		for (String route : routes.keySet()) {

			Pattern pattern = Pattern.compile(route);
			Matcher matcher = pattern.matcher(uri.getPath());

			if (matcher.matches()) {
				Log.d("DEEPLINK_PATH_FOUND", uri.getPath());
				routes.get(route).open(context, uri.getPath());
				return;
			}
		}

		Log.w("DEEPLINK_PATH_NOT_FOUND", uri.getPath());
	}
}
